/*
 * Lets scripts start camera recognition screens through intent actions and get the result back
 * through script callbacks. recognize picks the screen by type: 22 and 1101 open two different
 * camera screens, 2 and 3 ask for ID front and back fields with nMainID, and any other type calls
 * error at once. Each branch first registers a ResultListener on tiny and then calls
 * startActivityForResult. The listener reads the "StringR", "Success" and "Url" extras from the
 * returned Intent and calls success with the text or a JSON string and a url when Success is 2, or
 * error otherwise. Only one listener is active on tiny at a time, because every call replaces it.
 */
package welvevio.SuiShouJie.embeds;

import android.content.Intent;

import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

public class OCR extends ScriptEmbedObject {

    @Override
    public String getClassName() {
        return "OCR";
    }

    @Override
    public String init(V8Object v8Object, String... strings) {
        return null;
    }

    private V8Function success;
    private V8Function error;

    public static final int REQUEST_CODE_TAKE_PHOTO = 100;

    public static final int REQUEST_CODE_OCR = 101;

    /**
     * savePic is passed straight to the camera screen. flag is read only for types 2 and 3, where
     * it must be non-null; "manual" selects the older camera action.
     */
    public void recognize(final V8Object object, final int type, boolean savePic, String flag) {
        // Callbacks are fields, so a later call releases and replaces them before an earlier
        // result arrives.
        if (success != null) success.release();
        if (error != null) error.release();
        success = (V8Function) object.getObject("success");
        error = (V8Function) object.getObject("error");
        if(type == 22){ //银行卡识别
            Intent cameraIntent = new Intent("com.wintone.bankcard.camera.CameraActivity");
            cameraIntent.putExtra("devCode", "YOUR_DEV_CODE");
            cameraIntent.putExtra("savePic", savePic);//是否保存图片
            // The listener is set before the activity starts so the result reaches it. requestCode
            // and resultCode are only logged and do not change the outcome.
            tiny.setResultListener(new ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Object resultData) {
                    System.out.println("-------------------------------" + requestCode);
                    System.out.println("-------------------------------" + resultCode);
                    Intent recIntent = (Intent) resultData;
                    if (recIntent != null) {
                        String stringR = recIntent.getStringExtra("StringR");
                        // A missing "StringR" extra is treated as empty text rather than failing.
                        String results = (stringR != null ? stringR : "").trim();
                        int status = recIntent.getIntExtra("Success",0);
                        String url = "local:///" + recIntent.getStringExtra("Url");
                        System.out.println("-------------------------------" + url);
                        System.out.println("-------------------------------" + results);
                        if(status == 2){
                            tiny.callFunction(OCR.this.success,new Object[]{results,url});
                        }else{
                            tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                        }
                    }else{
                        tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                    }
                }
            });
            tiny.startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PHOTO);

        }else if(type == 1101){ //二维码扫描

            Intent cameraIntent = new Intent("com.wintone.bankcard.camera.ScanCamera");
            cameraIntent.putExtra("devCode", "YOUR_DEV_CODE");
            cameraIntent.putExtra("savePic", savePic);//是否保存图片
            tiny.setResultListener(new ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Object resultData) {
                    Intent recIntent = (Intent) resultData;
                    System.out.println("-------------------------------" + requestCode);
                    System.out.println("-------------------------------" + resultCode);
                    if (recIntent != null) {
                        char[] results = recIntent.getCharArrayExtra("StringR");
                        int status = recIntent.getIntExtra("Success",0);
                        String url = recIntent.getStringExtra("Url");
                        if(status == 2){
                            // When the status is 2 but no text is returned, neither callback is
                            // called.
                            if(results != null){
                                String text = String.valueOf(results).trim();
                                tiny.callFunction(OCR.this.success,new Object[]{text,url});
                            }
                        }else if(status == 1){ //取消识别
                            // Status 1 calls error with an empty message, which script code can
                            // tell apart from the failure message.
                            tiny.callFunction(OCR.this.error,new Object[]{""});
                        }else{
                            tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                        }
                    }else{
                        tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                    }
                }
            });
            // This branch starts with request code 0, while the other camera branches use
            // REQUEST_CODE_TAKE_PHOTO.
            tiny.startActivityForResult(cameraIntent, 0);

        }else if(type == 2){ //身份证正面识别
            String cameraAction = "com.wintone.bankcard.camera.CameraActivityNew";
            // Selects the alternate camera screen when flag is "manual". A null flag would throw
            // here.
            if(flag.equals("manual")){
                cameraAction = "com.wintone.bankcard.camera.CameraActivity";
            }
            Intent cameraIntent = new Intent(cameraAction);
            cameraIntent.putExtra("devCode", "YOUR_DEV_CODE");
            cameraIntent.putExtra("savePic", savePic);//是否保存图片
            cameraIntent.putExtra("nMainID", 2);//身份证正面
            tiny.setResultListener(new ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Object resultData) {
                    System.out.println("-------------------------------" + requestCode);
                    System.out.println("-------------------------------" + resultCode);
                    Intent recIntent = (Intent) resultData;
                    if (recIntent != null) {
                        String stringR = recIntent.getStringExtra("StringR");
                        // The fields arrive split by ';' in the order name, sex, nation, birth,
                        // address and ID number. Example: "a;b;c;d;e;f" becomes
                        // {"name":"a",...,"idNum":"f"}. Extra fields are ignored.
                        String[] results = (stringR != null ? stringR : "").trim().split(";");
                        String resultJson = "{}";
                        // With fewer than six fields, resultJson stays "{}" but is still passed to
                        // success when the status is 2.
                        if(results.length >= 6){
                            resultJson = String.format("{\"name\":\"%s\",\"sex\":\"%s\",\"nation\":\"%s\",\"birth\":\"%s\"," +
                                    "\"address\":\"%s\",\"idNum\":\"%s\"}",results[0],results[1],results[2],results[3],results[4],results[5]);
                        }
                        int status = recIntent.getIntExtra("Success",0);
                        String url = "local:///" + recIntent.getStringExtra("Url");
                        System.out.println("-------------------------------" + url);
                        System.out.println("-------------------------------" + resultJson);
                        if(status == 2){
                            tiny.callFunction(OCR.this.success,new Object[]{resultJson,url});
                        }else{
                            tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                        }
                    }else{
                        tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                    }
                }
            });
            tiny.startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PHOTO);

        }else if(type == 3){ //身份证反面识别
            String cameraAction = "com.wintone.bankcard.camera.CameraActivityNew";
            if(flag.equals("manual")){
                cameraAction = "com.wintone.bankcard.camera.CameraActivity";
            }
            Intent cameraIntent = new Intent(cameraAction);
            cameraIntent.putExtra("devCode", "YOUR_DEV_CODE");
            cameraIntent.putExtra("savePic", savePic);//是否保存图片
            cameraIntent.putExtra("nMainID", 3);//身份证反面
            tiny.setResultListener(new ResultListener() {
                @Override
                public void onResult(int requestCode, int resultCode, Object resultData) {
                    System.out.println("-------------------------------" + requestCode);
                    System.out.println("-------------------------------" + resultCode);
                    Intent recIntent = (Intent) resultData;
                    if (recIntent != null) {
                        String stringR = recIntent.getStringExtra("StringR");
                        String[] results = (stringR != null ? stringR : "").trim().split(";");
                        String resultJson = "{}";
                        // The first two fields become org and exp; "x;y" gives
                        // {"org":"x","exp":"y"}. With fewer than two fields, "{}" is sent.
                        if(results.length >= 2){
                            resultJson = String.format("{\"org\":\"%s\",\"exp\":\"%s\"}",results[0],results[1]);
                        }
                        int status = recIntent.getIntExtra("Success",0);
                        String url = "local:///" + recIntent.getStringExtra("Url");
                        System.out.println("-------------------------------" + url);
                        System.out.println("-------------------------------" + resultJson);
                        if(status == 2){
                            tiny.callFunction(OCR.this.success,new Object[]{resultJson,url});
                        }else{
                            tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                        }
                    }else{
                        tiny.callFunction(OCR.this.error,new Object[]{"识别出错"});
                    }
                }
            });
            tiny.startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PHOTO);

        }else{
            // An unknown type calls the error callback just fetched, and no activity is started.
            tiny.callFunction(error,new Object[]{"识别出错"});
        }
    }

}
