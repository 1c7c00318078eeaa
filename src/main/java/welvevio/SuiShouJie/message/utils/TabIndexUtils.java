/*
 * Maps push tab names to 1-based tab indices, and maps indices back to fixed tag and content
 * strings.
 */
package welvevio.SuiShouJie.message.utils;

import android.text.TextUtils;

public class TabIndexUtils {
	/**
	 * 解析推送指定的tab
	 */
	public static int getIndex(String tab) {
		// Defaults to 1, so a null, empty or unknown name falls back to the main tab.
		int index = 1;
		if (!TextUtils.isEmpty(tab)) {
			if (tab.equals("main")) {
				index = 1;
			} else if (tab.equals("nearby")) {
				index = 2;
			} else if (tab.equals("mine")) {
				index = 3;
			}
		}
		return index;
	}

	/**
	 * 获取notification名字
	 */
	public static String notificationName(int selectTab) {
		// Any index other than 1 or 2 yields null.
		String tag = null;
		switch (selectTab) {
		case 1:
			tag = "getMyPurse";
			break;
		case 2:
			tag = "getMyAccount";
			break;
		}
		return tag;
	}
	
	public static String getContent(int selectTab) {
		// As in notificationName, indices other than 1 or 2 return null.
		String content = null;
		switch (selectTab) {
		case 1:
			content = "aaa";
			break;
		case 2:
			content = "";
			break;
		}
		return content;
	}
}
