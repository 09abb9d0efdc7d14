/*
 * Gathers app-wide constants in one interface: mostly lowercase string identifiers, plus a numeric
 * token expiry and one day in milliseconds. Interface fields are implicitly public static final,
 * so these are compile-time constants. Java inlines them into any class that reads them, so that
 * class must be recompiled when a value changes.
 */
package com.rentara.ecgapplication.app;

/**
 * 常量
 */

public interface Constant {

	String OLD_BASICINFO = "OLD_BASICINFO";
	String PATIENT_SSID = "PATIENT_SSID";
	int TOKENEXPIRE = 60000;
	String SHOW_FRAGMENT_CHECK = "show_fragment_tab";
	String SHOW_FRAGMENT_NIPB = "show_fragment_nipb";

	String MAIN_CHECK_VERSION = "main_check_version";

	/**
	 * These values begin with an underscore and keep their mixed-case spelling. Renaming a field
	 * changes nothing at run time, but editing its string changes the value every user of the
	 * constant sees.
	 */
	String ISFRISTUPDATEBASICDATA = "_isFristUpdateBasicData";
	String ISFRISTUPDATEREPORTDATA = "_isFristUpdateReportData";
	String ISFRISTUPDATEMSG = "_isFristUpdate_Msg";
    String Service_Binding_Sucess = "Service_Binding";
    String Service_Relief_Sucess = "Service_relief";

	String ISFRISTUPDATENIBPDATA ="_isfristupdatenibpdata"  ;


	/**
	 * The product is computed in int arithmetic and only then widened to long. 86,400,000 fits in
	 * an int, but a longer span such as 30 days (2,592,000,000) would overflow unless one factor
	 * is written as a long.
	 */
	long ONE_DAY = 24 * 60 * 60 * 1000;
	String LAST_CHECKVERSION_DATE = "last_checkversion_date";
	String PUSH_SWITCH = "push_switch";

	String REPORT_ECG_DATA = "report_ecg_data";
	String REPORT_CHECKRECORD = "report_check_record";

	String SSPROFILE_DB_UPDATE = "ssprofile_db_update";
	String CHECK_ADD_DEVICE = "check_add_device";
	String CHECK_ADD_BP_DEVICE = "check_add_bp_device";
	String CHECK_ADD_LAYA_DEVICE = "check_add_laya_device";

	String UPDATE_CHECKREOCRD_UPLOAD = "UPDATE_CHECKREOCRD_UPLOAD";
	String UPDATE_BASICINFO_DB = "UPDATE_BASICINFO_DB";

	String UPDATE_INFO_RECORD = "update_info_record";

	String CLEAR_REPORT_POINT = "clear_report_point";     //清除统计上的Point

	String SPORT_DADTA_SP_NAME = "sport_data_sp";   //用于存储运动数据的sp的名字
	String SPORT_DADTA_SP_step = "sport_data_sp_step";   //用于存储运动步数的字段

	String IS_SHOW_ADD = "is_show_add";  //用户设备绑定界面是否显示蓝牙的设备

	String UPDATE_ADAPTER = "update_adapter";

	/***设置信息通知*/
	String UPDATE_SETTING = "update_setting";
	String UPDATE_SETTING_SUCCESS = "update_setting_success";

	/**全局数据中心*/
	String QUERY_DATA = "query_data";   //获取位置数据
	String UPDATE_TIME_STAMP = "update_time_stamp";   //更新当前位置数据的时间戳

	String CLEAR_DN_MSG_POINT = "clear_dn_msg_point";     //清除医生消息上的Point
	String UPDATE_SUMMARY_BY_HEALTH_ID = "update_summary_by_health_id";//数据更新

	String APP_EXIT = "app_exit";

	String START_UPLOAD_SYNC = "start_upload_sync";
	String GOTO_SELECT_SSPROFILE = "goto_select_ssprofile";
	String GOTO_CREATE_SSPROFILE = "goto_create_ssprofile";
	String SSPROFILE_SELECT = "ssprofile_select";
	String CHECK_MODE_BOL = "check_mode_bol";//bol为真时选择监测

	String ZXStepCounterServiceChannel = "ZXStepCounterServiceChannel";

	String UPDATE_DNMSG_SWIP_LOAD = "update_dnmsg_swip_load";//医生消息加载

	String CHECK_UPGRADE = "check_upgrade";//检查更新

	String UPLOAD_DATA_SUCCESS = "upload_data_success";//数据上传成功

	String UPDATE_DOCTORDN_PAGE = "update_doctordn_page";//医生单


	String UPDATE_SUMMARY = "update_summary";//总摘要

	String UPDATE_REPORT_PAGE = "update_report_page";//检查报告

	String REFRESH_CHECK_RECORD_STATUS = "refresh_check_record_status";  //刷新覆盖使用，低层通知

	String REFRESH_RECORD_STATUS = "refresh_record_status";   //刷新覆盖使用，主动刷新

	String UPDATE_SUMMARY_STATUS = "update_summary_status";
	String UPDATE_DN_MSG_PAGE = "update_dn_msg_page";
	String REFRESH_MSG_PAGE = "refresh_msg_page";
	String REFRESH_RECORD_PAGE ="refresh_record_page";
	String REFRESH_RECORD = "refresh_record";//监测记录提醒刷新
	String UPDATE_ASK_DATA = "update_ask_data";//问询单
	String UPDATE_DN_MSG_SSPROFILEBEAN = "update_dn_msg_ssprofilebean";//登录对换用户，同时消息更新

	String ISFRIST_VERSION = "isfrist_version";

}
