// Stand-in for rentara's viewlibrary (not served): the view of one section of a table, a plain
// vertical group for the section's rows.
package com.rentara.viewlibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SectionView extends LinearLayout {
    public SectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
