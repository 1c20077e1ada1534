package com.jalvirex.mobile.account.tools;

import android.content.Context;

public class GetUDIDUtil {
	public static String getUdid(Context context) {
		String UDID = OpenUDID_manager.getOpenUDID();
		return UDID;
	}

}
