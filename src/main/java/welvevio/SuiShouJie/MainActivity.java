/*
 * Hosts the app's four bottom tabs, each backed by a TinyFragment page, and links them to a
 * message bus. A tap on the icon or the label of a tab runs chooseBtn to recolor the bar, may post
 * a notification, and then calls switchFragment to place that tab's fragment. Named messages from
 * MessageManager arrive in onMessage, which updates login, gesture and camera flags, swaps the
 * credit card and nearby fragments between register and logged-in pages, and starts reverse
 * geocoding. Many flags are static, so other classes share them and they outlive any one instance.
 * When the app comes back from the background, onRestart may open a gesture password page.
 */
package welvevio.SuiShouJie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import welvevio.SuiShouJie.message.utils.SwitchActivityManager;
import welvevio.SuiShouJie.message.utils.TabIndexUtils;
import welvevio.SuiShouJie.message.vo.PushInfo;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.CrashHandler;
import cn.valbetor.tiny.message.MessageManager;
import cn.valbetor.tiny.message.MessageReceiver;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.mozilla.javascript.Function;

@SuppressLint("ResourceAsColor")
public class MainActivity extends Activity implements View.OnClickListener , BackListener, MessageReceiver {

	/**
	 * Timeout preferences, bound in onCreate; saveStartTime and getStartTime use its starttime
	 * key, so neither may run before onCreate.
	 */
	private static SharedPreferences pref;
	/**
	 * Root content frame; switchFragment, createFragment, onBack and the closeSoftInput message
	 * use its window token to hide the soft keyboard.
	 */
	public static FrameLayout myFrame = null;
	private Fragment curFragment;// 当前Fragment
	/**
	 * Set together with curFragment by switchFragment; onBack copies it back into curFragment
	 * after popping.
	 */
	private Fragment curFragment_helper;// 辅助当前Fragment
	/**
	 * Static so the stop and restart pairing survives a new instance: the first onStop sets it and
	 * the next onRestart clears it, which runs timeOutCheck once.
	 */
	private static boolean isLeave = false;

	private Context mContext;
	private PushInfo pushInfo;
	private boolean isPush;
	public static int accountSkip_Flag = 0;
	public static int back_pageCount = 1;// tml页面返回键的 判定依据
	public static int pageCount = 0;// 记录tween动画跳转tml的层级的变量
	public static int changAgain = 0;// 标记是否刷新页面
	public static int gestureBackFlag = 1;// 记录后退按钮
	/**
	 * Double-back-to-exit guard: the first back press on an empty stack sets it, and any message
	 * mHandler handles clears it, including the one exit posts after 2000 ms.
	 */
	private static boolean isExit = false;
	public static int bottomFlag = 0;// 记录判断底部是注册形式还是tml形式
	public static int clearFlag = 0;
	public static int loginFlag = 0;// 退出登录
	private int accountFlag = 0;// 反映tab—积分的两种状态
	/**
	 * Number of the tab whose refresh notification was posted last; a repeat tap on that tab posts
	 * nothing. The more tab never changes it, so wallet, then more, then wallet again posts
	 * getMyPurse only once.
	 */
	private int btn_first_Flag = 0;// 标记是否renroll底部栏的四个按钮
	public int login_flag = 0;// 标记是否是登录状态
	/**
	 * 0 lets timeOutCheck prompt, 1 skips the next prompt and then falls back to 0, and 2 skips
	 * prompts until a phone_camera message sets it to 1.
	 */
	private int camera_flag = 0;// 相机标记——解决相机Activity(又进入到已有了手势密码状态)
	public static int secondFlag = 0;// 第二种页面注册方式标记
	public static int more_login = 0;// 判断是否返回到登录页面的标记

	public static String first_page = "file:///wallet.tml";// tml页面
	public static String second_page = "file:/credit_material.tml";// tml页面

	public ImageButton btn_wallet;// 钱包
	public ImageButton btn_creditcard;// 信用卡
	public ImageButton btn_account;// 积分
	public ImageButton btn_more;// 更多
	public Button tv_wallet;// 钱包
	public Button tv_creditcard;// 信用卡
	public Button tv_account;// 积分
	public Button tv_more;// 更多
	public static InputMethodManager iManager = null;

