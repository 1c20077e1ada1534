/*
 * Returns the OpenUDID identifier; the context argument is ignored.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;

public class GetUDIDUtil {
	public static String getUdid(Context context) {
		return OpenUDID_manager.getOpenUDID();
	}

}
