/*
 * A script-callable object, registered as "SnsPlatform", that shares a web link through the Umeng
 * social library. share reads the platform key, title, description and link from a JSON string,
 * keeps the script's success and error functions in fields, and starts the share. The shared
 * listener later calls one of those functions with the platform name.
 */
package welvevio.SuiShouJie.embeds;

import android.app.Activity;

import welvevio.SuiShouJie.R;

import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

public class SnsPlatform extends ScriptEmbedObject{
    
    @Override
    public String getClassName() {
        return "SnsPlatform";
    }

    @Override
    public String init(V8Object v8Object, String... strings) {
        return null;
    }

    /**
     * These are held in fields because the result arrives later through umShareListener; a newer
     * share call replaces them.
     */
    private V8Function success;
    private V8Function error;

    public void share(V8Object object,String strData){
        success = (V8Function) object.getObject("success");
        error = (V8Function) object.getObject("error");
        String shar_name = "";
        String share_title = "";
        String share_content = "";
        String share_link = "";
        // getString throws on a missing key, so parsing stops at the first absent field and any
        // later fields stay empty strings.
        try {
            JSONObject param = new JSONObject(strData);
            shar_name = param.getString("name");
            share_title = param.getString("title");
            share_content = param.getString("content");
            share_link = param.getString("shareUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SHARE_MEDIA share_type = null;
        // An unrecognised key, including the empty default, leaves share_type null, so nothing is
        // shared and neither callback runs.
        switch (shar_name) {
            case "qq":
                share_type = SHARE_MEDIA.QQ;           
                break;
            case "wxsession":
                 share_type = SHARE_MEDIA.WEIXIN;           
                break;
            case "wxtimeline":
                 share_type = SHARE_MEDIA.WEIXIN_CIRCLE;           
                break;
            case "sina": 
                 share_type = SHARE_MEDIA.SINA;           
                break;
            case "sms":
                 share_type = SHARE_MEDIA.SMS;
                  break;
        }
        if (share_type!=null){
            
            // The tiny context must be an Activity, or this cast throws.
            Activity act = (Activity) tiny.getContext();
            UMImage thumb = new UMImage(act,R.drawable.ic_launcher);
            UMWeb web = new UMWeb(share_link);
            web.setTitle(share_title);// 标题
            web.setThumb(thumb);  //缩略图
            web.setDescription(share_content);//描述
            new ShareAction(act).withMedia(web)
                    .setPlatform(share_type)
                    .withText(share_content)
                    .setCallback(umShareListener)
                    .share();
        }
    }
    
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Success receives the platform's name as a string; cancel and error both go to the
            // error function.
            tiny.callFunction(success, new Object[]{String.valueOf(platform)});
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            tiny.callFunction(error, new Object[]{String.valueOf(platform)});
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            tiny.callFunction(error, new Object[]{String.valueOf(platform)});
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };
}
