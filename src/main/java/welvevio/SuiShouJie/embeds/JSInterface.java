/*
 * Exposes methods that scripts running in the V8-backed script engine can call: it reports which
 * listed packages are installed, relaunches or exits the app, opens a fixed external app's
 * launcher screen, and saves images to the gallery or to external storage. Each method reads its
 * "success" and "error" functions off the script object it is given and reports back through
 * tiny.callFunction. The callbacks sit in shared fields, so each call replaces the ones stored by
 * the call before. saveCacheImage decodes base64 and hands the bitmap to saveFileToSdCard, which
 * returns the written path or null.
 */
package welvevio.SuiShouJie.embeds;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import welvevio.SuiShouJie.utils.AppInfoUtils;
import welvevio.SuiShouJie.utils.ImageUtils;

import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSInterface extends ScriptEmbedObject {

    @Override
    public String getClassName() {
        return "JSInterface";
    }

    @Override
    public String init(V8Object v8Object, String... strings) {
        return null;
    }

    private V8Function success;
    /**
     * strData must be JSON with an "info" array of objects holding "pkg" and "id". The result
     * joins, with commas, the ids whose package is installed. Example: entries (a,1), (b,2), (c,3)
     * with a and c installed give "1,3".
     */
    public void install(V8Object object, String strData) {
        success = (V8Function) object.getObject("success");
        JSONArray jsonArray;
        String strResult;
        try {
            strResult = "";
            JSONObject json = new JSONObject(strData);
            jsonArray = json.getJSONArray("info");
        for(int i=0;i < jsonArray.length();i++){
            JSONObject jo = jsonArray.getJSONObject(i);
            String pkg = jo.getString("pkg");
            if(AppInfoUtils.isAppInstalled(tiny.getContext(), pkg)){
                // The first match is added without a leading comma, so the string never starts
                // with one.
                if(strResult.length() == 0){
                    strResult += jo.getString("id");
                }else{
                    strResult += "," + jo.getString("id");
                }
            }
        }
        }catch(Exception e) {
            // A parse error anywhere discards the ids already collected and reports an empty
            // string.
            strResult = "";
            e.printStackTrace();
        }
        // success is called in every case, so "" means either no installed package or bad input.
        tiny.callFunction(success, new Object[]{strResult});
    }


    public void reStart(V8Object object) {

        // Builds the launch intent for this app's own package. FLAG_ACTIVITY_CLEAR_TOP drops the
        // activities above an existing instance instead of stacking a new one on top.
        Intent launchIntent = tiny.getContext().getPackageManager().getLaunchIntentForPackage(tiny.getContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tiny.getContext().startActivity(launchIntent);
    }

    public void exitApp(V8Object object){
        // Ends the whole process with status 0. No script callback runs.
        Log.i(getClassName(),"download zip finish,exitApp============");
        System.exit(0);
    }

    // 打开微信主界面，失败时回调 error
    public void openWechat(V8Object object) {
        // Targets an explicit launcher activity of another package. NEW_TASK lets the start work
        // from a context that is not an Activity.
        Intent i = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        i.setAction("android.intent.action.MAIN");
        i.addCategory("android.intent.category.LAUNCHER");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setComponent(cmp);
            tiny.getContext().startActivity(i);
        } catch (Exception e) {
            // error is read only on failure, and success is never called. startActivity throws
            // when that package or activity is absent.
            error = (V8Function) object.getObject("error");
            tiny.callFunction(error, new Object[]{""});
        }
    }

    private V8Function error;
    /**
     * src is a path inside the app's assets. A missing asset or an image that cannot be decoded
     * leaves bitmap null, which leads to the error callback.
     */
    public void saveQRimage(V8Object object, String src){

        success = (V8Function) object.getObject("success");
        error = (V8Function) object.getObject("error");
        Bitmap bitmap = null;
        AssetManager am = tiny.getContext().getResources().getAssets();
        try {
            InputStream is = am.open(src);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean saved = false;
        if(bitmap != null) {
             // The gallery helper's boolean result alone decides which callback runs.
             saved = ImageUtils.saveImageToGallery(tiny.getContext(), bitmap);
        }
        if(saved){
            tiny.callFunction(success, new Object[]{""});
        }else{
            tiny.callFunction(error, new Object[]{""});
        }

    }

    public void saveCacheImage(V8Object object, String content_base64, String imgName) {

        success = (V8Function) object.getObject("success");
        error = (V8Function) object.getObject("error");
        String imgpath;
        // If decoding yields null, saveFileToSdCard returns null and error is called.
        Bitmap bm = ImageUtils.base64ToBitmap(content_base64);
        imgpath = saveFileToSdCard(bm, imgName);

        if(imgpath != null) {
            tiny.callFunction(success, new Object[]{imgpath});
        }else{
            tiny.callFunction(error, new Object[]{""});
        }
    }

    /**
     * Returns the absolute path written, or null when the bitmap is null, the name is rejected or
     * any step throws.
     */
    public String saveFileToSdCard(Bitmap bm, String imgName) {
        String imgPath = null;
        if(bm == null){
            return imgPath;
        }
        //获取sd卡的目录并创建ssjhead文件夹
        String ssjDir =  Environment.getExternalStorageDirectory().getPath() +"/ssjhead";
        // No separator is inserted, so imgName must begin with one. Example: "/a.jpg" gives
        // ".../ssjhead/a.jpg" and passes the check below, while "a.jpg" gives ".../ssjheada.jpg"
        // and returns null.
        imgPath = ssjDir + imgName;
        try{
            File file =  new File(imgPath);
            String basePath = new File(ssjDir).getCanonicalPath();
            // Comparing canonical paths rejects names that resolve outside ssjhead, such as
            // "/../x.jpg".
            if(!file.getCanonicalPath().startsWith(basePath + File.separator)){
                return null;
            }
            //判断SDcard是否存在
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            // When storage is not mounted, the directory is not created but the write is still
            // tried. An exception from it makes the result null.
            if(sdCardExist){
                File ssjPath = new File(ssjDir);
                if(!ssjPath.exists()) {
                    // mkdir creates only the last level, and its parent is the storage root.
                    ssjPath.mkdir();
                }
                if(!file.exists()){
                    file.createNewFile();
                }
            }
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                // The bitmap is always written as JPEG at quality 100, whatever extension imgName
                // has. Try-with-resources closes the stream even when compress throws.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
        }catch(Exception e){
            imgPath = null;
        }
        return imgPath;
    }



}
