/*
 * Shows a Tiny page inside MainActivity and turns each navigation on that page into a MainActivity
 * action. onCreateView builds the view and Tiny once, then installs an interceptor that blocks
 * every request whose URI differs from url. For each blocked request it saves first_page and
 * second_page and updates MainActivity's static flags. It then opens LoginActivity, switches
 * MainActivity to its "main" fragment, or asks createFragment to show pageTo. load also sets
 * accountSkip_Flag, and onResume and onPause send paired page start and end events to the
 * analytics agent.
 */
package welvevio.SuiShouJie;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.RequestInterceptor;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.net.Request;
import cn.valbetor.tiny.tml.dom.Element;

import com.umeng.analytics.MobclickAgent;

import java.net.URL;

public class TinyFragment extends Fragment{
	/**
	 * Null when the no-argument constructor is used; the analytics calls in onResume and onPause
	 * then skip.
	 */
	private String url;
	private Tiny tiny;
	private ViewGroup contentLayout;
	private View fragmentView;
	/**
	 * When false, onDestroy leaves the Tiny instance alive; it defaults to true.
	 */
	private boolean destory = true;
	private BackListener backListener;
	public String pageTo; // 下一个要打开的页面地址

	public TinyFragment(){
		
	}
	
	public TinyFragment(String url,BackListener backListener,boolean destory) {
		super();
		this.url = url;
		this.backListener = backListener;
		this.destory = destory;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is built once and cached, so a later call returns it without building another
		// Tiny or reloading.
		if(fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.fullparent_layout, null);
			contentLayout = (ViewGroup)fragmentView.findViewById(R.id.fragmentContent);
			// The same static settings as TinyActivity; being static, they apply to every Tiny
			// instance.
			final TinyConfig config = new TinyConfig();
			TinyConfig.progressable = false;
			config.lockable = false;
			TinyConfig.embedListId = R.raw.embeds;
			TinyConfig.keystoreId = R.raw.suishoujie;		
			TinyConfig.clickInterval = 500L; 	
			TinyConfig.requestErrorMsg = "网络异常，请检查设置";
			tiny = new Tiny(getActivity(),contentLayout, config);
			tiny.setBackListener(backListener);
			tiny.setRequestInterceptor(new RequestInterceptor() {

				public boolean onNavigate(Element element, Request request) {
					boolean isIntercept = false;
					if(!request.getURI().toString().equals(url)) {
						isIntercept = true;
						System.out.println("tinyf_main_request:"+request.getURI().toString());
						pageTo = request.getURI().toString();
						System.out.println("pages:current:"+url+",next:"+request.getURI().toString());
						//新屏上面跳之后，保存第一个页面是哪一个
						if(url.contains("file:///")){
							MainActivity.first_page = url.substring(8);
							MainActivity.second_page = request.getURI().toString().substring(6);
							System.out.println("test:one:"+MainActivity.first_page+",two:"+MainActivity.second_page);
						}
						else if(url.equals("file:/wallet.tml")){
							MainActivity.first_page = url.substring(6);
							MainActivity.second_page = request.getURI().toString().substring(6);
							System.out.println("test:one:"+MainActivity.first_page+",two:"+MainActivity.second_page);
						}
						
						// Logout opens LoginActivity and finishes the host, and nothing else in
						// this handler runs.
						if(request.getURI().toString().endsWith("loginOut")){
							Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
							getActivity().startActivity(mainIntent);
							getActivity().finish();
						}
						else {
							//账户安全进入手势密码设置界面，禁用设置完成之后的物理返回按钮，只拦截此时的物理返回按钮，其他页面正常进行返回事件
							if(url.contains("account_setGesturePwdBack.tml")||request.getURI().toString().contains("account_setGesturePwdBack.tml")){
								MainActivity.gestureBackFlag = 0;//手势密码页面物理返回操作关闭
							}	
							
							if(request.getURI().toString().contains("aB_login2.tml")){
								System.out.println("tinyf_main_request 拦截到  aB_login2 !!!!!!!!!!!!!!");
							}
							
							// 表示从补充实名认证返回至此处，之前该界面不在主列表中。
							if(request.getURI().toString().contains("confirmation_material_2.tml")){
								System.out.println("back_pageCount  request.....");
								if(MainActivity.changAgain == 0){//“0”表示第一次提交
									MainActivity.changAgain = 1;//连续点击两次“补充实名认证”之后，再次点击，若返回摸个页面，应该返回至之前的界面。
									// Copies pageCount only on the first submission, while
									// changAgain is still 0.
									MainActivity.back_pageCount = MainActivity.pageCount;
								}
							}
							
							// Substring tests: the two wallet cases return early without
							// createFragment; every other match redirects pageTo to the first
							// page, for example first_page "more.tml" gives "file:/more.tml".
							if(request.getURI().toString().contains("wallet.tml")||request.getURI().toString().contains("creditcard_apply.tml")||request.getURI().toString().contains("account.tml")||request.getURI().toString().contains("more.tml")
									||request.getURI().toString().contains("aB_login.tml")||request.getURI().toString().contains("aB_wallet_login.tml")){
								if(request.getURI().toString().contains("aB_wallet_login.tml")){
									
									// 标志位，表示钱包登录完成
									MainActivity.more_login = 1;
									((MainActivity) getActivity()).switchFragment("main");
									System.out.println("tinyf_main_handle  !!!!!!!!!!!!  mainFragment");
									
									//登录、切换账户时，删除掉所有打开的页面，包括钱包、账户界面、更多界面三个AtyList
									TinyActivity.clearAllAtys();
									System.out.println("tinyf_main_handle   删除后的activity数量:"+MainActivity.walletAtys.size()+" ,"+MainActivity.accountAtys.size()+" ,"+MainActivity.moreAtys.size());
								
									return true;
								}
								else if(request.getURI().toString().contains("wallet.tml")){
									((MainActivity) getActivity()).switchFragment("main");
									return true;
								}

								// 标志位
								MainActivity.bottomFlag = 1; 
								
								MainActivity.clearFlag = 1; // 标志位，是否需要清除两次页面记录
								
								pageTo = "file:/" + MainActivity.first_page;
							}
							else {
								MainActivity.bottomFlag = 0;
								if(request.getURI().toString().contains("aB_login1.tml")){
									MainActivity.secondFlag = 1; // 拦截aB_login1的标志位
									// For example, second_page "more.tml" gives "file:/more.tml".
									pageTo = "file:/" + MainActivity.second_page;
								}
							}
							

							
							//标志位   common_register.tml，登录成功后更多模块页面需要
							if(request.getURI().toString().contains("common_register.tml")){
								MainActivity.loginFlag = 1;
							}
							
							System.out.println("tinyf_main_request 最终的请求 ======::"+pageTo);
							//新建页面，页面地址就是新网址
							((MainActivity) getActivity()).createFragment(pageTo);
						}
					}
					return isIntercept;
				}
			});
			load(url);
		}
		return fragmentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void load(String url) {
		// Does nothing until onCreateView has built tiny and contentLayout.
		if(tiny != null && contentLayout != null) {
			try {
			tiny.load(new URL(url));
			
			
			// 当账户切换时，判断是否打开的是开户界面
			if(url.contains("common_register2.tml")){
				MainActivity activity = (MainActivity) getActivity();
				activity.accountSkip_Flag = 1; // 1表示跳转到开户界面，0为登录界面
			}
			else {
				MainActivity activity = (MainActivity) getActivity();
				activity.accountSkip_Flag = 0;
			}
			
			System.out.println("tiny_main 最终加载的url:"+url);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("tinyf_main  onDestory销毁Fragment !!!!!!");
		if(tiny != null && destory) {
			tiny.destory();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(tiny != null) {
			tiny.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(url!=null) {
			// The name is url minus both base prefixes, mapped through SplashActivity.pageNames
			// when an entry exists. Names still containing "." are not reported. onPause must compute
			// the same name so start and end pair up.
			String pageName=url.replace(SplashActivity.BASE_URL, "").replace(SplashActivity.BASE_URL2, "");
			if(SplashActivity.pageNames.get(pageName)!=null)pageName=(String) SplashActivity.pageNames.get(pageName);
			Log.i("asd", pageName);
			if(pageName.indexOf(".")<0)MobclickAgent.onPageStart(pageName);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(url!=null) {
			// Must compute the same name as onResume so that each onPageEnd matches its
			// onPageStart.
			String pageName=url.replace(SplashActivity.BASE_URL, "").replace(SplashActivity.BASE_URL2, "");
			if(SplashActivity.pageNames.get(pageName)!=null)pageName=(String) SplashActivity.pageNames.get(pageName);
			if(pageName.indexOf(".")<0)MobclickAgent.onPageEnd(pageName);
		}
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public Tiny getTiny() {
		return tiny;
	}

}
