/*
 * Values placed in the "code" field of the JSON payloads sent to Unity's
 * SDKUtility.Recv_SDK_Callback; each sender picks the code for its event.
 */
package com.miletra.utilities;

/**
 * 所有常量在这里定义
 *
 */
public class Constants {
	public static final int CODE_SDK_COPY_ASSETS_OVER = 2001;						// 	拷贝资源信息
	public static final int CODE_SDK_BATTERY_CHANGED = 2002;						//	电量发生变化
	public static final int CODE_SDK_NETSTATE_CHANGED = 2003;						//	网络发生变化
	public static final int CODE_SDK_PHONESIGNAL_LEVEL	= 2006;						// 	手机信号强度
	public static final int CODE_SDK_WIFISIGNAL_LEVEL	= 2007;						//	WIFI信号强度
	public static final int CODE_SDK_EXTERNALSTORAGEDIRECTORY = 2008;			//	获取外部存储的路径
	public static final int CODE_SDK_IS_ENUMALTOR = 2009;							//	是否是模拟器
	public static final int CODE_SDK_BATTERY_STATUS_CHANGED = 2012;				//	电池 充电状态 发生变化
}
