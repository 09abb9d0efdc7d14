// Stand-in for the SLTableView library (not served): span and spacing of each row.
package com.shanlin.library.sltableview;

import android.graphics.Rect;

public interface SLTableViewLayoutManagerExpand {
    int gridSpanSizeOfIndexPath(SLIndexPath indexPath);

    void getItemOffsets(Rect outRect, SLIndexPath indexPath);
}