	/**
	 * Key of the tab last passed to switchFragment; back handling shows it again when one back
	 * stack entry remains.
	 */
	private String mainActiveFragment;
	private TinyFragment mainFragment;// 钱包fragment
	private TinyFragment creditFragment;// 信用卡fragment
	private TinyFragment nearbyFragment;// 积分fragment
	private TinyFragment mineFragment;// 更多fragment
	/**
	 * Maps tab keys main, creditcard, nearby and mine to fragments; loginStateNotice replaces the
	 * creditcard and nearby entries with new instances.
	 */
	private HashMap<String, TinyFragment> fragments = new HashMap<String, TinyFragment>();
	/**
	 * Last value given to chooseBtn (1 to 4); the login handler reads it to show the matching tab
	 * again.
	 */
	private int tabIndex = 0;

	public static List<Activity> walletAtys = new ArrayList<Activity>();
	/**
	 * The login handler checks that this list is empty before it shows a tab again.
	 */
	public static List<Activity> accountAtys = new ArrayList<Activity>();
	public static List<Activity> moreAtys = new ArrayList<Activity>();

	/**
	 * Shared bus, used both to post notifications and to receive them in onMessage.
	 */
	private MessageManager messageManager = MessageManager.getInstance();
	public int gestureFlag = 0;

	/**
	 * Bound to the thread that builds the activity. Every message clears isExit, which is how the
	 * delayed message from exit ends the two-second window; what 1 and 2 select the wallet tab,
	 * and 2, posted for the switch_wallet notification, also shows the main fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), "切换图标", Toast.LENGTH_SHORT)
						.show();
				chooseBtn(1);
			}

			if (msg.what == 2) {
				chooseBtn(1);
				switchFragment("main");
			}
		}
	};

	@SuppressLint("ServiceCast")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		System.out.println("tinyf6 MainActivity onCreate...");
		PushAgent.getInstance(this).onAppStart();

		// Registers this activity so onMessage gets bus notifications until onDestroy removes it.
		messageManager.start();
		messageManager.addReceiver(this);

		// Clears the first-start flag for the current SplashActivity.app_version; commit writes
		// synchronously.
		SharedPreferences sp = getSharedPreferences("startInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SplashActivity.app_version + "isFirstStart", false);
		editor.commit();

		pref = getSharedPreferences("timeoutcheck", Context.MODE_PRIVATE);
		// 获取系统的输入法
		iManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = this;

		SharedPreferences sp_gesture = getSharedPreferences("gesture",
				Context.MODE_PRIVATE);
		// Restores the gesture setting that the setuserLoginGesture message persisted; 0 when it
		// was never saved.
		gestureFlag = sp_gesture.getInt("gesture_flag", 0);
		System.out.println("tinyf_main 手势状态:gestureFlag:" + gestureFlag);

		CrashHandler.getInstance().init(this);

		// This must run after iManager is set, because the switchFragment call it makes hides
		// the soft input through iManager.
		makeTabView();
	}

	private void makeTabView() {
		// The icon and the label of each tab both route to onClick, which treats them alike.
		setContentView(R.layout.activty_main);

		myFrame = (FrameLayout) findViewById(R.id.allContent);

		btn_wallet = (ImageButton) findViewById(R.id.btn_wallet);
		btn_creditcard = (ImageButton) findViewById(R.id.btn_creditcard);
		btn_account = (ImageButton) findViewById(R.id.btn_account);
		btn_more = (ImageButton) findViewById(R.id.btn_more);

		tv_wallet = (Button) findViewById(R.id.tv_wallet);
		tv_creditcard = (Button) findViewById(R.id.tv_creditcard);
		tv_account = (Button) findViewById(R.id.tv_account);
		tv_more = (Button) findViewById(R.id.tv_more);
		btn_wallet.setOnClickListener(this);
		btn_creditcard.setOnClickListener(this);
		btn_account.setOnClickListener(this);
		btn_more.setOnClickListener(this);

		tv_wallet.setOnClickListener(this);
		tv_creditcard.setOnClickListener(this);
		tv_account.setOnClickListener(this);
		tv_more.setOnClickListener(this);

		// tinyf 创建对应的fragment
		mainFragment = new TinyFragment(SplashActivity.BASE_URL
				+ "wallet.tml", this, false);
		creditFragment = new TinyFragment(SplashActivity.BASE_URL
				+ "common_register2.tml", this, false); // 公共登录apply
		nearbyFragment = new TinyFragment(SplashActivity.BASE_URL
				+ "common_register2.tml", this, false);
		mineFragment = new TinyFragment(SplashActivity.BASE_URL + "more.tml", this,
				false);

		System.out.println("baseURL:" + SplashActivity.BASE_URL + "wallet.tml");

		// 添加到fragmentHashMap
		fragments.put("main", mainFragment);
		fragments.put("creditcard", creditFragment);
		fragments.put("nearby", nearbyFragment);
		fragments.put("mine", mineFragment);
		// Highlights the wallet tab to match the default fragment below.
		chooseBtn(1);

		// This runs on the UI thread, so runOnUiThread performs the switch at once instead of
		// queueing it.
		runOnUiThread(new Runnable() {// tinyf 加载默认fragment
			@Override
			public void run() {
				switchFragment("main");
			}
		});
	}

	/**
	 * Handles an intent delivered to the running activity: a push payload goes to
	 * SwitchActivityManager; otherwise a switchTab intent with a non-empty tabName selects a tab
	 * through goTabName.
	 */
	private void goToMessage(Intent intent) {
		this.isPush = intent.getBooleanExtra("isPush", false);
		if (isPush) {
			pushInfo = (PushInfo) intent.getSerializableExtra("pushInfo");
			SwitchActivityManager.handleMessage(mContext, pushInfo);
		} else if (intent.getBooleanExtra("switchTab", false)) {
			String tabName = intent.getStringExtra("tabName");
			if (!TextUtils.isEmpty(tabName)) {
				int index = TabIndexUtils.getIndex(tabName);
				goTabName(tabName, index);
			}
		}
	}

