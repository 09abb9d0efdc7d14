// Stand-in for the SLTableView library (not served): a row's place, section and row in it.
package com.shanlin.library.sltableview;

public class SLIndexPath {
    private final int section;
    private final int row;

    public SLIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }
}
