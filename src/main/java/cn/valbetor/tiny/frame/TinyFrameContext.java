/*
 * Per-frame runtime behind TinyFrame. It loads the page document, scripts, stylesheets and images
 * over its NetClient2, holds the navigator and current document, and drives the lock and progress
 * dialogs. Each resource load starts its own thread. navigate and the background loaders first
 * pass through getResourceUrl, which looks for a copy in the app's external documents assets
 * folder before resolving against a base URI. Dialog, toast and progress work is posted to the
 * TinyFrame handler.
 */
package cn.valbetor.tiny.frame;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;

import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.TinyDialog;
import cn.valbetor.tiny.frame.dom.StyleSheetCallback;
import cn.valbetor.tiny.frame.dom.node.BackgroundCallback;
import cn.valbetor.tiny.frame.dom.node.Document;
import cn.valbetor.tiny.frame.dom.node.ImageCallback;
import cn.valbetor.tiny.frame.dom.node.ScriptCallback;
import cn.valbetor.tiny.frame.net.NetClient2;
import cn.valbetor.tiny.frame.net.NetRequest;
import cn.valbetor.tiny.frame.ui.Navigator;
import cn.valbetor.tiny.frame.ui.RootPanel;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tiny.net.NetClientConfig;
import cn.valbetor.tiny.tml.dom.impl.TmlDocument;
import cn.valbetor.tiny.util.DensityUtil;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

public class TinyFrameContext {
    public static final String TAG="TinyFrameContext";
    RootPanel rootPanel = null;
    Document curDocument = null;
    NetClient2 netClient = null;
    private Navigator navigator=null;
    boolean locking = false;
    ViewGroup rootView;
    public Context context;
    TinyDialog lockDialog;
    TinyDialog progressDialog;
    StateListener2 stateListener;
    private TinyFrame tiny;
    private TinyConfig tinyConfig;
    private URL baseURL;


    /**
     * Static, so every context shares the value that DensityUtil.dip2px gives for 1, recomputed by
     * each constructor.
     */
    public static float ratio=1;
    public TinyFrameContext(ViewGroup rootView,NetClient2 netClient,Context context,TinyFrame tiny){
        this.rootView=rootView;
        this.netClient=netClient;
        this.context=context;
        this.tiny=tiny;
        this.tinyConfig=tiny.getTinyConfig();
        ratio=DensityUtil.dip2px(context,1);
        initDialog();
    }
    final URI getResourceUrl(URI baseURI, URI source) {
        URI uri = source;
        String sdcard=context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/assets/";
        String key=source.toString();
        String name = key.lastIndexOf(".")>-1?key.substring(0,key.lastIndexOf(".")):key;
        String type = key.substring(key.lastIndexOf(".")+1);
        // Only png and jpg names get the suffix inserted before the extension; other files are
        // looked up by their plain name.
        if(type.equals("png")||type.equals("jpg"))
            key= name+ NetClientConfig.resSuffix+"."+type;
        key=key.replace("file:///","");
        if(key.indexOf("/")>-1){
            sdcard=sdcard+ key.substring(0,key.lastIndexOf("/"));
            key=key.substring(key.lastIndexOf("/")+1);
        }
        File file=new File(sdcard, key);

        if (file != null && file.exists()) {
            uri = file.toURI();
        } else {
            if (baseURI != null) {
                try {
                    uri = baseURI.resolve(source);
                } catch (Exception e) {
                    e.printStackTrace();
                    uri = null;
                }
            }
        }
        return uri;
    }
    private void initDialog() {

        // Only the lock dialog is created here, and only when dialogs are enabled and the config
        // is lockable.
        if(!tinyConfig.disableDialog&&tinyConfig!=null&&tinyConfig.lockable){
            if(lockDialog ==null){
                lockDialog = TinyDialog.getInstance(context,"file:///progress.tml");
            }
        }
    }
    /**
     * Sends a script-initiated request resolved against the document's base URI. The method "get"
     * maps to 0 and "post" to 1; any other value keeps the NetRequest default. The request is
     * tagged type 100 and carries style, the script object self and an optional target URI. The
     * success, failure and progress functions are wrapped in an AsyncRequestCallback.
     */
    public void asynchRequest(TmlDocument xdoc,String method,URI lurl,HashMap data,String body,String target,int style,final V8Function success,final V8Function failure,final V8Function progress,V8Object self){
        try{
            URI baseURI=xdoc.getBaseURI();
            TinyLog.i(TAG,"asynchRequest:"+method+" "+lurl+" " +body);
            URI uri=baseURI.resolve(lurl);
            NetRequest request = new NetRequest(uri.toString(),this.netClient);
            if(method!=null){
                if(method.equals("get")){
                    request.method=0;
                }
                if(method.equals("post")){
                    request.method=1;
                }
            }
            // An empty body is treated like a missing one.
            if(body!=null&&!body.equals("")){
                request.setBody(body);
            }
            if(data!=null){
                request.params.putAll(data);
            }
            request.style=style;
            request.requestType=100;

            request.self=self;
            if(target!=null){
                request.target=new URI(target);
            }

            request.setListener(new AsyncRequestCallback(this,lurl,xdoc,success,progress,failure));
            netClient.send(request);
        }catch (Exception e){
            e.printStackTrace();
            // Setup failures, such as a malformed target URI, go to a new AsyncRequestCallback's
            // onError instead of being thrown to the caller.
            new AsyncRequestCallback(this,lurl,xdoc,success,progress,failure).onError(e);
        }
    }

