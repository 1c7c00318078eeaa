/*
 * Hosts a WebView inside the embed that loads the page named by the "url" parameter, with
 * JavaScript on and zoom off. Each accepted "url" parameter builds and adds a new WebView that
 * fills the embed.
 */
package welvevio.SuiShouJie.embeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

@SuppressLint("NewApi")
public class WebviewEmbed extends Embed{
    
    Context cx;
    
    public WebviewEmbed(Context context, TmlElement element) {
        super(context, element);
        cx = this.getContext();
    }

    @Override
    public void setParam(String name, String value) {
        super.setParam(name, value);
        // Loading happens only when params is non-null.
        if (name.equals("url")&&null!=params) {
            initEmbed(value);
        }
    }
    
    private void initEmbed(final String url){
        WebView wv = new WebView(cx);
        WebSettings ws = wv.getSettings(); 
        ws.setSupportZoom(false); //是否支持缩放，默认为true
        ws.setJavaScriptEnabled(true); 
        wv.setWebViewClient(new WebViewClient(){  //链接在当前WebView内打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading marks the URL as handled here, so each clicked link
                // loads in this same view.
                view.loadUrl(url);
                return true;
            }
        });
        //释放子视图事件的抢夺权
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Asks the parent not to intercept so the page can scroll itself. Returning false
                // lets the WebView still process the event.
                getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        FrameLayout.LayoutParams wvStyle = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wv.setLayoutParams(wvStyle);
        wv.setBackgroundColor(Color.TRANSPARENT);
        if (null!=url) {
            wv.loadUrl(url);
        }
        this.addView(wv);
        
    }
}
