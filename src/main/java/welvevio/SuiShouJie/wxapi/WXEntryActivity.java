/*
 * Empty subclass placed in the wxapi package so WeChat can return share responses to the app; all
 * behaviour comes from WXCallbackActivity.
 */
package welvevio.SuiShouJie.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