    /**
     * Tears down in order: the current document, then the navigator, then both dialogs, skipping
     * each one that is null.
     */
    public void destory(){
        if(this.curDocument!=null){
            curDocument.destroy();
        }
        if(this.navigator!=null){
            this.navigator.destory();
        }
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        if(lockDialog != null){
            lockDialog.dismiss();
        }

    }
    public URL getBaseURL() {
        return baseURL;
    }

    public Document getCurDocument() {
        return curDocument;
    }

    /**
     * Delegates to the owning TinyFrame, so a handler set through TinyFrame.setHandler is used by
     * later posts.
     */
    public Handler getHandler() {
        return tiny.getHandler();
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public NetClient2 getNetClient() {
        return netClient;
    }

    public RootPanel getRootPanel() {
        return rootPanel;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public StateListener2 getStateListener() {
        return stateListener;
    }

    public TinyFrame getTiny() {
        return tiny;
    }

    public TinyConfig getTinyConfig() {
        return tinyConfig;
    }

    /**
     * Returns at once while progressDialog is null; otherwise the hide is posted to the handler's
     * thread.
     */
    public void hideProgress(){
        if(progressDialog ==null){
            return;
        }

        Handler handler = getHandler();
        handler.post(new HideProgressRunnable(this));

    }

    public void info(String msg) {
        Handler handler = getHandler();
        handler.post(new ToastMessageRunnable(this,msg));
    }



    /**
     * Like the other load methods, this starts a new thread per call and returns immediately; the
     * result reaches the given callback.
     */
    public void loadAmBakcground(final URI url, final BackgroundCallback bc) {
        new ZipImageFetchThread(this,bc,url).start();
    }

    public void loadBakcground9Image(URI url, BackgroundCallback callback) {
        new NinePatchLoader(this,callback,url).start();
    }

    public void loadBakcgroundImage(URI url, BackgroundCallback callback) {
        new BackgroundImageLoader(this,callback,url).start();
    }

    public void loadImage(URI src, ImageCallback ci) {
        new ImageFetchThread(this,ci,src).start();
    }

    public void loadScript(URI url, ScriptCallback sc) {
        new ResourceFetchThread(this,sc,url).start();
    }

    public void loadStyleSheet(URI url, StyleSheetCallback sc) {
        new StyleFetchThread(this,sc,url).start();
    }

    /**
     * locking stays true from this call until unlockProgress, and ShowLockRunnable runs only after
     * TinyConfig.LOCK_DELAY.
     */
    public void lockProgress(){
        TinyLog.i(TAG,"lock:"+ lockDialog);
        if(lockDialog ==null){
            return;
        }
        locking=true;
        final Handler handler = getHandler();
        handler.postDelayed(new ShowLockRunnable(this), TinyConfig.LOCK_DELAY);
    }
    /**
     * Records url as the base URL and prefers a local copy through getResourceUrl with no base
     * URI, keeping the original string if conversion fails. The document is fetched as a GET of
     * type 1000, and DocumentLoadCallback receives the original url.
     */
    public void navigate(final StyleSheetCallback sc,final URL url,String target) {
        this.baseURL =url;
        String localUrl = url.toString();
        try{
            URI uri = getResourceUrl(null, url.toURI());
            localUrl = uri.toURL().toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        NetRequest request = new NetRequest(localUrl,netClient);
        request.method = 0;
        request.requestType = 1000;
        request.setListener(new DocumentLoadCallback(this,url ));
        netClient.send(request);
    }
    public void reload(){
        // Reloads only the navigator's top fragment.
        Fragment fragment= this.navigator.topFragment;
        fragment.reload();
    }
    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    public void setProgressDialog(Dialog dialog) {

    }

    public void setStateListener(StateListener2 stateListener){
        this.stateListener=stateListener;
    }

    public void showProgress(){
        if(progressDialog ==null){
            return;
        }
        Handler handler = getHandler();
        handler.post(new ShowProgressRunnable(this));

    }
    public void unlockProgress(){
        TinyLog.i(TAG,"unlock:"+lockDialog);
        if(lockDialog ==null){
            return;
        }
        // locking is cleared before the hide is posted; unlike the show in lockProgress, the hide
        // is not delayed.
        locking=false;
        final Handler handler = getHandler();
        handler.post(new HideLockRunnable(this));

    }
    public void warn(String msg) {


    }
}
