/*
 * Shows ECG history records for the selected profile in a pull-to-refresh list. Event-bus messages
 * and pulls start a background query of local EcgData rows for the profile's ssid. The rows are
 * transformed, sorted newest first and copied into the adapter's list on the UI thread through
 * MSG_LIST_CHANGE. Pulls post "refresh_record" requests with a page index; a successful
 * "refresh_record_status" event reruns the local query. A "refresh_check_record_status" event
 * marks an unread record as read, both in the local row and in a request to the server. No rows
 * appear until onChangeSSProfile has set a profile.
 */
package com.rentara.ecgapplication.ui.fragment.history;

import android.os.Message;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.app.ECGApplication;
import com.rentara.ecgapplication.bean.AllStatusEnum;
import com.rentara.ecgapplication.bean.EcgDataHstory;
import com.rentara.ecgapplication.bean.EcgDataReadBean;
import com.rentara.ecgapplication.bean.eventBean.QueryDataEvent;
import com.rentara.ecgapplication.bean.eventBean.RefreshCheckRecordEvent;
import com.rentara.ecgapplication.bean.eventBean.RefreshStatusEvent;
import com.rentara.ecgapplication.bean.http3.EcgDataBean;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;
import com.rentara.ecgapplication.data.greendb3.EcgData;
import com.rentara.ecgapplication.data.greendb3.EcgDataDao;
import com.rentara.ecgapplication.data.imp.greendao.DaoType;
import com.rentara.ecgapplication.data.imp.greendao.DataBaseChangeMsg;
import com.rentara.ecgapplication.data.imp.greendao.DataManager;
import com.rentara.ecgapplication.i_joggle.imp.ReportImp;
import com.rentara.ecgapplication.ui.adapter.history.NewHistotyAdapter;
import com.rentara.ecgapplication.ui.fragment.base.PullToRefreshFragment;
import com.rentara.ecgapplication.utils.DoubleClickUtil;
import com.rentara.ecgapplication.utils.EcgDataUtils;
import com.rentara.ecgapplication.utils.GsonUtil;
import com.rentara.ecgapplication.utils.LogUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;

import rx.functions.Action1;

public class TestHistoryFragment extends PullToRefreshFragment {

	/**
	 * Backing list of the adapter; only the UI-thread handler changes it, and always in place,
	 * because the adapter keeps this same reference.
	 */
	private List<EcgDataHstory> ecgDataHstorys = new ArrayList<EcgDataHstory>();
    /**
     * Filled by the worker thread; it is also the lock that guards hashMapEcgData.
     */
    private List<EcgDataHstory> ecgDataHstorysTemp = new ArrayList<EcgDataHstory>();

	private SsProfileBean ssProfile_select;
	/**
	 * Maps each ecgdataid to the first EcgData row seen with that id, so updateDBCheckedStatus can
	 * find the row to rewrite; later duplicates are ignored.
	 */
	private Map<String , EcgData> hashMapEcgData = new HashMap<String, EcgData>();

	private static final int  MSG_LIST_CHANGE = 100;
	private static final int MSG_COMPLETE = 200;
	private static final int MSG_INIT_DATA = 300;
	private static final int MSG_QUERYDATA = 400;
	private static final int MSG_NEW_INIT_DATA = 500;
	
	
	@Override
	protected void onUIHandleMessage(Message msg) {
		super.onUIHandleMessage(msg);
		switch (msg.what) {
		case MSG_LIST_CHANGE:
			// Copies the worker's result into the list the adapter holds, so the adapter only sees
			// a change on the UI thread; not while a query is filling it.
			ecgDataHstorys.clear();
			synchronized (ecgDataHstorysTemp) {
				ecgDataHstorys.addAll(ecgDataHstorysTemp);
			}
			((BaseAdapter)listAdapter).notifyDataSetChanged();
			LogUtils.i("MSG_INIT_DATA_queryHistoryData------->" + lastPosition);
			break;
		case MSG_QUERYDATA:
			queryHistoryData(false);
			break;
		// Sent only when the profile switches to another ssid, so the old profile's rows vanish
		// before the new query's result arrives.
		case MSG_INIT_DATA:
			ecgDataHstorys.clear();
			((BaseAdapter)listAdapter).notifyDataSetChanged();
			break;
		case MSG_COMPLETE:
			onRefreshComplete();
			break;
		// Carries the profile from "update_report_page"; it scrolls to the top before switching,
		// so the new list starts at its first row.
		case MSG_NEW_INIT_DATA:
			if(getListView() != null) {
                getListView().getRefreshableView().setSelection(0);
            }
            onChangeSSProfile((SsProfileBean) msg.obj);
			break;
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.history_list;
	}

	@Override
	protected void initData() {
		// Replaces any pending completion with one due in 1000 ms, so the refresh indicator stops
		// even if no status event arrives.
		getUIHandler().removeMessages(MSG_COMPLETE);
		getUIHandler().send(MSG_COMPLETE, 1000);
		getListView().getRefreshableView().setSelection(lastPosition);
		postInitData();
	}
	
	private void postInitData(){
		// Passing true lets the query request a main report update when few rows exist locally.
		queryHistoryData(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		rxManager.on("update_report_page", new Action1<SsProfileBean>() {
			@Override
			public void call(SsProfileBean ssProfile) {
				// Routed through the UI handler so the profile switch and its list changes run on
				// the UI thread.
				getUIHandler().send(MSG_NEW_INIT_DATA , ssProfile);
			}
		});
		rxManager.on("refresh_record_status", new Action1<RefreshStatusEvent>() {
			@Override
			public void call(RefreshStatusEvent event) {
				// Null events are ignored; a failed refresh skips the requery but still stops the
				// refresh indicator at once.
				if (event != null) {
					if (event.isSuccess()) {
						upLoadPageIndex();
						queryHistoryData(false);
					}
					getUIHandler().removeMessages(MSG_COMPLETE);
					getUIHandler().send(MSG_COMPLETE);
				}
			}
		});
		rxManager.on("refresh_check_record_status", new Action1<EcgDataBean>() {
			@Override
			public void call(final EcgDataBean ecgData) {
                // Posted to the UI thread because updateDBCheckedStatus notifies the adapter and
                // invalidates the list view.
                getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateDBCheckedStatus(ecgData);
                    }
                });
			}
		});

