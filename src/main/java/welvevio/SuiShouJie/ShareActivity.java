/*
 * Performs one share through the Umeng social SDK and reports the outcome to the launching
 * activity. onCreate reads the content, title, URL and platform name from the Intent, configures
 * that platform's handler and content object, then starts the share. The post listener sets result
 * 2 when the status code is 200 and 1 otherwise, then finishes. onActivityResult forwards results
 * to the SDK's SSO handler for the request code. A platform name matching no branch starts no
 * share and never finishes the activity.
 */
package welvevio.SuiShouJie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareActivity extends Activity{

	private String shareContent;
	private String shareTitle;
	private String shareUrl;
	private String platformName;

	/**
	 * Every branch sets its media on this controller and issues the share through it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onStart() {
		super.onStart();
	}

	private Activity getActivity(){
		return this;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// getStringExtra returns null for any absent extra, and those nulls are handed to the
		// content setters unchanged.
		shareContent = intent.getStringExtra("shareContent");
		shareTitle = intent.getStringExtra("shareTitle");
		shareUrl = intent.getStringExtra("shareUrl");
		platformName = intent.getStringExtra("platformName");

		// Assigned before any branch uses it; the field is declared null further down and is only
		// set here.
		snsPostListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				Intent intent = getIntent();
				// Only status 200 counts as success; both outcomes return the launching Intent as
				// result data.
				if(eCode == 200){
					setResult(2,intent);
				}else{
					setResult(1,intent);
				}
				finish();
			}

		};

		// The SDK's own toasts are turned off, leaving the result code as the way the outcome is
		// reported.
		mController.getConfig().closeToast();

		String appID = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";

		// 微信
		if("wxsession".equals(platformName)){
			// 添加微信微信好友支持  
			UMWXHandler wxHandler = new UMWXHandler(getActivity(), appID, appSecret);
			wxHandler.addToSocialSDK();
			wxHandler.showCompressToast(false);

			// 设置微信好友分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			// 设置分享文字
			weixinContent.setShareContent(shareContent);
			// 设置title
			weixinContent.setTitle(shareTitle);
			// 设置点击分享内容的跳转链接
			weixinContent.setTargetUrl(shareUrl);
			mController.setShareMedia(weixinContent);

			mController.getConfig().registerListener(snsPostListener);
			mController.directShare(ShareActivity.this, SHARE_MEDIA.WEIXIN, snsPostListener);
		}
		// 微信 朋友圈
		else if("wxtimeline".equals(platformName)){
			UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appID, appSecret);
			// setToCircle(true) directs this handler to WeChat Moments rather than a chat,
			// matching SHARE_MEDIA.WEIXIN_CIRCLE below.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			wxCircleHandler.showCompressToast(false);

			CircleShareContent circleMedia = new CircleShareContent();
			// 设置分享文字
			circleMedia.setShareContent(shareContent);
			// 设置分享图片
			circleMedia.setShareImage(new UMImage(ShareActivity.this, R.drawable.ic_launcher));
			// 设置点击分享内容的跳转链接
			circleMedia.setTargetUrl(shareUrl);
			mController.setShareMedia(circleMedia);

			mController.getConfig().registerListener(snsPostListener);
			mController.directShare(ShareActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
		}
		// qq
		else if("qq".equals(platformName)){
			// 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
			// 设置分享内容
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(shareContent);
			qqShareContent.setTitle(shareTitle);
			// 设置点击分享内容的跳转链接
			qqShareContent.setTargetUrl(shareUrl);
			// 设置分享图片
			qqShareContent.setShareImage(new UMImage(ShareActivity.this, R.drawable.ic_launcher));
			mController.setShareMedia(qqShareContent);
			mController.directShare(ShareActivity.this, SHARE_MEDIA.QQ, snsPostListener);

		}else if("sina".equals(platformName)){
			// 配置SSO  
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			SinaShareContent sinaShareContent = new SinaShareContent();
			sinaShareContent.setShareContent(shareContent);
			sinaShareContent.setShareImage(new UMImage(ShareActivity.this, R.drawable.ic_launcher));
			mController.setShareMedia(sinaShareContent);
			mController.postShare(ShareActivity.this, SHARE_MEDIA.SINA, snsPostListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private SocializeListeners.SnsPostListener snsPostListener = null;

}
