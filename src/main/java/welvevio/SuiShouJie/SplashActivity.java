/*
 * Shows the splash image and boots the Tiny runtime by loading a version-control TML page. A
 * static initializer first parses PageList.plist into the shared pageNames map. The activity
 * registers as a message receiver, and once N_loadTabView arrives it opens ViewFlipperActivity or
 * MainActivity, depending on a per-version first-start flag in SharedPreferences. The App Indexing
 * client is connected and the view action started in onStart, then ended and disconnected in
 * onStop. onDestroy unregisters the receiver and frees the splash bitmap.
 */
package welvevio.SuiShouJie;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import welvevio.SuiShouJie.embeds.ContactsTool;
import welvevio.SuiShouJie.embeds.JSInterface;
import welvevio.SuiShouJie.embeds.Location;
import welvevio.SuiShouJie.embeds.OCR;
import welvevio.SuiShouJie.embeds.SnsPlatform;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.message.MessageReceiver;
import cn.valbetor.tiny.net.NetClientConfig;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SplashActivity extends Activity implements MessageReceiver, BackListener, View.OnClickListener
{
	public static String BASE_URL = "file:///";
	public static String BASE_URL2 = "file:/";
	private ImageView img = null;
	private Bitmap bitmap = null;
	public static HashMap<String, Object> pageNames  = null;
	private MessageManager messageManager = MessageManager.getInstance();
	private GoogleApiClient client;
	/**
	 * Null until an N_loadTabView message arrives. After that it holds getVersion()'s result,
	 * which also prefixes the first-start preference key.
	 */
	public static String app_version;

	static{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		PlistHandler plistHandler = new PlistHandler(); 
		// A relative resource name resolves against TinyFragment's package, not this class's
		// package.
		InputStream in = TinyFragment.class.getResourceAsStream("PageList.plist"); 
		try {
			SAXParser saxParser = factory.newSAXParser();
			if(in != null){
             saxParser.parse(in, plistHandler); 
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// pageNames is assigned even after a failed or skipped parse. It is public and static, so
		// other classes read these plist entries through it.
		pageNames = plistHandler.getMapResult();   //得到保存在plist 文件中的键值对
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("tinyf  oncreate!!!!!");
		messageManager.start();
		// Registering here means messages emitted by the page loaded below reach onMessage,
		// including the one that leaves the splash screen.
		messageManager.addReceiver(this);
		
		try{
			setContentView(R.layout.activity_patch);
			img=(ImageView)findViewById(R.id.splash_img);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the memory
			// the full-screen splash bitmap needs.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;  
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = getResources().openRawResource(R.drawable.splash);  
			bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			img.setImageBitmap(bitmap);//设置图片到img
			TinyConfig tinyConfig = new TinyConfig();
			tinyConfig.progressable = false;
			tinyConfig.lockable = false;
			tinyConfig.embedListId = R.raw.embeds;
			tinyConfig.keystoreId = R.raw.suishoujie;
			tinyConfig.clickInterval = 500;
			
			tinyConfig.requestErrorMsg = "网络异常，请检查设置";
			
			// The status bar is made translucent so that the tint manager can draw its colour
			// behind it.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			ViewGroup contentLayout = (ViewGroup) findViewById(R.id.tmlContent);
			
			Tiny tiny = new Tiny(this, contentLayout, tinyConfig);
			
			String strtml = "version_control_and.tml"; //url of first page
			tiny.load(new URL(BASE_URL + strtml));
		}catch (IOException e) {
			e.printStackTrace();
		}
		// These static settings and the script embed registrations are applied after load has
		// already been called on the page above.
		NetClientConfig.resDensityDpi = DisplayMetrics.DENSITY_XHIGH;
		NetClientConfig.resSuffix = "@2x";
		NetClientConfig.fileCache = true;
		// Yields, for example, "android/1.0.0" when getVersionName falls back.
		Tiny.EX_VERSION = "android/" + getVersionName();
		TinyLog.DEBUG = true;
		TinyConfig.embedListId = R.raw.embeds;
		Tiny.defineScriptEmbedClass(SnsPlatform.class);
		Tiny.defineScriptEmbedClass(ContactsTool.class);
		Tiny.defineScriptEmbedClass(OCR.class);
		Tiny.defineScriptEmbedClass(JSInterface.class);
		Tiny.defineScriptEmbedClass(Location.class);
		
		// Built here and only connected in onStart, which always runs after onCreate.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		client.connect();
		System.out.println("tinyf  onStart!!!!");
		// The same action is built again in onStop and passed to end, so that the start and end
		// calls match.
		Action viewAction = Action.newAction(
	            Action.TYPE_VIEW,
	            "Splash Page",
	            Uri.parse("http://host/path"),
	            Uri.parse("android-app://welvevio.SuiShouJie/http/host/path")
	    );
		 AppIndex.AppIndexApi.start(client, viewAction);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	    System.out.println("tinyf  onResume!!!!!");
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    System.out.println("tinyf  onPause!!!!!");
	}
	@Override
    protected void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Splash Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://welvevio.SuiShouJie/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        System.out.println("tinyf  onStop!!!!!");
        client.disconnect();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addReceiver from onCreate, so messages no longer reach this destroyed
		// activity.
		messageManager.removeReceiver(this);
		System.out.println("tinyf  gc !!!!!!!!!");
		// The bitmap is null if setup failed before decoding. The null assignment keeps a second
		// pass from recycling it again.
		if(bitmap!=null && !bitmap.isRecycled()) {
		   bitmap.recycle();
		   bitmap=null;
		   System.gc();
		}
	}

	@Override
	public void onMessage(Message message)
	{
		String notifiName = message.messageName;
		message.message.toString();
		System.out.println("tinyf1 notifiName:" + notifiName+" ,value:"+message.message.toString());
		// Every other message is only logged.
		if(notifiName.equals("N_loadTabView")){
			SplashActivity.app_version=getVersion();
			String key=app_version;
			SharedPreferences sp=this.getSharedPreferences("startInfo", Context.MODE_PRIVATE);
			// The key is this version's app_version followed by "isFirstStart", the flag MainActivity
			// clears. A missing entry reads as true, which leads to ViewFlipperActivity.
			Boolean isFirstStart=sp.getBoolean(key+"isFirstStart", true);
			Intent mainIntent = new Intent();
			System.out.println("tinyf"+" "+"该应用的版本信息："+key);
			try {
     	        // Keeps the splash visible for 2000 ms by blocking the thread that delivered the
     	        // message.
     	        Thread.sleep(2000);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
			// The flag defaults to true, so a new version string, such as one that changed after
			// an update, shows ViewFlipperActivity again.
			if(isFirstStart==true)
			{
				mainIntent.setComponent(new ComponentName(this, ViewFlipperActivity.class));
			}
			else
			{
				mainIntent.setComponent(new ComponentName(this, MainActivity.class));
			}
			// Finishing first keeps the splash out of the back stack of the next activity.
			finish();	
			startActivity(mainIntent);
		}
	}

	/**
	 * Back events from Tiny are ignored while the splash is showing.
	 */
	@Override
	public void onBack(String frameId)
	{

	}

	@Override
	public void onClick(View v)
	{
	}
	
	private void setPermission() {
		// 版本判断。当手机系统不低于 23 时，才有必要去判断权限是否获取
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] mPermissionList = new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CALL_PHONE,Manifest.permission.READ_LOGS,Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP,
					Manifest.permission.SYSTEM_ALERT_WINDOW,Manifest.permission.GET_ACCOUNTS,
					Manifest.permission.WRITE_APN_SETTINGS};
			ActivityCompat.requestPermissions(this, mPermissionList, 123);
			
		}
		
	}
	/**
	 * Returns "suishoujie" plus versionName, for example "suishoujie2.1". If the lookup fails it
	 * returns a fixed message, which then also becomes the preference key prefix.
	 */
	public String getVersion() {
		try {
		PackageManager pm = getPackageManager();
		PackageInfo p_info = pm.getPackageInfo(getPackageName(), 0);
		String version = p_info.versionName;
		return "suishoujie"+version;
		 } catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
			 return "can't getVersionInfo";
		 }
	}
	/**
	 * Unlike getVersion, this returns the bare versionName with no prefix. Any exception gives
	 * "1.0.0".
	 */
	private String getVersionName() {
		 String versionName = "";   
		 try { // ---get the package info---   
			  PackageManager pm = getPackageManager();   
			  PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);   
			  versionName = pi.versionName;
		   }    
		  catch (Exception e) 
		  {
			  versionName = "1.0.0";
			  e.printStackTrace();}   
		  return versionName; 
		} 
}
