/*
 * Hosts one Tiny page per screen and tracks each screen in one of three lists held in MainActivity
 * (wallet, account or more), chosen by a substring test on MainActivity.first_page. onCreate sets
 * the TinyConfig statics, registers this screen for messages, loads the "url" extra with "?a=1"
 * appended, and adds the screen to its list. The request interceptor blocks every navigation away
 * from that URL. It updates MainActivity flags, then finishes tracked screens, opens
 * ViewFlipperActivity, or starts a new TinyActivity for the target. Back, from Tiny through onBack
 * or from the device through onBackPressed, pops the top entry of the selected list and finishes
 * this screen.
 */
package welvevio.SuiShouJie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import welvevio.SuiShouJie.utils.HanderBackUtils;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.RequestInterceptor;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.message.Message;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.message.MessageReceiver;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.Element;

import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import java.net.URL;
import java.util.List;

import org.mozilla.javascript.Function;

@SuppressLint("ResourceAsColor")
public class TinyActivity extends Activity implements BackListener,MessageReceiver
{
	/**
	 * Page URL with "?a=1" appended; the interceptor compares every request to it, and removeAty
	 * tests it for the credit material page.
	 */
	private String url;
	/**
	 * Read with getInt, so it is 0 when the extra is absent, as it is for screens started by the
	 * interceptor below.
	 */
	private int id;
	private Tiny tiny;
	private ViewGroup contentLayout;
	private View fragmentView;
	private Context mContext;
	/**
	 * Last intercepted URI; the aB_login and aB_more branches overwrite it with a local page but
	 * start no screen with that value.
	 */
	public String requestURL;
	/**
	 * Static reference that each onCreate sets to the newest screen.
	 */
	public static Object instance = null;
	private MessageManager messageManager = MessageManager.getInstance();
	/**
	 * Same view as contentLayout; its window token is what the soft keyboard is hidden from.
	 */
	private FrameLayout myFrame = null;
	
