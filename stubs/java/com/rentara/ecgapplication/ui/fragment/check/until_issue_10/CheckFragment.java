// Placeholder for the check screen, CheckFragment, while its first-commit file is still left out
// of the build (issue 10): the bind screen names it. Delete this file when CheckFragment is built.
package com.rentara.ecgapplication.ui.fragment.check;

import androidx.fragment.app.Fragment;

public class CheckFragment extends Fragment {
}
