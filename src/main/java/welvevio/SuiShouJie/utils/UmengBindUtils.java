/*
 * Ties the device's push alias of type "phoneNumber" to a phone number. The number is stored in
 * shared preferences so unBind knows which alias to remove. Each alias call runs on its own new
 * thread, and failures are only printed.
 */
package welvevio.SuiShouJie.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.PushAgent;

public class UmengBindUtils {
	
	public static void bind(final Context context,final String phoneNumber){
		// The number is saved before and regardless of whether the alias call succeeds.
		SharedPreferencesUtils.putString(context, "phoneNumber", phoneNumber);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					boolean success = PushAgent.getInstance(context).addAlias(phoneNumber, "phoneNumber");
					Log.d("UmengBindUtils", "success==========="+success);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void unBind(final Context context){
		// An empty stored number means nothing is bound, so unBind does nothing. The number is
		// cleared before removal runs, so a failed removal is not retried by a later unBind.
		final String phoneNumber = SharedPreferencesUtils.getString(context, "phoneNumber", "");
		if(!TextUtils.isEmpty(phoneNumber)){
			SharedPreferencesUtils.putString(context, "phoneNumber", "");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						boolean success = PushAgent.getInstance(context).removeAlias(phoneNumber, "phoneNumber");
						Log.d("UmengBindUtils", "success==========="+success);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
