/*
 * Embeds the frame engine in a host view. The constructor records screen density and checks
 * authorization through Tiny.checkSecret unless Tiny.checkAuth is set. Only when the check passes
 * does it create local storage, a started NetClient2 and a TinyFrameContext bound to the root
 * view. load hands a URL to that context, and the static helpers act on the frame context at the
 * top of Tiny.frameThreadLocal.
 */
package cn.valbetor.tiny.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.LocalStorage;
import cn.valbetor.tiny.ResultListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.frame.net.NetClient2;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;

import java.net.URL;

public final class TinyFrame {
    public static final String TAG = "TinyFrame";
    private final Context context;
    private ViewGroup rootView;
    private LocalStorage localStorage;
    private NetClient2 netClient;
    private BackListener backListener;
    private ResultListener resultListener;
    private TinyConfig tinyConfig;
    TinyFrameContext tinyContext;
    private NetClientConfig config;
    private Handler handler;
    /**
     * Static, so one listener applies to every frame; TinyActivity asks it before popping the
     * navigator on back.
     */
    public static BackPressedListener backPressedListener;
    public TinyFrame(Context context,ViewGroup rootView,TinyConfig tinyConfig){
        TinyConfig.USE_TINY_FRAME =true;
        this.context=context;
        this.rootView=rootView;
        this.tinyConfig=tinyConfig;
        if(this.tinyConfig==null){
            this.tinyConfig=new TinyConfig();
        }
        // Stored in a static on NetClientConfig, so the most recently constructed frame sets the
        // density seen by all clients.
        NetClientConfig.densityDpi=context.getResources().getDisplayMetrics().densityDpi;
        Log.i(TAG,"densityDpi:"+context.getResources().getDisplayMetrics().densityDpi);
        Log.i(TAG,"widthPixels:"+context.getResources().getDisplayMetrics().widthPixels);
        Log.i(TAG,"density:"+context.getResources().getDisplayMetrics().density);
        // Captures the constructing thread's looper; destory and the context's dialog and toast
        // runnables are posted to it unless setHandler replaces it.
        handler=new Handler(Looper.myLooper());
        if(!Tiny.checkAuth) {
            Tiny.pass = Tiny.checkSecret(this.context);
        }
        if(Tiny.pass){
            init();
        }else{
            System.err.println("授权未通过");
        }
    }

    private void init(){
        localStorage=LocalStorage.getInstance(context);
        config = new NetClientConfig();
        // Both branches set up and start the client in the same way and differ only in using the
        // shared NetClient2 or a new one. A keystoreId of -1 leaves the keystore unset.
        if(this.tinyConfig.singleNetClient){
            netClient=NetClient2.getInstance(context, config);
            if(TinyConfig.keystoreId !=-1){
                netClient.setKeystore(TinyConfig.keystoreId);
            }
            netClient.start();
        }else{
            netClient=new NetClient2(context, config);
            if(TinyConfig.keystoreId !=-1){
                netClient.setKeystore(TinyConfig.keystoreId);
            }
            netClient.start();
        }

        // Without a root view no TinyFrameContext is created, so load does nothing and
        // getTinyContext returns null.
        if(rootView!=null){
            try{
                ViewParent viewParent= rootView.getParent();
                // A DrawerLayout parent is locked closed so that its drawer cannot be swiped open
                // over the frame.
                if(viewParent instanceof DrawerLayout){
                   ((DrawerLayout)viewParent).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            tinyContext=new TinyFrameContext(rootView,netClient,context,this);
        }
    }

    /**
     * Runs the script in the top fragment of the most recently pushed frame context and returns
     * its result, or null when the stack is empty.
     */
    public static Object executeScriptToTop(String script){
        if(Tiny.frameThreadLocal.size()>0){
            TinyFrameContext tinyContext= Tiny.frameThreadLocal.peek();
            Fragment fragment= tinyContext.getNavigator().topFragment;
            return fragment.tiny.executeScript(script);
        }

        return null;
    }
    public static String getTopURL(){
        if(Tiny.frameThreadLocal.size()>0) {
            TinyFrameContext tinyContext= Tiny.frameThreadLocal.peek();
            try {
                Fragment fragment = tinyContext.getNavigator().topFragment;
                return fragment.getURL().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    public static Bitmap getScreenShot(){
        Bitmap bitmap = null;
        if(Tiny.frameThreadLocal.size()>0) {
            TinyFrameContext tinyFrameContext = Tiny.frameThreadLocal.peek();
            ViewGroup rootView = tinyFrameContext.getRootView();
            // createBitmap copies the cache so that the returned bitmap survives
            // destroyDrawingCache; the method returns null when no frame exists.
            rootView.setDrawingCacheEnabled(true);
            rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            rootView.buildDrawingCache();
            Bitmap cacheBitmap = rootView.getDrawingCache(true);
            bitmap = Bitmap.createBitmap(cacheBitmap);
            rootView.setDrawingCacheEnabled(false);
            rootView.destroyDrawingCache();
        }
        return bitmap;
    }
    public void back(String animation) {
        if(backListener!=null){
            backListener.onBack(animation);
        }
    }
    public void destory(){
        // Teardown is posted to the frame's handler, so it runs on that looper after any pending
        // messages rather than inside this call.
        TinyFrameDestroyRunnable runnable=new TinyFrameDestroyRunnable(this);
        handler.post(runnable);
    }
    public void didAppear(){
        tinyContext.getNavigator().didAppear();
    }
    public Context getContext() {
        return context;
    }
    public Handler getHandler() {
        return handler;
    }
    public TinyConfig getTinyConfig() {
        return tinyConfig;
    }
    public TinyFrameContext getTinyContext() {
        return tinyContext;
    }

    public View getView() {
        return rootView;
    }

    public void load(URL url) {
        TinyLog.i(TAG,"load:"+url);
        // Loads into the current frame with no stylesheet callback; an unauthorized frame only
        // prints an error.
        if(Tiny.pass) {
            if(rootView!=null) {
                tinyContext.navigate(null, url, "self");
            }
        }else{
            System.err.println("授权未通过");
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        TinyLog.i(TAG,"onActivityResult:"+ requestCode +" "+resultCode+" "+data);
        if(resultListener!=null) {
            resultListener.onResult(requestCode,resultCode,data);
        }
    }
    public void setBackListener(BackListener backListener){
        this.backListener=backListener;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    public void setResultListener(ResultListener resultListener){
        // A null listener is ignored, so this cannot clear an existing listener.
        if(resultListener!=null){
            this.resultListener=resultListener;
        }

    }
    public void setStateListener(StateListener2 stateListener) {
        // Has no effect before the context exists, for example after failed authorization or
        // without a root view.
        if (tinyContext != null) {
            tinyContext.setStateListener(stateListener);
        }
    }
    public void startActivity(Intent intent){
        context.startActivity(intent);
    }
    /**
     * The context must be an Activity; the result returns through the hosting activity's
     * onActivityResult, which TinyActivity forwards here.
     */
    public void startActivityForResult(Intent intent,int requestCode){
        ((Activity)context).startActivityForResult(intent,requestCode);
    }
}
