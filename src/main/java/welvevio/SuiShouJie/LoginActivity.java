/*
 * Shows the login screen by loading a TML page through Tiny into the layout's content area. The
 * interceptor returns false for every navigation, and a back event from Tiny closes the activity.
 * Resume and pause are reported to Umeng analytics.
 */
package welvevio.SuiShouJie;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.RequestInterceptor;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.Element;

import com.umeng.analytics.MobclickAgent;

import java.net.URL;

public class LoginActivity extends Activity implements BackListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// set content view
		setContentView(R.layout.activty_login);
        CrashHandler.getInstance().init(this);
		// load tml
		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.loginContent);
		try
		{
			Tiny tiny = new Tiny(this, contentLayout, null);
			tiny.setRequestInterceptor(new RequestInterceptor()
			{
				@Override
				public boolean onNavigate(Element elem, Request request)
				{
					return false;
				}
			});
			tiny.setBackListener(this);
			// BASE_URL is a public static field of SplashActivity, so this resolves against
			// whatever value it holds when onCreate runs.
			tiny.load(new URL(SplashActivity.BASE_URL + "common_login.tml"));
		}
		catch (Exception e)
		{
			// Errors from building Tiny or the URL are only printed, so the activity stays open
			// with an empty content area.
			e.printStackTrace();
		}
	}

	@Override
	public void onBack(String frameId)
	{
		// The frame id is ignored, so a back event from any frame ends the login screen.
		finish();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
