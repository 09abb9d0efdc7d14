package com.rentara.ecgapplication.bean.eventBean;

import com.rentara.ecgapplication.ui.fragment.base.PullToRefreshFragment;

/**
 * Event asking for one page of the ECG records from the server: the one-based page, an optional
 * time range (null for none) and the direction of the pull that asked.
 */
public class RefreshCheckRecordEvent {
    /**
     * The page is a string, one-based; only pageIndex has a getter in this class.
     */
    private String pageIndex;
    private String startTime;
    private String endTime;
    private PullToRefreshFragment.PullType pullType;

    /**
     * Nothing is checked, so a null page or pull type is carried as given.
     */
    public RefreshCheckRecordEvent(String pageIndex, String startTime, String endTime, PullToRefreshFragment.PullType pullType) {
        this.pageIndex = pageIndex;
        this.startTime = startTime;
        this.endTime = endTime;
        this.pullType = pullType;
    }

    public String getPageIndex() {
        return pageIndex;
    }
}
