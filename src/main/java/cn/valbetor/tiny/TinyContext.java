/*
 * Holds the per-page state shared by the Tiny runtime: the root view, network client, current
 * document, base URL and the dialogs it shows. Pages load through navigate, which maps the URL to
 * a local file when one exists via getResourceUrl and sends a Request whose listener takes over.
 * asynchRequest and the resource loaders follow the same pattern of building a request or loader
 * and handing it off. Style sheet lookups pick the most specific variant of a file name from the
 * static cssSuffix list, built once from screen density and pixel size. Lock dialogs, info
 * messages, popups and in-app link opens are posted to the Tiny handler rather than run inline.
 */
package cn.valbetor.tiny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;

import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClient;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.Element;
import cn.valbetor.tiny.tml.dom.impl.ImageElement;
import cn.valbetor.tiny.tml.dom.impl.ScriptElement;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.TmlPanel;
import cn.valbetor.tiny.ui.embed.EmbedManager;
import cn.valbetor.tiny.util.DensityUtil;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TinyContext {

	public static final String TAG = "TinyContext";
	/**
	 * Pixels per dp, taken from the latest constructed context; static, so every instance and
	 * caller sees the same value.
	 */
	public static float ratio = 1.0f;
	/**
	 * Set by PopWindowTask and cleared by TinyPopWindow.dismiss; while it is non-null, further
	 * popup requests are ignored.
	 */
	public TinyPopWindow popWindow;
	public Context context;
	/**
	 * Static cache from an asset directory path to its file names, sorted longest first; entries
	 * are added once per directory and nothing in this class removes them.
	 */
	public static HashMap csslist =new HashMap(); 
	/**
	 * Built by the first constructor call and reused by all later instances, so a later change of
	 * screen metrics is not picked up.
	 */
	public static List cssSuffix = null;
	public static long tml_loaded_time = 0L;
	
	final String spliter = "_";
	Tiny tiny;
	TinyConfig tinyConfig;
	URL baseURL;
	StateListener stateListener;
	TmlPanel rootPanel = null;
	ViewGroup rootView;
	TmlDocument curDocument = null;// 用来维护当前Tml路径
	NetClient netClient = null; 
	private EmbedManager embedManager;
	private RequestInterceptor requestInterceptor;
	private TinyDialog progressDialog;
	TinyDialog lockDialog;
	AlertDialog alertDialog,confirmDialog;
	public CrashHandler crashHandler;
	public TinyContext(ViewGroup rootView, NetClient client, Context context, Tiny tiny) {
		this.rootView = rootView;
		this.netClient = client;
		this.context = context;
		this.tiny = tiny;
		this.tinyConfig = tiny.getTinyConfig();
		// dip2px of 1 gives the pixel size of one dp, e.g. 3.0 on a screen where 1 dp is 3 px.
		ratio = DensityUtil.dip2px(context, 1);
		TinyLog.i(TAG,"ratio:"+ratio);
		this.embedManager = new EmbedManager(context, TinyConfig.embedListId);
		initDialog();
		
		// 绑定崩溃控制
		crashHandler = CrashHandler.getInstance();
		// The crash handler is a singleton, so only the first context initializes it.
		if(!crashHandler.initialized){
			crashHandler.init(context);
		}
		
		// 按密度和屏幕尺寸生成css文件名后缀，带ad前缀的优先
		if(cssSuffix == null){
			cssSuffix = new ArrayList();
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int height = context.getResources().getDisplayMetrics().heightPixels;
			String suffix = "";
			int densityDpi =context.getResources().getDisplayMetrics().densityDpi;
			// The first band whose upper bound covers densityDpi wins; above 640 no density part
			// is added.
			if(densityDpi<=240){
				suffix = "_ldpi";
			}else if(densityDpi<=320){
				suffix = "_mdpi";
			}else if(densityDpi<=480){
				suffix = "_hdpi";
			}else if(densityDpi<=640){
				suffix = "_xhdpi";
			} 
			String dpiSuffix = suffix;
			suffix += "_"+width+"w"+height+"h";
			// Example: densityDpi 320 on a 1080x1920 screen gives, in order, _ad_mdpi_1080w1920h,
			// _mdpi_1080w1920h, _ad_1080w1920h, _1080w1920h, _ad_mdpi, _mdpi, _ad.
			cssSuffix.add("_ad"+suffix);
			cssSuffix.add(suffix);
			cssSuffix.add("_ad"+"_"+width+"w"+height+"h");
			cssSuffix.add("_"+width+"w"+height+"h");
			cssSuffix.add("_ad"+dpiSuffix);
			cssSuffix.add(dpiSuffix); 
			cssSuffix.add("_ad"); 
			for (Iterator iterator = cssSuffix.iterator(); iterator.hasNext();) { 
				TinyLog.i(TAG,"cssSuffix:"+iterator.next());
			}
		}
	}
	
	/**
	 * Looks for a screen-specific variant of a style sheet among the asset files in the same
	 * directory and returns its path, or the input unchanged when none matches, the directory is
	 * empty, or listing fails.
	 */
	final String getHackCSS(String css) {
		String base = css.substring(0, css.lastIndexOf("/"));
		// Example: file:/css/main.css gives base file:/css and name main; a variant such as
		// main_mdpi.css would then be returned as file:/css/main_mdpi.css.
		String name = css.substring(base.length()+1,css.lastIndexOf(".")); //获取css文件名
		try {
			List csscache = new ArrayList();
			// The file scheme prefix is removed because the asset manager takes plain relative
			// paths.
			String baseKey = base.replace("file://", "").replace("file:/", "");;
			// Listing assets is only done on a cache miss; the timing log measures that one
			// listing.
			if(csslist.get(baseKey) == null){
				long startTime = System.currentTimeMillis();
				String[] csscachearray = context.getResources().getAssets()
						.list(baseKey);
				// Longest names first means the most specific matching variant is found before
				// shorter ones with the same base name.
				Arrays.sort(csscachearray, new LengthComparator());
		        Collections.addAll(csscache, csscachearray);
		        TinyLog.i(TAG,"TIME getAssets.list:"+(System.currentTimeMillis()-startTime));
		        csslist.put(baseKey, csscache);
			}else{
				csscache = (List)csslist.get(baseKey);
			}
			
			if(csscache.size() <= 0){
				return css;
			}
			//根据规则找出要拿的CSS文件,ios的直接跳过
			for (int i = 0; i < csscache.size(); i++) {
				String curname = (String)csscache.get(i); 
				if(curname.contains("_ios_")){
					continue;
				}
				for (Iterator iterator = cssSuffix.iterator(); iterator.hasNext();) {
					String suffix = (String)iterator.next();
					if(curname.equals(name+suffix+".css")){
						css = base+"/"+curname;
						return css; 
					} 
				}
			}
		} catch (IOException ex) {
		}
		
		return css;
	}
	
	// 取安卓目录资源（这里主要拿css做媒体查询）-----------------------------------------------------------------------
		final URI getResourceUrl(URI baseURI, URI url) {
			// Maps a page-relative URI to a file under the app's external documents assets folder
			// when one exists, trying screen-specific CSS variants first; otherwise it returns the
			// URI resolved against baseURI, or null when that fails.
			String base = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
					+ "/assets/";
			
			URI resolved;
			// navigate passes a null baseURI, so the URI is used as given.
			if (baseURI == null) {
				resolved = url;
			}else{
				resolved = baseURI.resolve(url);
			}			
			
			// The scheme prefix is removed so the remainder can be joined to the local assets
			// folder.
			String uri = resolved.toString().replace("file:///", "")
					.replace("file:/", "");
			String name = uri;
			if(uri.indexOf(".") > -1){//肯定为文件,将名字截出来
				String tmppath = uri;
				String ext = uri.substring(uri.lastIndexOf(".") + 1);
				if(ext.equals("png")||ext.equals("jpg")){
					// png and jpg names get NetClientConfig.resSuffix inserted before the extension
					// before the lookup.
					tmppath = uri.substring(0, uri.lastIndexOf(".")) + NetClientConfig.resSuffix + "." + ext;
				}
				// A directory part moves into base, so the lookup is done in that subfolder with
				// only the file name; without a slash the assets root is searched.
				if(tmppath.indexOf("/")>-1){
					String relativePath = tmppath.substring(0, tmppath.lastIndexOf("/"));
					name = tmppath.substring(tmppath.lastIndexOf("/")+1);
					base += relativePath;
				}
			}
					
			//取些名字列表来模糊匹配
			File dir = new File(base);
			// dir.list() returns null when base is not an existing directory, which skips the
			// variant search.
			String[] children = dir.list();
			if (children != null) { 
				Arrays.sort(children, new LengthComparator());
				// Candidates are compared against the name without its extension plus each suffix
				// plus .css.
				String baseName = name.substring(0, name.lastIndexOf(".")); 
				search:
				for (String child : children) { 
					for (Iterator iterator = cssSuffix.iterator(); iterator.hasNext();) {
						String suffix = (String)iterator.next();
						// The first match in length-descending order, i.e. the most specific, is
						// kept, as in getHackCSS.
						if (child.equals(baseName+suffix+".css")) {
							name = child;
							break search;
						}
					} 
				}
			}
			File targetFile = new File(base, name);// name如果不合规就挂了
			// A local copy wins; otherwise the URI is resolved against baseURI as a remote or
			// relative resource.
			if (targetFile.exists()) {
				url = targetFile.toURI();
			} else {
				try {
					// A relative URI under a page stored in Android/data is treated as an absolute
					// local file path.
					if (!url.isAbsolute() && baseURI.toString().contains("Android/data")) {
						uri = url.toString();
						url = new URI("file:///" + uri);
					}
					if (baseURI != null) {
						url = baseURI.resolve(url);
					}
				} catch (Exception e) {
					e.printStackTrace();// 吞掉异常，不影响其他
					// Callers get null here; navigate then keeps the original URL and open ends in
					// its own catch.
					return null;
				}
			}
			return url;
		}
	// ------------------------------------------------------------------------------------------------------------------------
	private void initDialog() {
		// With dialogs disabled or in frame mode no lock dialog is created, so lockProgress and
		// unlockProgress do nothing.
		if (tinyConfig.disableDialog || TinyConfig.USE_TINY_FRAME) {
			return;
		} 
		// init locker page
		if (tinyConfig != null && tinyConfig.lockable) {
			// The lock dialog is created once and shows the progress.tml page.
			if (lockDialog == null) {
				lockDialog = TinyDialog.getInstance(context, "file:///progress.tml");
			}
		}
	}

	public void setProgressDialog(Dialog dialog) {
	}

	public void hideProgress() {
	}
	
	public void showProgress() {
	}
	
	private void turbo(){
		
	}

	public URL getBaseURL() {
		return baseURL;
	}

	public NetClient getNetClient() {
		return netClient;
	}

	public StateListener getStateListener() {
		return stateListener;
	}

	public TmlPanel getRootPanel() {
		return rootPanel;
	}

	public EmbedManager getEmbedManager() {
		return embedManager;
	}

	public Handler getHandler() {
		return tiny.getHandler();
	}

	public TmlDocument getCurDocument() {
		return curDocument;
	}

	public Tiny getTiny() {
		return tiny;
	}

	public TinyConfig getTinyConfig() {
		return tinyConfig;
	}

	public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
		this.requestInterceptor = requestInterceptor;
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	/**
	 * With a V8Object, callbacks[0] is required. twin() gives handles that the listener can still use
	 * after this JS call returns. Any other param shows its text with a default title and button.
	 */
	public void alert(Object param,V8Function... callbacks) {
		
		// A new builder per call; alertDialog keeps only the latest dialog so destory can dismiss
		// it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		if (param instanceof V8Object) {
			// option is released as soon as its strings are read, while the callback twin is
			// handed to AlertOkListener, which owns it from then on.
			V8Object option = ((V8Object) param).twin();
			V8Function call = callbacks[0].twin();
			
			dialog.setTitle(option.getString("title"));
			dialog.setMessage(option.getString("msg"));
			dialog.setPositiveButton(option.getString("button"), new AlertOkListener(this,call));
			option.release();
			// Not cancelable, so only the button closes it and the callback is not skipped by the
			// back key.
			dialog.setCancelable(false);
			alertDialog = dialog.create(); 
	        alertDialog.show(); 
		} else { // 弹出警告
			String alertMessage = param.toString();
			dialog.setTitle("提示");
			dialog.setMessage(alertMessage);
			dialog.setPositiveButton("确定", new AlertDefaultListener(this));
			dialog.setCancelable(false);
			alertDialog = dialog.create(); 
	        alertDialog.show(); 
		}
		
	}

	// 弹出消息
	public void info(String alertMessage) {
		// InfoTask runs on the Tiny handler's thread, so info can be called from any thread.
		getHandler().post(new InfoTask(this, alertMessage));
	}

	// 弹出警告，一般是用户不可见的调试信息
	public void warn(String alertMessage) {
	}

	/**
	 * callback must be non-null. The same callback is given to both buttons. For a V8Object,
	 * buttons[0] is the positive label and buttons[1] the negative one.
	 */
	public void confirm(Object param, V8Function callback) {
		String title = "提示";
		String message;
		String ok = "确认";
		String cancal = "取消";
		// The twin is shared by both listeners, which therefore hold the same handle.
		V8Function nativeFunction =  callback.twin();
		if (param instanceof V8Object) {
			V8Object option = ((V8Object) param).twin();
			title = option.getString("title");
			message = option.getString("msg");
			V8Array buttons = option.getArray("buttons");
			// buttons must hold at least two entries; fewer makes get fail.
			ok = buttons.get(0).toString();
			cancal = buttons.get(1).toString();
			buttons.release();
			option.release();
		} else {
			message = param.toString();
		}
		// Unlike alert, cancelable is left at the builder default, so the dialog can close without
		// either listener running.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(ok, new ConfirmOkListener(this,nativeFunction));
		dialog.setNegativeButton(cancal, new ConfirmCancelListener(this,nativeFunction));
		confirmDialog = dialog.create(); 
        confirmDialog.show(); 
	}

	public void close() {
		tiny.close();
	}
	
	public void lockProgress() {
		TinyLog.i(TAG,""+lockDialog);
		// The show and hide work is posted to the handler; without a lock dialog the call is
		// ignored.
		if (lockDialog != null) {
			getHandler().post(new LockProgressTask(this));
		}
	}

	public void unlockProgress() {
		if (lockDialog != null) {
			getHandler().post(new UnlockProgressTask(this));
		}
	}

	public void destory() {
		// Dialogs are only dismissed while a document is loaded, and curDocument is cleared, so a
		// second call does nothing.
		if (curDocument != null) {
			curDocument.destory();
			curDocument = null;
			if (progressDialog != null){
				progressDialog.dismiss();
			}
			if(alertDialog !=null){
				alertDialog.dismiss();
			}
			if(confirmDialog != null){
				confirmDialog.dismiss();
			}
			if (lockDialog != null){
				lockDialog.dismiss();//关闭弹窗
			}
		}
	}

	/**
	 * Load style sheet into document. <br/>
	 * 
	 * @param url
	 *            url of style sheet.
	 * @param element
	 *            the element hold the style sheet.
	 */
	public void loadStyleSheet(URI url, Element element) {
		// Each load method calls start on a new loader per request and returns at once without
		// waiting for the result.
		new StyleSheetLoader(this, element, url).start();
	}

	/**
	 * Load script into document. <br/>
	 * 
	 * @param url
	 *            url of script.
	 * @param element
	 *            the element hold the script.
	 */
	public void loadScript(URI url, ScriptElement element) {
		new ScriptLoader(this, element, url).start();
	}

	/**
	 * Load Image into ImageElement. <br/>
	 * 
	 * @param url
	 *            url of image.
	 * @param element
	 *            the ImageElement hold the Image.
	 */
	public void loadImage(URI url, ImageElement element) {
		new ImageLoader(this, element, url).start();
	}

	/**
	 * Load Backround Image into Element.<br/>
	 * 
	 * @param url
	 *            url of background image.
	 * @param element
	 *            the element hold the Image.
	 */
	public void loadBakcgroundImage(URI url, TmlElement element) {
		new BackgroundImageLoader(this, element, url).start();
	}

	/**
	 * Load Backround 9 Image into Element.<br/>
	 * 
	 * @param url
	 *            url of background image.
	 * @param element
	 *            the element hold the Image.
	 */
	public void loadBakcground9Image(URI url, TmlElement element) {
		new Background9ImageLoader(this, element, url).start();
	}

	/**
	 * Load Backround Image into Element.<br/>
	 * 
	 * @param url
	 *            url of background image.
	 * @param element
	 *            the element hold the Image.
	 */
	public void loadAmBakcground(URI url, TmlElement element) {
		new AmBackgroundImageLoader(this, element, url).start();
	}

	
	
	public void navigate(Element element, URL url, String div) { 
		showProgress();
		// baseURL is set before the request, so later relative opens resolve against the new page
		// even while it is still loading.
		baseURL = url;
		String target = url.toString();
		try {
			// On any failure the original URL string is kept as the target.
			target = getResourceUrl(null, url.toURI()).toURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request(target, netClient);
		
		// Method 0 is the value asynchRequest uses for get; priority 1000 is higher than the 100
		// used for ajax requests.
		request.method = 0;
		request.priority = 1000;
		request.addListener(new NavigateListener(this, url));
		// An interceptor returning true takes over the request, so it is not sent and the progress
		// indicator is hidden.
		if (requestInterceptor != null && requestInterceptor.onNavigate(element, request)) {
			hideProgress();
		} else {
			netClient.sendPacket(request);
		}
	}
	
	
	public void turboCreateNavigate(Element element, URL targetURL, String div) { 
		//直接底层加载
		baseURL = targetURL; 
		// Unlike navigate, the URL is sent as is without the local lookup, and no progress is
		// shown.
		Request request = new Request(targetURL.toString(), netClient);
		request.method = 0;
		request.priority = 1000;
		request.addListener(new TurboNavigateListener(this,targetURL));
		if (requestInterceptor != null && requestInterceptor.onNavigate(element, request)) {
			hideProgress();
		} else {
			netClient.sendPacket(request);
		} 
	}
	
	public void turboCreateNavigate2(Element element, URL targetURL, String div) { 
		//直接底层加载
		baseURL = targetURL; 
		Request request = new Request(targetURL.toString(), netClient);
		request.method = 0;
		request.priority = 1000;
		// Same steps as turboCreateNavigate, differing only in the listener that handles the
		// response.
		request.addListener(new TurboNavigateListener2(this,targetURL));
		if (requestInterceptor != null && requestInterceptor.onNavigate(element, request)) {
			hideProgress();
		} else {
			netClient.sendPacket(request);
		} 
	}

	/**
	 * 
	 * 发起ajax请求
	 * 
	 * @param tmlfile
	 *            发起请求的页面
	 * @param method
	 *            请求类型get或者post
	 * @param url
	 *            请求，url相对当前页发起。
	 * @param headers
	 *            头信息
	 * @param data
	 *            请求参数
	 * @param fileUri
	 *            需发送的文件URI
	 * @param timeout
	 *            超时时间毫秒
	 * @param callback
	 *            请求成功回调
	 * @param fcallback
	 *            请求失败回调
	 * @param eventCallback
	 *            接受progress事件
	 * @param jsonpOptions
	 *            content-type为zip时作为资源更新请求
	 */
	public void asynchRequest(TmlDocument tmlfile, String method, URI url, HashMap headers,
			String data, String fileUri, int timeout, V8Function callback,
			V8Function fcallback, V8Function eventCallback, V8Object jsonpOptions) {
		try {
			// Request URLs are relative to the calling document's base URI, not to baseURL.
			URI baseUrl = tmlfile.getBaseURI();
			
			TinyLog.i(TAG,"asynchRequest:"+method+" "+url+" "+data);
			URI resolvedUrl = baseUrl.resolve(url);
			Request request = new Request(resolvedUrl.toString(), netClient);
			// Any other method string keeps the Request's default method.
			if(method!=null){
				if (method.equals("get"))
					request.method = 0;
				if (method.equals("post"))
					request.method = 1;
			}
			// Empty data is skipped so no empty params are set.
			if (data != null && !data.equals("")) {
				request.setParams(data);
			}
			if (headers != null) {
				request.headers.putAll(headers);
			}
			request.timeout = timeout;
			request.priority = 100;
			
			/**检测是否在更新**/
			if(jsonpOptions != null){
				// A zip content type marks the request as a resource update.
				if(jsonpOptions.contains("content-type") && "zip".equals(jsonpOptions.getString("content-type"))){
					request.isUpdateResource = true;
				}
			}
			
			// An invalid fileUri throws here and ends in the catch below, so nothing is sent.
			if (fileUri != null) {
				request.file = new URI(fileUri);
			}

			request.addListener(new RequestListener(this, url, tmlfile,
					callback, eventCallback, fcallback));
			this.netClient.sendPacket(request); 
		} catch (Exception e) {
			e.printStackTrace();
			// Setup errors, such as a null document or a bad URI, still reach the failure callback
			// through a new listener.
			new RequestListener(this, url, tmlfile, callback, eventCallback, fcallback).onError(e);
		}
	}
	
	/** 系统API **/
 

	public void open(URI uri) {
		try {
			// Resolved against the current page; a missing baseURL or a null result from
			// getResourceUrl throws and is caught below.
			URI url = getResourceUrl(getBaseURL().toURI(), uri);
			if (url.getScheme().toLowerCase().equals("browser")) {
				TinyLog.i(TAG,"url:"+url.getScheme()+" "+url.toString().substring(7));
				Intent intent = new Intent();        
				intent.setAction(Intent.ACTION_VIEW);    
				intent.setData(Uri.parse(url.toString().substring(7+3)));  
				tiny.startActivity(intent);
			} else {
				// Other schemes are loaded in this context through navigate on the handler's
				// thread.
				getHandler().post(new UriNavigateTask(this, url));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void open(URI uri,int lx,int ly,boolean wratio,boolean hratio,String... animation) {
		TinyLog.i(TAG,"open================="+this);
		
		try {
			// The size flags are passed through to TinyPopWindow, where true means the value is in
			// dp.
			URI url = getResourceUrl(getBaseURL().toURI(), uri);
			// context must be an Activity; no popup is posted while it is finishing.
			if(!((Activity) context).isFinishing())
			getHandler().post(new PopWindowTask(this, url,lx,ly,wratio,hratio,animation));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}  

	// 按文件名长度降序排列
	class LengthComparator implements Comparator {
		 	/**
		 	 * Sorts names longest first; if either name is null the pair counts as equal.
		 	 */
		 	public int compareLength(String aName, String bName) {  
		        return (aName ==null || bName==null)?0:bName.length()-aName.length();  
		    }  
			@Override
			public int compare(Object o1, Object o2) {
				return this.compareLength((String)o1, (String)o2);
			}
	}
}
