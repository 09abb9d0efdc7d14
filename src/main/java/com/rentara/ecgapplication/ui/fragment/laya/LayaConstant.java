/*
 * Holds the fixed identifiers, command strings and timing values for the Laya meter, converts raw
 * test readings by a per-test divisor, and grades blood sugar, uric acid and cholesterol values as
 * normal, high or low. Each grading method has two overloads: one also colours a range TextView
 * green for normal and orange otherwise, the other only returns the localized label. All methods
 * are static and share no mutable state, so they can be called in any order.
 */
package com.rentara.ecgapplication.ui.fragment.laya;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.rentara.ecgapplication.R;
import com.rentara.ecgapplication.bean.http3.SsProfileBean;

import java.text.DecimalFormat;

public class LayaConstant {

	public final static String LAYA_TYPE = "50000";
	public final static String LAYA_HD_VERSION = "100";
	public final static String LAYA_FW_VERSION = "100";
	public final static String LAYA_MF_NAME = "00000";
	public final static String LAYA_NAME = "Laya Technology";
	public final static String LAYA_MODEL = "LY-301";
	
	/**
	 * Fills the low 32 bits of the Bluetooth base UUID with the given value as eight hex digits,
	 * so 0xffe0 becomes "0000ffe0-0000-1000-8000-00805f9b34fb".
	 */
	public static String uuidWithInt(int hex) {
        return String.format("%08x-0000-1000-8000-00805f9b34fb", hex);
    }
	public final static String LayaServerUUID = uuidWithInt(0xffe0);
	public final static String LayaChrUUID = uuidWithInt(0xffe4);
	
	/**
	 * Each command and error string ends with CRLF, and some carry a second CRLF-terminated line
	 * after the keyword.
	 */
	public static final String COMMAND_B = "TextPaperIN\r\n";
	public static final String COMMAND_C = "Blood_Sugar\r\n6\r\n";
	public static final String COMMAND_D = "Cholesterol\r\n60\r\n";
	public static final String COMMAND_E = "Uric_Acid\r\n20\r\n";
	public static final String COMMAND_F = "DropLiquid\r\n";
	public static final String COMMAND_G = "TextOver\r\n";
	public static final String COMMAND_I = "TextPaperOut\r\n";
	public static final String ERROR1 = "ERR1\r\n";
	public static final String ERROR2 = "ERR2\r\n";
	public static final String ERROR3 = "ERR3\r\n";
	public static final String ERROR4 = "ERR4\r\n";
	
	public static final int CONNECT_MODE_MAC = 0;
	public static final int CONNECT_MODE_SCAN = 1;
	public static final int CONNECT_MODE_MAC_PERIOD = 12000;
	public static final int CONNECT_MODE_SCAN_PERIOD = 18000;
	public static final int BOND_SCAN_TIMEOUT = 30000;
	public static final int CONNECT_SCAN_TIMEOUT = 12000;
	
	public static DecimalFormat df = new DecimalFormat("#.000");
	
	/*
	 * 检测结果单位转换，结果最多保留5个字符
	 */
	public static String changeResultData(String data, int testType) {
		double transType = 1;
		switch (testType) {
		case R.string.detectBG:
			//血糖转换格式
			transType = 18;
			break;
		case R.string.detectUA:
			//尿酸转换格式
			transType = 0.1681;
			break;
		case R.string.detectCHOL:
			//胆固醇转换格式
			transType = 38.67;
			break;
		}
		String result = "";
		// Text that does not parse as a number leaves the result as the empty string.
		try {
			Double value = Double.valueOf(data);
			result = String.valueOf(value / transType);
			if ( result.length() > 5 ) {
				result = result.substring(0, 5);
			}
		} catch (NumberFormatException e) {
		}
		return result;
	}
	
	//比较测试结果，空腹高于11.1代表高危， 餐后高于6.1，低于3.9代表低危，其余为正常
	public static String getBgResultText(String data, int isEmpty,
			TextView tv_bgRange, Context context) {
		double highRange;
		double lowRange;
		// Only the value 100 selects the narrow 3.9–6.1 range. Any other value uses 0–11.1, where
		// only a negative reading could count as low.
		if (isEmpty == 100) {
			//2小时后
			highRange = 6.1;
			lowRange = 3.9;
		} else {
			//空腹
			highRange = 11.1;
			lowRange = 0;
		}
		Resources resources = context.getResources();
		String result = resources.getString(R.string.result_normal);
		// Green is set first as the normal colour and is replaced by orange only when a bound is
		// crossed.
		tv_bgRange.setTextColor(resources.getColor(R.color.green));

		// Empty text and the " / " placeholder skip grading and report normal. Any other text must
		// parse as a number, or Double.valueOf throws NumberFormatException to the caller.
		if (!TextUtils.isEmpty(data) && !" / ".equals(data)) {
			double value = Double.valueOf(data);

			// Both bounds are strict, so a reading of exactly 6.1 in the narrow range is normal,
			// while 7.0 is high there and normal in the wide range.
			if (value > highRange) {
				tv_bgRange.setTextColor(context.getResources().getColor(
						R.color.orange));
				result = resources.getString(R.string.result_high);
			} else if (value < lowRange) {
				tv_bgRange.setTextColor(resources.getColor(R.color.orange));
				result = resources.getString(R.string.result_low);
			}
		}
		return result;
	}
	

