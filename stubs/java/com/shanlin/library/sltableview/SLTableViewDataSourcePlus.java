// Stand-in for the SLTableView library (not served): the headers and footers of the sections.
package com.shanlin.library.sltableview;

import android.view.View;

public interface SLTableViewDataSourcePlus {
    String titleForHeaderInSection(SLTableView tableView, int section);

    String titleForFooterInSection(SLTableView tableView, int section);

    boolean hiddenHeaderInSection(SLTableView tableView, int section);

    boolean hiddenFooterInSection(SLTableView tableView, int section);

    View viewForHeaderInSection(SLTableView tableView, int section);

    View viewForFooterInSection(SLTableView tableView, int section);

    void onBindHeaderInSection(SLTableView tableView, View view, int section);

    void onBindFooterInSection(SLTableView tableView, View view, int section);
}