		rxManager.on("refresh_record_page", new Action1<EcgDataBean>() {

            @Override
            public void call(EcgDataBean ecgDataBean) {
                queryHistoryData(false);
            }
        });
		rxManager.on("query_data", new Action1<QueryDataEvent>() {
            @Override
            public void call(QueryDataEvent event) {
				queryHistoryData(false);
            }
        });
        
	}

	@Override
	protected String getEventTitle() {
		return getFragmentString(R.string.string_history);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getUIHandler().removeMessages(MSG_COMPLETE);
		// The 2000 ms completion is a fallback; a status event completes the refresh sooner.
		getUIHandler().send(MSG_COMPLETE, 2000);
			if (DoubleClickUtil.isCanClick()){
				// Pull-down resets the page index first, so the request asks for the first page.
				resetPageIndex();
				rxManager.post("refresh_record",new RefreshCheckRecordEvent(PageIndex() + "", null,null, PullType.Down));
			}
	}
	
	@Override  //上拉刷新 
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		getUIHandler().removeMessages(MSG_COMPLETE);
		getUIHandler().send(MSG_COMPLETE, 2000);
			if (DoubleClickUtil.isCanClick()){
				// Unlike pull-down, no reset here: the current index is sent, which
				// upLoadPageIndex changes after each successful status event.
				rxManager.post("refresh_record",new RefreshCheckRecordEvent(PageIndex() + "", null,null, PullType.Up));
			}
	}


	@Override
	protected BaseAdapter getAdapter() {
		// Created only once and bound to ecgDataHstorys.
		if(listAdapter == null) {
			listAdapter = new NewHistotyAdapter(ecgDataHstorys,mContext);
			((NewHistotyAdapter)listAdapter).setRxManager(rxManager);

		}
		return (BaseAdapter)listAdapter;
	}
	
	@Override
	protected DaoType getDataChangeType() {
		return DaoType.EcgData;
	}
	@Override
	public void onDataBaseChanged(DataBaseChangeMsg msg) {
		// Database change messages are only logged; list refreshes come from the rx events
		// instead.
		LogUtils.i(TAG,msg == null ? "" : msg.toString());
	}

	
	private void queryHistoryData(final boolean init){
		mCachedService.execute(new Runnable() {
			public void run() {
				// Runs on the cached executor thread and fills the shared temp list and map, which
				// the UI thread copies in MSG_LIST_CHANGE; one query at a time, or two would add
				// their rows together. Nothing is queried until a profile with a non-empty ssid
				// has been selected.
				synchronized (ecgDataHstorysTemp) {
				if (ssProfile_select != null && !TextUtils.isEmpty(ssProfile_select.getSsid())) {
					ecgDataHstorysTemp.clear();
					hashMapEcgData.clear();
                    final List<EcgData> listEcg = DataManager.getInstance().
                            queryAll("/api/v2/user/get_ecg_data_list", ssProfile_select.getSsid());
					for (EcgData ecgData : listEcg) {
                        final EcgDataHstory ecgDataHstory = EcgDataUtils.ecgDataTransform(ecgData);
                        // Rows that fail to transform are dropped from both the list and the id
                        // map.
                        if (ecgDataHstory == null) {
							continue;
						}
						ecgDataHstory.setSsProfileBean(ssProfile_select);
						ecgDataHstorysTemp.add(ecgDataHstory);

						String ecgId = ecgDataHstory.getEcgdataid();
						if (!TextUtils.isEmpty(ecgId)) {
							if (!hashMapEcgData.containsKey(ecgId)) {
								hashMapEcgData.put(ecgId, ecgData);
							}
						}
					}
					Collections.sort(ecgDataHstorysTemp, comparator);
					// The size check alone decides here: on an initial query with, for example, 7
					// rows, the main report update is requested; with 12 rows it is not.
					if(init && (ecgDataHstorysTemp == null || ecgDataHstorysTemp.size() == 0 || ecgDataHstorysTemp.size() < 10)){
                        ReportImp.getInstance().updateMainReport(ssProfile_select.getSsid());
					}
					// Removing any pending MSG_LIST_CHANGE first means queries finishing close
					// together leave one queued copy.
					getUIHandler().removeMessages(MSG_LIST_CHANGE);
                    getUIHandler().send(MSG_LIST_CHANGE , 100);
				}
				}
			}
		});
	}
	
	/**
	 * Runs on the UI thread and reads the id map filled by the latest query.
	 */
	void updateDBCheckedStatus(EcgDataBean ed){
		((BaseAdapter)listAdapter).notifyDataSetChanged();
		getListView().invalidate();
		if(ed == null)
			return;
		String ecgdataid = ed.getEcgdataid();
		if (TextUtils.isEmpty(ecgdataid))
			return;
		EcgData ecgData;
		// Locked because the worker thread clears and refills the map during a query.
		synchronized (ecgDataHstorysTemp) {
			ecgData = hashMapEcgData.get(ecgdataid);
		}

		if(ecgData != null) {
			if(  !TextUtils.isEmpty(ed.getCheckedviewstate())) {
				// Only an UNREAD record changes, to READ; any other state leaves both the local
				// row and the server alone, so repeat events for the same record do nothing
				// further.
				AllStatusEnum.EcgDataCheckedStatus ecgDataCheckedStatus = AllStatusEnum.EcgDataCheckedStatus.getIsRead(ed.getCheckedviewstate());
				if (ecgDataCheckedStatus == AllStatusEnum.EcgDataCheckedStatus.UNREAD) {
					ed.setCheckedviewstate(AllStatusEnum.EcgDataCheckedStatus.READ.getViewstate());
					String data = GsonUtil.buildGsonI().toJson(ed);
					//修改单个本地数据
					ecgData.setData(data);
					WhereCondition whereCondition = EcgDataDao.Properties.Ecgdataid.eq(ecgdataid);
					// Overwrites the local row matched by ecgdataid with the bean's JSON, which
					// now carries the READ state.
					DataManager.getInstance().updateWhere("/api/v2/user/update_ecg_data", ecgData, whereCondition, true, false);
					//修改单个服务器已经阅读的数据
					EcgDataReadBean ecgDataReadBean = new EcgDataReadBean();
					ecgDataReadBean.setUserid(ECGApplication.getSPUID());
					if (ecgData != null) {
						List<String> list = new ArrayList<String>();
						list.add(ecgData.getEcgdataid());
						ecgDataReadBean.setEcgdataidlist(list);
						String readData = GsonUtil.buildGsonI().toJson(ecgDataReadBean);
						ecgDataReadBean.setData(readData);
						DataManager.getInstance().updateOne("/api/v2/user/update_ecg_data_checked_viewstate", ecgDataReadBean, true, true);
					}
				}
			}
		}

	}

	
	public void onChangeSSProfile(SsProfileBean ssProfile){
		// Clears the visible list only when switching between two different ssids; the first
		// selection or the same ssid keeps the rows until the requery replaces them.
		if(this.ssProfile_select != null && ssProfile != null && !TextUtils.equals(this.ssProfile_select.getSsid(),ssProfile.getSsid())){
			getUIHandler().send(MSG_INIT_DATA);
		} 
		this.ssProfile_select = ssProfile;
		// initData reschedules refresh completion and reruns the query for the new profile.
		initData();
	}
	
	private int lastPosition = -1;


	/**
	 * Compares detecttime strings with Canadian locale rules; the comparator passes the arguments
	 * in reverse to get descending order.
	 */
	final Collator collator = Collator.getInstance(java.util.Locale.CANADA);
	/**
	 * Sorts newest first by comparing detecttime in reverse with the collator. Rows with an empty
	 * time go last.
	 */
	Comparator comparator = new Comparator<EcgDataHstory>() {
		public int compare(EcgDataHstory o1, EcgDataHstory o2) {
			// Null entries compare as equal and so keep their relative position in the stable
			// sort.
			if (o1 == null || o2 == null) {
				return 0;
			}
			if (!TextUtils.isEmpty(o1.getDetecttime()) && !TextUtils.isEmpty(o2.getDetecttime())) {
                return collator.compare(o2.getDetecttime(), o1.getDetecttime());
			} else {
				// Booleans order false before true: if o1 has an empty time and o2 does not,
				// compare(true, false) returns 1 and o1 sorts after o2; two empty times compare as
				// 0.
				return Boolean.compare(TextUtils.isEmpty(o1.getDetecttime()), TextUtils.isEmpty(o2.getDetecttime()));
			}
		}
	};

}