	/**
	 * Applies the same ranges and grading as the overload above but touches no view.
	 */
	public static String getBgResultText(String data, int isEmpty,
			Context context) {
		double highRange;
		double lowRange;
		if (isEmpty == 100) {
			//2小时后
			highRange = 6.1;
			lowRange = 3.9;
		} else {
			//空腹
			highRange = 11.1;
			lowRange = 0;
		}
		Resources resources = context.getResources();
		String result = resources.getString(R.string.result_normal);
		
		if (!TextUtils.isEmpty(data) && !" / ".equals(data)) {
			double value = Double.valueOf(data);
			
			if (value > highRange) {
				result = resources.getString(R.string.result_high);
			} else if (value < lowRange) {
				result = resources.getString(R.string.result_low);
			}
		}
		return result;
	}
	
	public static String getUaResultText(String data,
			TextView tv_uaRange, Context context, SsProfileBean profileData) {
		Resources resources = context.getResources();
		float highRange;
		float lowRange;
		// 尿酸参考范围按性别区分
		if ("20000".equals(profileData.getSsinfo().getGender())) {
			highRange = 357.0F;
			lowRange = 89.0F;
		} else {
			highRange = 416.0F;
			lowRange = 149.0F;
		}
		String result = resources.getString(R.string.result_normal);
		tv_uaRange.setTextColor(resources.getColor(R.color.green));
		if (!TextUtils.isEmpty(data) && !" / ".equals(data)) {
			double value = Double.valueOf(data);
			if (value > highRange) {
				tv_uaRange.setTextColor(resources.getColor(R.color.orange));
				result = resources.getString(R.string.result_high);
			} else if (value < lowRange) {
				tv_uaRange.setTextColor(resources.getColor(R.color.orange));
				result = resources.getString(R.string.result_low);
			}
		}
		return result;
	}

	public static String getUaResultText(String data,
			 Context context, SsProfileBean profileData) {
		Resources resources = context.getResources();
		float highRange;
		float lowRange;
		// 尿酸参考范围按性别区分
		if ("20000".equals(profileData.getSsinfo().getGender())) {
			highRange = 357.0F;
			lowRange = 89.0F;
		} else {
			highRange = 416.0F;
			lowRange = 149.0F;
		}
		String result = resources.getString(R.string.result_normal);
		if (!TextUtils.isEmpty(data) && !" / ".equals(data)) {
			double value = Double.valueOf(data);
			if (value > highRange) {
				result = resources.getString(R.string.result_high);
			} else if (value < lowRange) {
				result = resources.getString(R.string.result_low);
			}
		}
		return result;
	}	
	
	public static String getCholResultText(String data,
			TextView tv_cholRange, Context context) {
		Resources resources = context.getResources();
		String result = resources.getString(R.string.result_normal);
		tv_cholRange.setTextColor(resources.getColor(R.color.green));

		if (!TextUtils.isEmpty(data) && !" / ".equals(data)) {
			double value = Double.valueOf(data);

			// Cholesterol uses one fixed range of 2.8 to 5.7 with strict comparisons, so 5.7
			// itself is normal.
			if (value > 5.7) {
				tv_cholRange.setTextColor(resources.getColor(R.color.orange));
				result = resources.getString(R.string.result_high);
			} else if (value < 2.8) {
				tv_cholRange.setTextColor(resources.getColor(R.color.orange));
				result = resources.getString(R.string.result_low);
			}
		}
		return result;
	}

	/**
	 * Applies the same cholesterol bounds as the overload above and returns only the label.
	 */
	public static String getCholResultText(String data, Context context) {
		Resources resources = context.getResources();
		String result = resources.getString(R.string.result_normal);

		if (!TextUtils.isEmpty(data) && !" / ".equals(data)) {
			double value = Double.valueOf(data);

			if (value > 5.7) {
				result = resources.getString(R.string.result_high);
			} else if (value < 2.8) {
				result = resources.getString(R.string.result_low);
			}
		}
		return result;
	}
}
