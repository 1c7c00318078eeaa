/*
 * Prunes activity stacks held in lists. handle removes entries whose TinyActivity request URL
 * contains a given marker. handeActivity finishes and removes every entry above the newest one
 * whose URL contains a marker. getList picks one of MainActivity's three stacks based on
 * first_page.
 */
package welvevio.SuiShouJie.utils;

import android.app.Activity;

import welvevio.SuiShouJie.MainActivity;
import welvevio.SuiShouJie.TinyActivity;

import java.util.ArrayList;
import java.util.List;

public class HanderBackUtils {

	/**
	 * 处理回退的activity
	 */
	public static void handle(List<Activity> lists, List<String> indexs) {
		if (null == lists || lists.size() <= 0)
			return;
		if (null == indexs || indexs.size() <= 0)
			return;
		// With a single marker, only the last entry is removed. Its URL is not checked and it is
		// not finished.
		if (indexs.size() == 1) {
			lists.remove(lists.size() - 1);

		} else {
			List<Activity> removeList = new ArrayList<Activity>();
			// For each marker, only the first matching TinyActivity from the bottom is collected.
			// Other activity types are skipped, and removed entries are not finished.
			for (int k = 0; k < indexs.size(); k++) {
				String index = indexs.get(k);

				for (int i = 0; i < lists.size(); i++) {
					Activity a = lists.get(i);
					if (a instanceof TinyActivity) {
						String url = ((TinyActivity) a).requestURL;
						if (url.contains(index)) {
							removeList.add(lists.get(i));
							break;
						}
					}
				}
			}
			lists.removeAll(removeList);
		}
	}

	public static void handeActivity(List<Activity> lists, String tml) {
		if (null == lists || lists.size() <= 0)
			return;
		List<Activity> removeList = new ArrayList<Activity>();
		String url;
		// Walks from the top down. Example: for [A(x.tml), B, C] and tml "x.tml", C and B are
		// finished and removed and A stays. If nothing matches, every entry goes.
		for (int i = lists.size() - 1; i >= 0; i--) {
			// Every entry must be a TinyActivity, or this cast throws ClassCastException.
			TinyActivity tinyActivity = (TinyActivity) lists.get(i);
			url = tinyActivity.getUrl();
			if (url.contains(tml)) {
				break;
			} else {
				removeList.add(lists.get(i));
			}
		}

		for (int i = 0; i < removeList.size(); i++) {
			removeList.get(i).finish();
		}
		lists.removeAll(removeList);
	}

	public static List<Activity> getList() {
		// wallet.tml is checked first, then account.tml or common_register2.tml. Any other page
		// selects moreAtys.
		return MainActivity.first_page.contains("wallet.tml") ? MainActivity.walletAtys
				: ((MainActivity.first_page.contains("account.tml") || MainActivity.first_page
						.contains("common_register2.tml")) ? MainActivity.accountAtys
						: MainActivity.moreAtys);
	}

	public static boolean isContainUrl(String url) {
		// Matching is by substring, so any URL containing bindingBankCard.tml returns true.
		String[] pages = { "bindingBankCard.tml" };
		for (int i = 0; i < pages.length; i++) {
			if (url.contains(pages[i]))
				return true;
		}
		return false;
	}
}