	/**
	 * Indexes 1 and 2 use tabName itself as the fragment key, so it must be main, creditcard,
	 * nearby or mine, or switchFragment catches the failed lookup. Index 2 lights button 3 and
	 * shares its refresh flag, index 3 always shows mine, and any other index is ignored.
	 */
	private void goTabName(String tabName, int index) {
		switch (index) {
		case 1:
			chooseBtn(1);
			if ((btn_first_Flag != 1) && (login_flag == 1)) {
				postNotification(TabIndexUtils.notificationName(1),
						TabIndexUtils.getContent(1));
				btn_first_Flag = 1;
			}
			switchFragment(tabName);
			break;
		case 2:
			chooseBtn(3);
			if ((btn_first_Flag != 3) && (login_flag == 1)) {
				postNotification(TabIndexUtils.notificationName(2),
						TabIndexUtils.getContent(2));
				btn_first_Flag = 3;
			}
			switchFragment(tabName);
			break;
		case 3:
			chooseBtn(4);
			switchFragment("mine");
			break;

		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// The icon and the label of a tab run the same steps: highlight, perhaps post a refresh,
		// then switch. A refresh is posted only when logged in and the tab differs from
		// btn_first_Flag; the more tab posts judgeLogin on every tap.
		switch (v.getId()) {
		case R.id.btn_wallet:

			chooseBtn(1);
			if ((btn_first_Flag != 1) && (login_flag == 1)) {
				postNotification("getMyPurse", "aaa");// tinyf 通知打开“我的钱包”
				btn_first_Flag = 1;
			}
			switchFragment("main");

			break;
		case R.id.btn_creditcard:

			chooseBtn(2);
			if ((btn_first_Flag != 2) && (login_flag == 1)) {
				postNotification("N_refreshCreditCard", "");
				btn_first_Flag = 2;
			}
			switchFragment("creditcard");

			break;
		case R.id.btn_account:

			chooseBtn(3);
			if ((btn_first_Flag != 3) && (login_flag == 1)) {
				postNotification("getMyAccount", "");
				btn_first_Flag = 3;
			}
			switchFragment("nearby");

			break;
		case R.id.btn_more:
			postNotification("judgeLogin", "");
			chooseBtn(4);
			switchFragment("mine");

			break;
		case R.id.tv_wallet:

			chooseBtn(1);
			if (btn_first_Flag != 1 && login_flag == 1) {
				postNotification("getMyPurse", "aaa");// tinyf 通知打开“我的钱包”
				btn_first_Flag = 1;
			}
			switchFragment("main");
			break;
		case R.id.tv_creditcard:

			chooseBtn(2);
			if (btn_first_Flag != 2 && login_flag == 1) {
				postNotification("N_refreshCreditCard", "");
				btn_first_Flag = 2;
			}
			switchFragment("creditcard");
			break;
		case R.id.tv_account:

			chooseBtn(3);
			if (btn_first_Flag != 3 && login_flag == 1) {
				postNotification("getMyAccount", "");
				btn_first_Flag = 3;
			}
			switchFragment("nearby");
			break;
		case R.id.tv_more:

			chooseBtn(4);
			postNotification("judgeLogin", "");
			switchFragment("mine");
			break;
		}

	}

	/**
	 * Shows the fragment for key. It first resets the page counters and hides the keyboard; a
	 * pending more_login forces the wallet highlight once, whatever key is given.
	 */
	public void switchFragment(String key) {
		changAgain = 0;
		pageCount = 0;
		iManager.hideSoftInputFromWindow(myFrame.getWindowToken(), 0);
		if (more_login == 1) {
			more_login = 0;
			chooseBtn(1);
		}
		mainActiveFragment = key;
		// tinyf android 支持包中
		// android.app.Fragment,android.support.v4.app.Fragment使用不同包的Fragment，
		// 不同的fragment manager管理
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		try {
			Fragment fragment = fragments.get(key);
			// replace removes whatever else sits in R.id.content, so only one tab fragment is
			// attached at a time; a fragment already added is only shown.
			if (!fragment.isAdded()) {
				transaction.replace(R.id.content, fragment);
			}
			if (fragment.isHidden()) {
				transaction.show(fragment);
			}
			curFragment = fragment;
			curFragment_helper = fragment;
			// commitAllowingStateLoss does not throw when the activity state has already been
			// saved, for example when a message arrives while the activity is stopped.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every visible tab fragment in one transaction; the fragments stay in the map, and
	 * switchFragment can add them again.
	 */
	public void hideMain() {

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		for (Fragment fragment : fragments.values()) { // 将所有显示的都移除
			if (fragment.isVisible()) {
				transaction.remove(fragment);
			}
		}
		transaction.commit();
	}

	/**
	 * Hides the keyboard, opens url in a new TinyActivity, and counts it in pageCount, which
	 * switchFragment resets.
	 */
	public void createFragment(String url) {

		iManager.hideSoftInputFromWindow(myFrame.getWindowToken(), 0);
		Intent mainIntent = new Intent(this, TinyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
		pageCount++;
	}

	/**
	 * Pops until pageCount entries remain: with 5 entries and pageCount 2 it pops 3, and when
	 * pageCount is at least the count it pops none. The count is read once, before any pop.
	 */
	public void popFragment(int pageCount) {
		int count = getFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < count - pageCount; i++) {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * popBackStack only queues the pop, so the counts checked below are the ones before it runs. A
	 * gestureBackFlag of 0 stops back from popping; an empty stack goes to the double-press exit,
	 * and one entry shows the active tab again.
	 */
	@Override
	public void onBackPressed() {
		if (gestureBackFlag != 0) {
			getFragmentManager().popBackStack();
		}
		if (getFragmentManager().getBackStackEntryCount() <= 0) {
			exit();
		}
		if (getFragmentManager().getBackStackEntryCount() == 1) { // 如果是只剩主页
																	// 刷新界面
			switchFragment(mainActiveFragment);
		}
	}

	@Override
	public void onBack(String tmlId) {
		pageCount--;
		iManager.hideSoftInputFromWindow(myFrame.getWindowToken(), 0);
		// After the second register flow, pops down to one entry in one go. The pops are queued,
		// so the count stays the same during the loop: 4 entries queue 3 pops.
		if (secondFlag == 1) {
			// 如果是从信用卡页面第一次注册方法，一次返回到第一个页面
			secondFlag = 0;
			for (int i = 0; i < getFragmentManager().getBackStackEntryCount() - 1; i++) {
				getFragmentManager().popBackStack();
			}
		} else {
			getFragmentManager().popBackStack();
		}
		// Restores the fragment switchFragment chose last, so forwarded activity results reach it.
		curFragment = curFragment_helper;
		if (getFragmentManager().getBackStackEntryCount() == 1) { // 如果是只剩主页 刷新界面
			switchFragment(mainActiveFragment);
		}
	}

	/**
	 * The first call shows a toast and arms isExit for 2000 ms; a second call inside that window
	 * moves the task to the back without finishing the activity.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// 使程序退到后端
			moveTaskToBack(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将结果转交给当前Fragment
		if (curFragment != null) {
			// Lets the visible TinyFragment page receive the results of activities started from
			// this activity.
			curFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("tinyf6 MainActivity onResume...");
		// Reports resume to MobclickAgent; onPause reports the matching pause.
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("tinyf6 MainActivity onPause...");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("tinyf6 MainActivity onStart...");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the first stop after a return records the time, so repeated stops keep the earliest
		// leave time.
		if (!isLeave) {
			isLeave = true;
			saveStartTime();
		}
		System.out.println("tinyf6 MainActivity onStop...");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("tinyf6 MainActivity onRestart...");
		if (isLeave) {
			isLeave = false;
			timeOutCheck();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the bus so no messages reach a destroyed activity.
		messageManager.removeReceiver(this);
		System.out.println("tinyf6 MainActivity onDestroy...");
	}

	/**
	 * Runs only when gesture login is on and the user is logged in. With camera_flag 0 and
	 * gestureBackFlag 1 it opens the gesture page and sets gestureBackFlag to 0, so back stops
	 * popping until a setGestureBackFlag message restores it. Example: phone_camera sets
	 * camera_flag to 1; the return from the camera resets it to 0 without a prompt, and the next
	 * return prompts.
	 */
	public void timeOutCheck() {// tinyf 检查是否需要手势登录
		if ((gestureFlag == 1) && (login_flag == 1)) {
			if ((camera_flag == 0) && (gestureBackFlag == 1)) {
				createFragment("file:///account_setGesturePwdBack.tml");
				gestureBackFlag = 0;
			} else if (camera_flag == 2) {
				camera_flag = 2;
			} else {
				camera_flag = 0;
			}
		}
	}

	public void saveStartTime() {
		// Stores the current time in milliseconds; commit writes synchronously.
		pref.edit().putLong("starttime", System.currentTimeMillis()).commit();
	}

	public long getStartTime() {
		// Returns 0 when no time has been saved.
		return pref.getLong("starttime", 0);
	}

	/**
	 * For flags 1 to 4, gives one tab its highlighted drawable and green label and turns the other
	 * three gray. Also records flag in tabIndex for the login handler.
	 */
	public void chooseBtn(int flag) {
		tabIndex = flag;
		switch (flag) {
		case 1:
			btn_wallet.setBackgroundResource(R.drawable.ab_pursel);
			tv_wallet.setTextColor(getResources().getColor(R.color.green));
			btn_creditcard.setBackgroundResource(R.drawable.ab_credith);
			tv_creditcard.setTextColor(getResources().getColor(R.color.gray));
			btn_account.setBackgroundResource(R.drawable.ab_personh);
			tv_account.setTextColor(getResources().getColor(R.color.gray));
			btn_more.setBackgroundResource(R.drawable.ab_moreh);
			tv_more.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 2:
			btn_wallet.setBackgroundResource(R.drawable.ab_purseh);
			tv_wallet.setTextColor(getResources().getColor(R.color.gray));
			btn_creditcard.setBackgroundResource(R.drawable.ab_creditl);
			tv_creditcard.setTextColor(getResources().getColor(R.color.green));
			btn_account.setBackgroundResource(R.drawable.ab_personh);
			tv_account.setTextColor(getResources().getColor(R.color.gray));
			btn_more.setBackgroundResource(R.drawable.ab_moreh);
			tv_more.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 3:
			btn_wallet.setBackgroundResource(R.drawable.ab_purseh);
			tv_wallet.setTextColor(getResources().getColor(R.color.gray));
			btn_creditcard.setBackgroundResource(R.drawable.ab_credith);
			tv_creditcard.setTextColor(getResources().getColor(R.color.gray));
			btn_account.setBackgroundResource(R.drawable.ab_personl);
			tv_account.setTextColor(getResources().getColor(R.color.green));
			btn_more.setBackgroundResource(R.drawable.ab_moreh);
			tv_more.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 4:
			btn_wallet.setBackgroundResource(R.drawable.ab_purseh);
			tv_wallet.setTextColor(getResources().getColor(R.color.gray));
			btn_creditcard.setBackgroundResource(R.drawable.ab_credith);
			tv_creditcard.setTextColor(getResources().getColor(R.color.gray));
			btn_account.setBackgroundResource(R.drawable.ab_personh);
			tv_account.setTextColor(getResources().getColor(R.color.gray));
			btn_more.setBackgroundResource(R.drawable.ab_morel);
			tv_more.setTextColor(getResources().getColor(R.color.green));
			break;

		default:
			btn_wallet.setBackgroundResource(R.drawable.ab_pursel);
			tv_wallet.setTextColor(getResources().getColor(R.color.green));
			tv_wallet.setTextColor(getResources().getColor(R.color.gray));
			btn_creditcard.setBackgroundResource(R.drawable.ab_credith);
			btn_account.setBackgroundResource(R.drawable.ab_personh);
			tv_account.setTextColor(getResources().getColor(R.color.gray));
			btn_more.setBackgroundResource(R.drawable.ab_moreh);
			tv_more.setTextColor(getResources().getColor(R.color.gray));
			break;
		}
	}

	/**
	 * Static helper that works from any view: it asks the view's own context for the input method
	 * service and hides the keyboard only while the input method is active.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	// 测试oc于js互调方法
	public void addNotification(String messageName, Function callback) {
		Log.i("Notification", "addNotification:" + messageName + " " + callback);
		messageManager.start();
		messageManager.addReceiver(this);
	}

	/**
	 * Wraps the name and content in a type 0 bus message and sends it, starting the manager first;
	 * every tab refresh and judgeLogin goes through here.
	 */
	public void postNotification(String messageName, Object messageContent) {
		Log.i("Notification", "postNotification:" + messageName + " "
				+ messageContent);
		messageManager.start();
		cn.valbetor.tiny.message.Message message = new cn.valbetor.tiny.message.Message();
		message.messageType = 0;
		message.messageName = messageName;
		message.message = messageContent;
		messageManager.sendMessage(message);
	}

	public void deleteNotification() {
		messageManager.removeReceiver(this);
	}

	@Override
	public void onMessage(cn.valbetor.tiny.message.Message message) {
		String notifiName = message.messageName;
		System.out.println("tinyf1 notifiName:" + notifiName + " ,value:"
				+ message.message.toString());
		if (notifiName.equals("closeSoftInput")) {
			iManager.hideSoftInputFromWindow(myFrame.getWindowToken(), 0);
			return;
		} else if (notifiName.equals("loginStateNotice")) {
			// 1 means logged in: new account and apply page fragments replace the register pages
			// in the map. If accountSkip_Flag was set and no accountAtys are open, the current tab
			// is shown again so the new page appears; for example, tabIndex 3 shows nearby.
			if (message.message.toString().equals("1")) {
				System.out
						.println("tinyf notifiName=loginStateNotice success!!!  value:"
								+ message.message.toString());
				login_flag = 1;
				accountFlag = 1;
				nearbyFragment = new TinyFragment(SplashActivity.BASE_URL
						+ "account.tml", this, false);
				creditFragment = new TinyFragment(SplashActivity.BASE_URL
						+ "creditcard_apply.tml", this, false);
				fragments.put("nearby", nearbyFragment);
				fragments.put("creditcard", creditFragment);
				if (accountSkip_Flag == 1) {
					accountSkip_Flag = 0;
					if (accountAtys.size() == 0) {
						if (tabIndex == 3) {
							switchFragment("nearby");
						} else if (tabIndex == 2) {
							switchFragment("creditcard");
						}
					}
				}
			} else if (message.message.toString().equals("0")) {
				System.out
						.println("tinyf notifiName=loginStateNotice success!!!  value:"
								+ message.message.toString());
				login_flag = 0;
				accountFlag = 0;
				bottomFlag = 0;
				nearbyFragment = new TinyFragment(SplashActivity.BASE_URL
						+ "common_register2.tml", this, false);
				creditFragment = new TinyFragment(SplashActivity.BASE_URL
						+ "common_register2.tml", this, false);
				fragments.put("nearby", nearbyFragment);
				fragments.put("creditcard", creditFragment);
			} else if (message.message.toString().equals("-1")) {
				login_flag = 0;
				System.out
						.println("tinyf notifiName=loginStateNotice success!!!  value:"
								+ message.message.toString());
				accountFlag = 0;
				bottomFlag = 0;
				nearbyFragment = new TinyFragment(SplashActivity.BASE_URL
						+ "common_register2.tml", this, false);
				creditFragment = new TinyFragment(SplashActivity.BASE_URL
						+ "common_register2.tml", this, false);
				fragments.put("nearby", nearbyFragment);
				fragments.put("creditcard", creditFragment);
			}
			return;
		} else if (notifiName.equals("setuserLoginGesture")) {
			// Persisted so that onCreate restores it; a payload that is not an integer makes
			// parseInt throw NumberFormatException.
			gestureFlag = Integer.parseInt(message.message.toString());
			System.out.println("tinyf_main 手势状态 gestureFlag:" + gestureFlag);
			SharedPreferences sp_gesture = getSharedPreferences("gesture",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed_gesture = sp_gesture.edit();
			ed_gesture.putInt("gesture_flag", gestureFlag);
			ed_gesture.commit();
			return;
		} else if (notifiName.equals("setGestureBackFlag")) {
			// onBackPressed and timeOutCheck read this flag; 0 blocks back popping and the gesture
			// prompt.
			gestureBackFlag = Integer.parseInt(message.message.toString());
			return;
		} else if (notifiName.equals("location")) {
			// The payload is latitude then longitude: "30.5,114.3" gives LatLonPoint(30.5, 114.3),
			// and a payload without a comma fails at strs[1].
			String latLng = message.message.toString();
			System.out.println("tinyf_main js传递过来的经纬度信息 latLng:"
					+ latLng);
			String[] strs = latLng.split(",");
			double latitude = Double.parseDouble(strs[0]);
			double longitude = Double.parseDouble(strs[1]);
			LatLonPoint lp = new LatLonPoint(latitude, longitude);
			getAddress(lp);
			return;
		} else if (notifiName.equals("phone_camera")) {
			camera_flag = 1;
			return;
		} else if (notifiName.equals("phone_camera_1")) {
			camera_flag = 2;
			return;
		} else if (notifiName.equals("phone_camera_2")) {
			camera_flag = 1;
			return;
		} else if (notifiName.equals("switch_wallet")) {
			System.out.println("tinyf_main notifiName_switch_wallet:"
					+ message.message.toString());
			// Handed to mHandler so the tab switch runs on the thread that owns the activity.
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		goToMessage(intent);
	}

	/**
	 * Starts an asynchronous reverse geocode of lp within a range of 200, using the AMAP
	 * coordinate type.
	 */
	public void getAddress(LatLonPoint lp) {
		GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
		RegeocodeQuery query = new RegeocodeQuery(lp, 200, // 读取逆地址编码的范围
				GeocodeSearch.AMAP);// 读取逆地址编码的类型
		geocoderSearch.getFromLocationAsyn(query);// 开始异步读取
	}

}