	@Override 
	public void onCreate(Bundle icicle)
	{
		// progressable, embedListId, keystoreId, clickInterval and requestErrorMsg are static, so
		// they apply to every Tiny in the process; lockable is set only on this instance. All must
		// be set before the Tiny is built below.
		TinyConfig configure = new TinyConfig();
		TinyConfig.progressable = false;
		configure.lockable = false;
		TinyConfig.embedListId = R.raw.embeds; 
		TinyConfig.keystoreId = R.raw.suishoujie;
		TinyConfig.clickInterval = 500L; 		
		TinyConfig.requestErrorMsg = "网络异常，请检查设置";
		PushAgent.getInstance(this).onAppStart();
		
		messageManager.start();//必须在addReceiver()前执行
		messageManager.addReceiver(this);	
		// Static and overwritten by each new screen; it must be set before the interceptor, onBack
		// or onMessage hide the keyboard.
		iManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		instance = this;
		
		try
		{
			super.onCreate(icicle);
			Bundle b = getIntent().getExtras();
			// The interceptor compares request URIs to this exact string, so "?a=1" must stay in
			// step with it. For example, "file:/more.tml" becomes "file:/more.tml?a=1". Without
			// extras, b is null and the exception is caught below, which closes this screen.
			url = b.getString("url") + "?a=1";
			id = b.getInt("id");
			
			System.out.println("tinyf2 onCreate.. url:" + url);
			setContentView(R.layout.fullparent_layout);
			mContext = this;
			
			myFrame = (FrameLayout) this.findViewById(R.id.fragmentContent);
			contentLayout = ((ViewGroup) this.findViewById(R.id.fragmentContent));
			// Renders pages into contentLayout using the configuration prepared above.
			tiny = new Tiny(this,contentLayout,configure);
			tiny.setBackListener(this);
			tiny.setRequestInterceptor(new RequestInterceptor() {
				
				@Override
				public boolean onNavigate(Element element, Request request)
				{
					boolean isIntercept = false;

					// Any URI that differs, even only in its query, is intercepted, so only the
					// screen's own URL ever loads in place.
					if (!request.getURI().toString().equals(url))
					{	
						iManager.hideSoftInputFromWindow(myFrame.getWindowToken(), 0);
						isIntercept = true;
						// Runs before the confirmation check below: when exactly one screen is
						// tracked, it resets changAgain to 0 so that check can fire again.
						setChangeAgain();
						
						System.out.println("tinyf2 url:" + url + " ,request.url" + request.getURI().toString());
						requestURL = request.getURI().toString();
						
						// The flag depends on the requested page, so only the gesture page holds Back.
						if(((requestURL.contains("account_setGesturePwdBack.tml")))){
							MainActivity.gestureBackFlag = 0;//手势密码页面物理返回操作关闭
						}else {
							MainActivity.gestureBackFlag = 1;
						}
						
						// 若上一次点击了“补充实名认证”，现在再打开时，需要将之前存在的界面关闭
						if(requestURL.contains("confirmation_material_2.tml")&&MainActivity.changAgain == 0){
							MainActivity.changAgain = 1;
							// Records the current list size; a later aB_login1 request then keeps
							// exactly that many screens.
							setBackPageCount();
						}
						
						// Matching is by substring, so "aB_more.tml" also matches "more.tml" and
						// clears here before its own branch clears again. A URI such as
						// "file:/more.tml" clears all lists, then falls through to the last branch
						// and opens a new screen.
						if(requestURL.contains("wallet.tml")||requestURL.contains("common_register2.tml")||requestURL.contains("account.tml")||requestURL.contains("more.tml")){
							clearAllAtys();
						}
						
						if (requestURL.contains("aB_login1.tml"))
						{
							System.out.println("tinyf2 !!!!  beforeFinish_lengths:"+MainActivity.walletAtys.size()+","+MainActivity.accountAtys.size()+","+MainActivity.moreAtys.size());
							// Keeps the first back_pageCount screens of the list that first_page
							// selects and finishes the rest; 0 finishes them all.
							finishAtys(MainActivity.back_pageCount); // 在钱包页面登录、同时在账户相关页面登录时
							System.out.println("tinyf2 !!!!  afterFinish_lengths:"+MainActivity.walletAtys.size()+","+MainActivity.accountAtys.size()+","+MainActivity.moreAtys.size());
						}
						else if (requestURL.contains("aB_login2.tml"))
						{
							System.out.println("tinyf2 !!! 拦截到    aB_login2.tml");
							 // Keeps only the bottom screen of the selected list.
							 finishAtys(1); // 在钱包页面登录、同时在账户相关页面登录时
						}
						else if (requestURL.contains("aB_login.tml")){
							System.out.println("tinyf2 element:"+element);
							clearAllAtys();
							requestURL = "file:/account.tml";
						}
						else if (requestURL.contains("aB_more.tml")){
							System.out.println("tinyf2 element:"+element);
							clearAllAtys();
							requestURL = "file:/more.tml";
						}
						else if (requestURL.contains("aB_wallet_login.tml"))
						{
							System.out.println("tinyf2    ！！！！  拦截到   aB_wallet_login");
							// Sends "switch_wallet" to registered receivers, then blocks the
							// calling thread for 200 ms before clearing every list.
							postNotification("switch_wallet", "0");
							try {
								System.out.println("tinyf2 !!!! 休眠等待200ms...");
								Thread.sleep(200);
								System.out.println("tinyf2 !!!! 休眠等待200ms结束...");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							clearAllAtys();
						}
						else if(requestURL.contains("app_guidance.tml"))
						{
							// The guide page opens ViewFlipperActivity instead of a Tiny screen,
							// and this screen stays open.
							Intent mainIntent = new Intent();
							ComponentName cmp = new ComponentName(TinyActivity.this,ViewFlipperActivity.class);
							mainIntent.setComponent(cmp);
							startActivity(mainIntent);
						}
						else{
							// Any other URI opens a new TinyActivity with the raw URI as "url";
							// its onCreate appends "?a=1" and tracks itself. No "id" extra is
							// passed.
							Intent mainIntent = new Intent();
							ComponentName cmp = new ComponentName(TinyActivity.this, TinyActivity.class);
							mainIntent.setComponent(cmp);
							Bundle bundle = new Bundle();
							bundle.putString("url", requestURL);
							mainIntent.putExtras(bundle);
							startActivity(mainIntent);
						}
					}
					return isIntercept;
				}
			}); 
			
			if(url.contains("notice_all.tml") || url.contains("account_mineInfo.tml")){
				tiny.getLocalStorage().saveString("messageId", String.valueOf(id), false);
			}
			// A malformed URL throws here and is caught below, so the screen closes.
			tiny.load(new URL(url));
			// Only runs if load did not throw; a screen whose load throws is closed untracked.
			addActivity(this); //将加载的页面加入到activity栈中	
			System.out.println("tinyf2 !!!!  load_lengths:"+MainActivity.walletAtys.size()+","+MainActivity.accountAtys.size()+","+MainActivity.moreAtys.size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}

	// 将加载的页面加入到activity栈中
	public static void addActivity(Activity aty){
		// Must use the same three-way test as finishAtys, removeAty and setBackPageCount, or a
		// screen lands in a list the others don't read. For example, first_page
		// "common_register2.tml" selects accountAtys.
		if(MainActivity.first_page.contains("wallet.tml")){
			MainActivity.walletAtys.add(aty);
		}
		else if(MainActivity.first_page.contains("account.tml")||MainActivity.first_page.contains("common_register2.tml")){
			MainActivity.accountAtys.add(aty);
		}
		else{
			MainActivity.moreAtys.add(aty);
		}
	}
	
	// 关闭指定数量的activity，点击补充实名认证，返回此次的界面，而其他情况，应全部关闭
	public void finishAtys(int keepCount){
		int length = 0;
		System.out.println("该activity栈中的数量:"+length);
		List<Activity> atys = null;
		// Selects the list with the same first_page test as addActivity.
		if(MainActivity.first_page.contains("wallet.tml")){
			atys = MainActivity.walletAtys;
			length = MainActivity.walletAtys.size();
		}
		else if(MainActivity.first_page.contains("account.tml")||MainActivity.first_page.contains("common_register2.tml")){
			atys = MainActivity.accountAtys;
			length = MainActivity.accountAtys.size();
		}
		else{
			atys = MainActivity.moreAtys;
			length = MainActivity.moreAtys.size();
		}
		
		// Works from the top down so the remaining indices stay valid while removing. For example,
		// size 5 with keepCount 2 finishes indices 4, 3 and 2. A value of 0 clears the list, and
		// a value at or above the size does nothing.
		for(int i=length-1;i>keepCount-1;i--){
			atys.get(i).finish();
			atys.remove(i);
		}
	}
	
	// atys栈中的页面移除
	/*
	 * 当点击物理返回键时需调用此方法
	 * */
	public void removeAty(){
		
		// Only removes the last entry of the selected list, without finishing it; the callers
		// finish this screen themselves. An empty list is left as is.
		int walletCount = MainActivity.walletAtys.size();
		int accountCount = MainActivity.accountAtys.size();
		int moreCount = MainActivity.moreAtys.size();

		if(MainActivity.first_page.contains("wallet.tml")){
			if(walletCount>0){
				MainActivity.walletAtys.remove(walletCount-1);
			}
		}
		else if(MainActivity.first_page.contains("account.tml")||MainActivity.first_page.contains("common_register2.tml")){
			if(accountCount>0){
				MainActivity.accountAtys.remove(accountCount-1);
			}
		}
		else{
			if(moreCount>0){
				MainActivity.moreAtys.remove(moreCount-1);
			}
		}
		
		// 点击“补充实名认证”之后若点击返回按钮，直接返回到主页面。
		if(url.contains("credit_material.tml")){
			goMainActivity();
		}
	}
	
	// 跳转MainActivity
	private void goMainActivity(){
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}
	
	// 点击钱包切换账户时，将之前移除掉所有activity，包括钱包、账户、更多、三个list
	public static void clearAllAtys(){
		int walletCount = MainActivity.walletAtys.size();//要在遍历前取得长度
		int accountCount = MainActivity.accountAtys.size();
		int moreCount = MainActivity.moreAtys.size();
		System.out.println("tinyf2 clearAll_before_length:"+walletCount+" ,"+accountCount+" ,"+moreCount);
		
		if(walletCount>0){
			// Works from the top down so indices stay valid while removing. Any tracked screen is
			// finished, including the caller if it is in a list.
			for(int i=walletCount-1;i>-1;i--){
				MainActivity.walletAtys.get(i).finish();
				MainActivity.walletAtys.remove(i);
			}
		}
		
		if(accountCount>0){
			for(int j=accountCount-1;j>-1;j--){
				MainActivity.accountAtys.get(j).finish();
				MainActivity.accountAtys.remove(j);
			}
		}
	
		if(moreCount>0){
			// Finishes in a for-each, then clears once, because removing inside the loop would
			// throw a ConcurrentModificationException.
			for(Activity aty:MainActivity.moreAtys){
				aty.finish();
			}
			MainActivity.moreAtys.clear();
		}
		
		walletCount = MainActivity.walletAtys.size();
		accountCount = MainActivity.accountAtys.size();
		moreCount = MainActivity.moreAtys.size();
		System.out.println("tinyf2 clearAll_after_length:"+walletCount+" ,"+accountCount+" ,"+moreCount);
	}
		
	/**
	 * Tiny回调处理
	 */	
	public void onBack(String url)
	{
		iManager.hideSoftInputFromWindow(myFrame.getWindowToken(), 0);
		// An empty url means a plain back: untrack and close. Any other value, including null,
		// goes to HanderBackUtils with its list, and this screen is neither untracked nor finished
		// here.
		if (!"".equals(url))
		{
			List<Activity> list = HanderBackUtils.getList();
			HanderBackUtils.handeActivity(list, url);
		}
		else
		{
			removeAty(); // 判断是哪个栈，移除相应的页面
			finish();
		}
		System.out.println("tinyf2 !!!! back_lengths:"+MainActivity.walletAtys.size()+" ,"+MainActivity.accountAtys.size()+" ,"+MainActivity.moreAtys.size());
	}
	
	// 物理返回键
	public void onBackPressed(){
		// 标志位为0时，禁止物理返回键
		if(MainActivity.gestureBackFlag == 1){
			super.onBackPressed();
			finish();
			// removeAty runs after finish and pops the list's top entry, which is this screen only
			// if no later screen was tracked.
			removeAty(); // 判断是哪个栈，移除相应的页面
		}
	}
	
	// 点击“补充实名认证”后，点击返回，应该返回原先的页面
	public void setBackPageCount(){
		// Takes the size of the list that first_page selects, with the same tests as addActivity and
		// finishAtys. For example, first_page "more.tml" with moreAtys 3 gives 3.
		int walletCount = MainActivity.walletAtys.size();
		int accountCount = MainActivity.accountAtys.size();
		int moreCount = MainActivity.moreAtys.size();
		
		if(MainActivity.first_page.contains("wallet.tml")){
			MainActivity.back_pageCount = walletCount;
		}
		else if(MainActivity.first_page.contains("account.tml")||MainActivity.first_page.contains("common_register2.tml")) {
			MainActivity.back_pageCount = accountCount;
		}
		else {
			MainActivity.back_pageCount = moreCount;
		}
	}
	
	// 判断是到了补充实名认证的第一个页面，也就是从第一个页面到了自己本身。
	public void setChangeAgain(){
		int walletCount = MainActivity.walletAtys.size();
		int accountCount = MainActivity.accountAtys.size();
		int moreCount = MainActivity.moreAtys.size();
		
		// Only a total of exactly 1 resets the flag; for example wallet 1, account 0, more 0 gives
		// 0, while any other total leaves changAgain as it is.
		if(walletCount+accountCount+moreCount==1){
			MainActivity.changAgain = 0;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		System.out.println("tinyf2 onResume...");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("tinyf2 onStart...");
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		System.out.println("tinyf2 onRestart...");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		System.out.println("tinyf2 onPause...");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("tinyf2 onStop...");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops message delivery to this screen before its Tiny is released.
		messageManager.removeReceiver(this);
		System.out.println("tinyf2 onDestory...");
		// tiny is still null if onCreate failed before building it.
		if(tiny != null) {
			tiny.destory();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the share API first, then to Tiny, for example for a photo.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
		if(tiny != null) {
			System.out.println("tiny2 拍照返回的数据!!!!! data:"+data);
			tiny.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 通知接口
	 * @param messageName
	 * @param callback
	 */
	public void addNotification(String messageName, Function callback)
	{
		// messageName and callback are only logged; the call just registers this screen as a
		// receiver.
		Log.i("Notification","addNotification:"+messageName+" "+callback);
		messageManager.start();//必须在addReceiver()前执行
		messageManager.addReceiver(this);
	}
	
	public void postNotification(String messageName, Object messageContent)
	{
		Log.i("Notification","postNotification:"+messageName+" "+messageContent);
		messageManager.start();
		// Type 0 with the given name and content; sendMessage hands it to registered receivers,
		// which may include this screen.
		Message msg = new Message();
		msg.messageType = 0;
		msg.messageName = messageName;
		msg.message = messageContent;
		messageManager.sendMessage(msg);
	}
	
	public void deleteNotification()
	{
		messageManager.removeReceiver(this);
	}

	public void onMessage(Message message)
	{
		String notifiName = message.messageName;		
		// toString is called on the content, so a message with null content throws here.
		System.out.println("tinyf2 notifiName:"+notifiName+" ,value:"+message.message.toString());
		// Only "closeSoftInput" has an effect; "loginStateNotice" is matched but does nothing.
		if(notifiName.equals("closeSoftInput"))
		{
			iManager.hideSoftInputFromWindow(myFrame.getWindowToken(), 0);
		}
        if(notifiName.equals("loginStateNotice")){
        }

	}
	
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/**
	 * Shared by all screens and set in onCreate; used to hide the keyboard from myFrame.
	 */
	public static InputMethodManager iManager = null;

	
}
