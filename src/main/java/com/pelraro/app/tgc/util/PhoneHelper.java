/*
 * Wraps the TelephonyManager obtained from the given Context to read the line number, IMEI, IMSI,
 * device model and carrier name; each call queries the manager again.
 */
package com.pelraro.app.tgc.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneHelper {
	
	private TelephonyManager telephonyManager;
	
	public PhoneHelper(Context context){
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
	}
	
	/**
	 * 获取手机号码
	 */
	public String getNativePhoneNumber(){
		String NativePhoneNumber = telephonyManager.getLine1Number();
		// A null or empty number becomes the fixed "未知" text, unlike the IMEI and IMSI getters,
		// which pass null through.
		if(CommonUtil.objectIsNull(NativePhoneNumber)) NativePhoneNumber = "未知";
		return NativePhoneNumber;
	}
	
	/**
	 * 获取手机IMEI
	 */
	public String getNativePhoneIMEI(){
		String NativePhoneIMEI = telephonyManager.getDeviceId();
		return NativePhoneIMEI;
	}
	
	/**
	 * 获取手机IMSI
	 */
	public String getNativePhoneIMSI(){
		String NativePhoneIMSI = telephonyManager.getSubscriberId();
		return NativePhoneIMSI;
	}
	
	/**
	 * 获取手机型号
	 */
	public String getNativePhoneType(){
		String NativePhoneType = Build.MODEL;
		return NativePhoneType;
	}
	
 
 
			/**
     * 获取手机服务商信息
     */
    public String getProvidersName() {
        String ProvidersName = "未知";
        // 返回唯一的用户ID;就是这张卡的编号神马的
        String IMSI = telephonyManager.getSubscriberId();
        System.out.println(IMSI);
        // Without an IMSI, the default "未知" is returned unchanged.
        if (IMSI == null) return ProvidersName;
        // IMSI号前面3位460是国家，紧接着后面2位00
		// 表示中国移动，01是中国联通，03是中国电信。
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            ProvidersName = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            ProvidersName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            ProvidersName = "中国电信";
        }
        return ProvidersName;
    }	
	
	
}
