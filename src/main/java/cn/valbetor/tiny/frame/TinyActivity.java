/*
 * Hosts a frame page in an activity. onCreate picks a landscape pad layout or a portrait layout,
 * reads the page URL and entry animation from the intent extras, and registers a pre-draw listener
 * on the content view. playEnterAnimation slides that view in from the named side over 300 ms. The
 * back key pops the frame navigator while it holds more than one fragment; otherwise it runs a
 * press-twice exit that finishes every stacked frame activity and kills the process.
 */
package cn.valbetor.tiny.frame;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import cn.valbetor.tiny.BackListener;
import cn.valbetor.tiny.Tiny;
import cn.valbetor.tiny.TinyConfig;
import cn.valbetor.tiny.log.TinyLog;
import cn.valbetor.tinyframe.R;

import java.net.URL;

public  class TinyActivity extends FragmentActivity implements BackListener{
    TinyFrame tinyFrame;
    View contentView;
    /**
     * Static, so one first-press flag is shared by all TinyActivity instances.
     */
    static boolean backPressedOnce = false;
    Handler exitHandler=new ExitHandler(this);
    private String animation;
    String url;
    /**
     * Start offsets come from the measured size, so the view must already be measured. For
     * example, slideFromBottom on an 800-pixel-tall view starts at y=800 and animates to 0. A null
     * or unrecognised animation slides in from the right.
     */
    final void playEnterAnimation(){
        int w=contentView.getMeasuredWidth();
        int h=contentView.getMeasuredHeight();
        DecelerateInterpolator interpolator=new DecelerateInterpolator();
        if("slideFromBottom".equalsIgnoreCase(animation)){
            contentView.setY(h);
            ValueAnimator valueAnimator=ValueAnimator.ofInt(h,0);
            valueAnimator.addUpdateListener(new ActivityYAnimatorListener(this));
            valueAnimator.setTarget(contentView);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();

        }else if("slideFromTop".equalsIgnoreCase(animation)){
            contentView.setY(-h);
            ValueAnimator valueAnimator=ValueAnimator.ofInt(-h,0);
            valueAnimator.addUpdateListener(new ActivityYOffsetListener(this));
            valueAnimator.setTarget(contentView);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();

        }else if("slideFromLeft".equalsIgnoreCase(animation)){
            contentView.setX(-w);
            ValueAnimator valueAnimator=ValueAnimator.ofInt(-w,0);
            valueAnimator.addUpdateListener(new ActivityXAnimatorListener(this));
            valueAnimator.setTarget(contentView);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();
        }
        else{
            contentView.setX(w);
            ValueAnimator valueAnimator=ValueAnimator.ofInt(w,0);
            valueAnimator.addUpdateListener(new SlideRightListener(this));
            valueAnimator.setTarget(contentView);
            valueAnimator.setDuration(300);
            valueAnimator.setInterpolator(interpolator);
            valueAnimator.start();
        }
    }

    // Instance state is not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState){


    }

    private void handleExit(){
        if(!backPressedOnce){
            backPressedOnce=true;
            Toast.makeText(this.getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();

            // Message 0 reaches ExitHandler after 2000 ms; a second press while backPressedOnce is
            // still true takes the exit branch.
            exitHandler.sendEmptyMessageDelayed(0,2000);
        }else{
            // Pops every frame context off the stack and finishes its activity before the process
            // is killed.
            while(Tiny.frameThreadLocal.size()>0){
                ((Activity)Tiny.frameThreadLocal.pop().context).finish();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }
    /**
     * 处理返回键按下
     */
    @Override
    public void onBackPressed(){
        this.overridePendingTransition(0, 0);
        // With more than one fragment, back pops the top one; with no navigator, or one fragment
        // or none, it falls to handleExit. A registered backPressedListener stops the pop by
        // returning true for the top fragment's URL.
        if(tinyFrame.getTinyContext().getNavigator()!=null&&tinyFrame.getTinyContext().getNavigator().getSize()>1){
            if(TinyFrame.backPressedListener!=null){
                URL topURL=tinyFrame.getTinyContext().getNavigator().topFragment.getURL();
                if(!TinyFrame.backPressedListener.onBeforeBackPressed(topURL)){
                    tinyFrame.getTinyContext().getNavigator().pop(null);
                }

            }else{
                tinyFrame.getTinyContext().getNavigator().pop(null);
            }
        }else{
            handleExit();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(tinyFrame!=null){
            tinyFrame.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(TinyConfig.PAD_MODE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.pad_frame);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_main);
        }

        Bundle bundle=this.getIntent().getExtras();
        url=bundle.getString("url");
        // A missing animation extra yields null, which makes playEnterAnimation use the
        // slide-from-right default.
        animation=bundle.getString("animation");
        TinyLog.i("TinyActivity", "url:" + url);
        // The pre-draw listener is registered only when savedInstanceState is null.
        if(savedInstanceState== null){
            // Uses the drawer_layout view if the inflated layout has one, and falls back to
            // container otherwise.
            contentView =findViewById(R.id.drawer_layout);
            if(contentView ==null) {
                contentView = findViewById(R.id.container);
            }
            contentView.getViewTreeObserver().addOnPreDrawListener(new TinyActivityPreDrawListener(this,savedInstanceState));
        }

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(tinyFrame!=null){
            tinyFrame.destory();
        }
    }


    @Override
    public void onBack(String animation) {
        // The result is set before finish so that the caller receives RESULT_OK. The exit
        // transition mirrors the named entry side; for example, slideFromTop leaves with
        // push_bottom_out.
        this.setResult(Activity.RESULT_OK);
        this.finish();
        if("slideFromTop".equalsIgnoreCase(animation)){
            this.overridePendingTransition(0,R.anim.push_bottom_out);
        }else if("slideFromBottom".equalsIgnoreCase(animation)){
            this.overridePendingTransition(0,R.anim.push_up_out);
        }else if("slideFromRight".equalsIgnoreCase(animation)){
            this.overridePendingTransition(0,R.anim.push_left_out);
        }else if("slideFromLeft".equalsIgnoreCase(animation)){
            this.overridePendingTransition(0,R.anim.push_right_out);
        }else {
            this.overridePendingTransition(0, 0);
        }
    }
}
