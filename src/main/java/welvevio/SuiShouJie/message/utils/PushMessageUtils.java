/*
 * Starts Umeng push for the app by recording the app start, enabling the agent, and logging the
 * device's registration id under the tag "device_token".
 */
package welvevio.SuiShouJie.message.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class PushMessageUtils {
	
	public static void openPushMessage(Context context){
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		String device_token=UmengRegistrar.getRegistrationId(context);
		Log.d("device_token", "device_token=" + device_token);
	}
}
