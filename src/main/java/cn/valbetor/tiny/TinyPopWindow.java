/*
 * A dialog that hosts its own Tiny instance, loading a page from a URL into a full-size
 * FrameLayout. The constructor picks an enter animation, sets up the nested Tiny and starts
 * loading, while show sizes the window in dp or pixels and attaches the content. dismiss clears
 * the owning context's popWindow at once, so a new popup can be opened, and hands the real close
 * to PopWindowDestroyTask, delayed until any flip exit animation ends.
 */
package cn.valbetor.tiny;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.valbetor.tiny.util.DensityUtil;

import java.net.URL;

public class TinyPopWindow extends Dialog {
	
	TinyContext tinyContext;

	Tiny tiny;
	public int width = 200;
	public int height = 100;
	private String animation; 
	private boolean wratio = true,hratio=true;
	public DialogInterface.OnDismissListener onDismissListener = new PopWindowDismissListener(this);

	private static TinyPopWindow instance = null;
	private String url;
	FrameLayout contentView;
 
	
	/**
	 * width and height are dp when wratio or hratio is true, otherwise pixels. Only the first
	 * animation name is used, and unknown names keep the default window animation.
	 */
	public TinyPopWindow(TinyContext tinyContext,String url,int width,int height,boolean wratio,boolean hratio,String... animation) {
		super(tinyContext.context);
		this.tinyContext = tinyContext;
		this.wratio =wratio;
		this.hratio =hratio;
		this.width = width;
		this.height = height;
		this.url = url;

        if (animation.length > 0) {
			this.animation = animation[0];
			// Slide, rotate and shake use window animation styles; flip animations are instead run
			// by show listeners on the content view.
			if ("slideFromBottom".equalsIgnoreCase(this.animation)) {
				getWindow().setWindowAnimations(R.style.SlideFromBottomAnimation);
			} else if ("slideFromTop".equalsIgnoreCase(this.animation)) {
				getWindow().setWindowAnimations(R.style.SlideFromTopAnimation);
			} else if ("slideFromLeft".equalsIgnoreCase(this.animation)) {
				getWindow().setWindowAnimations(R.style.SlideFromLeftAnimation);
			} else if ("slideFromRight".equalsIgnoreCase(this.animation)) {
				getWindow().setWindowAnimations(R.style.SlideFromRightAnimation);
			} else if ("flipHorizontal".equalsIgnoreCase(this.animation)) {
				this.setOnShowListener(new FlipHorizontalShowListener(this, tinyContext));
			} else if ("flipVertical".equalsIgnoreCase(this.animation)) {
				this.setOnShowListener(new FlipVerticalShowListener(this, tinyContext));
			} else if ("rotate".equalsIgnoreCase(this.animation)) {
				getWindow().setWindowAnimations(R.style.RotateAnimation);
			} else if ("popShake".equalsIgnoreCase(this.animation)) {
				getWindow().setWindowAnimations(R.style.PopShakeAnimation);
			}
		}
        // The title feature is requested before any content is set, as Android requires; the
        // content view is only attached in show.
        this.setOnDismissListener(onDismissListener);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
        contentView = new FrameLayout(tinyContext.context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(params);
		
		// The nested Tiny gets its own config with progress and lock turned off and external fonts
		// on.
		TinyConfig config = new TinyConfig();
		config.progressable = false;
		config.lockable = false;
		config.externalFonts = true;
		tiny = new Tiny(tinyContext.context,contentView,config);
		tiny.setStateListener(new StateChangeListener(this,tinyContext));
		// The nested Tiny is told which dialog it lives in.
		tiny.setOwnerDialog(this);
		try {
			// A malformed URL only prints a stack trace, leaving the popup empty.
			tiny.load(new URL(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	@Override
	public void dismiss() {
		// The 400 ms delay only applies to the flip exits, letting their animation play before the
		// window closes.
		long delay = 0;
		if ("flipHorizontal".equalsIgnoreCase(this.animation)) {
			AnimatorSet exitAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(tinyContext.context, R.anim.flip_horizontal_out);
			exitAnimator.setTarget(contentView);
			exitAnimator.start();
			delay = 400;
		} else if ("flipVertical".equalsIgnoreCase(this.animation)) {
			AnimatorSet exitAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(tinyContext.context, R.anim.flip_vertical_out);
			exitAnimator.setTarget(contentView);
			exitAnimator.start();
			delay = 400;
		} 
		
		// Cleared before the delayed close, so PopWindowTask can create a new popup while this one
		// is still animating out.
		this.tinyContext.popWindow = null;
		// A Handler with no Looper argument binds to the calling thread's looper, so dismiss must
		// run on a thread that has one.
		Handler h = new Handler();   
	    h.postDelayed(new PopWindowDestroyTask(this), delay);  
	}
	 
	/**
	 * Closes the dialog directly through Dialog.dismiss, without the exit animation or the delay
	 * above.
	 */
	void dismissNow() {
		super.dismiss();
	}

	@Override
	public void show() { 
		try {
			// Nothing is shown while the owning activity is finishing.
			if (tinyContext == null || tinyContext.context == null|| !((Activity) tinyContext.context).isFinishing()) {
				super.show();
				
				Window dialogWindow = getWindow(); 
				dialogWindow.setBackgroundDrawable(getContext().getResources()
						.getDrawable(android.R.color.transparent));
				WindowManager.LayoutParams param = dialogWindow.getAttributes();
				// Example: width 300 with wratio true on a screen where 1 dp is 3 px gives a 900
				// px wide window.
				if (wratio) {
					param.width = (int) (width * DensityUtil.dip2px(getContext(), 1));
				} else {
					param.width = width;
				}
				if (hratio) {
					param.height = (int) (height * DensityUtil.dip2px(getContext(), 1));
				} else {
					param.height = height;
				}

				dialogWindow.setAttributes(param);
				
				// Back-key cancel follows the static TinyConfig flag, while touches outside never
				// close the popup.
				this.setCancelable(TinyConfig.windowCancelable);
				this.setCanceledOnTouchOutside(false);
				this.setContentView(contentView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
