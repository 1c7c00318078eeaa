/*
 * Turns a push payload into a screen change. handleMessage parses the JSON text held by PushInfo
 * and reads its type and content. If the push names a phone number other than the one saved in
 * shared preferences, it sends the user to the main tab instead. Otherwise it opens TinyActivity,
 * WebViewActivity or MainActivity with extras built from the payload. goMainActivity skips parsing
 * and hands the whole PushInfo to MainActivity.
 */
package welvevio.SuiShouJie.message.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import welvevio.SuiShouJie.MainActivity;
import welvevio.SuiShouJie.TinyActivity;
import welvevio.SuiShouJie.message.WebViewActivity;
import welvevio.SuiShouJie.message.vo.PushInfo;
import welvevio.SuiShouJie.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchActivityManager {
	
	/**
	 * 跳转主界面
	 */
	public static void goMainActivity(Context context,PushInfo info) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity context
		// such as a receiver or service.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.putExtra("isPush", true);
		mainIntent.putExtra("pushInfo", info);
		context.startActivity(mainIntent);
	}
	
	
	/**
	 * 消息推送 1：INFORM 2:COUPON 3:URL 4:TAB
	 */
	public static void handleMessage(Context context,PushInfo info) {
		if (null != info) {
			String message = info.getPushInfo();
			if (!TextUtils.isEmpty(message)) {
				try {
					JSONObject jsonObject = new JSONObject(message);
					// getInt and getString throw JSONException when a key is missing, so a payload
					// without type or content starts no activity at all.
					int type = jsonObject.getInt("type");
					String content = jsonObject.getString("content");
					Log.d("", "type==" + type + "content====" + content);

					if (jsonObject.has("phoneNum")) {
						String phoneNumber = jsonObject.getString("phoneNum");
						if (!TextUtils.isEmpty(phoneNumber)) {
							String accout = SharedPreferencesUtils.getString(context, "phoneNumber", "");
							// Example: the payload has phoneNum "A" and the saved number is "B",
							// so type becomes 4 and content becomes "main". If no number is saved,
							// the payload's own type is kept.
							if (!TextUtils.isEmpty(accout) && !phoneNumber.equals(accout)) {
								type = 4;
								content = "main";
							}
						}
					}
					switch (type) {
					case 1:
						// Types 1 and 2 prefix content, so "x.html" becomes "file:/x.html". Both
						// also require an int "id" in the payload.
						content = "file:/" + content;
						
						Intent informIntent = new Intent(context, TinyActivity.class);
						Bundle bundleDetail = new Bundle();
						bundleDetail.putString("url", content);
						bundleDetail.putInt("id", jsonObject.getInt("id") );
						informIntent.putExtras(bundleDetail);
						context.startActivity(informIntent);
						break;
					case 2:
						// 优惠
						content = "file:/" + content;
						Intent couponIntent = new Intent(context, TinyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", content);
						bundle.putInt("id", jsonObject.getInt("id") );
						couponIntent.putExtras(bundle);
						context.startActivity(couponIntent);
						break;
					case 3:
						// 链接
						Intent linkIntent = new Intent(context, WebViewActivity.class);
						linkIntent.putExtra("url", content);
						linkIntent.putExtra("title", info.getTitle());
						context.startActivity(linkIntent);
						break;
					case 4:
						// 切换Tab
						Intent tabIntent = new Intent(context, MainActivity.class);
						tabIntent.putExtra("switchTab", true);
						// The tab names main, nearby and mine are the ones TabIndexUtils.getIndex
						// maps to indices.
						tabIntent.putExtra("tabName", content);
						context.startActivity(tabIntent);
						break;
					// Types other than 1 to 4 are ignored silently.
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
