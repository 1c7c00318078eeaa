/*
 * Draws a notice banner one row high that scrolls vertically through titles given as a JSON array.
 * setParam("data") parses the array and posts initNotice on the handler. initNotice builds a
 * column with one row per item (icon, single-line title, outlined details label) inside a box one
 * row high, then replaces this embed's children with that box. With more than one item it appends
 * a copy of the first row and calls start(), so runnable moves the column up one row every delay
 * ms. Reaching the copy snaps the column back to 0, so the loop looks endless. index follows the
 * row on screen and goes to the script's onClick.
 */
package welvevio.SuiShouJie.embeds;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class NoticeEmbed extends Embed {

	/**
	 * Field initializers run after the Embed constructor, so getContext() is available here.
	 */
	Context cx =getContext();
	float ratio =  TinyContext.ratio;
	/**
	 * Rows span the full screen width in pixels.
	 */
	int boxW =cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	/**
	 * One row is 40 units scaled by ratio; with ratio 3 that is 120 px. Both the visible box and
	 * each scroll step use this height.
	 */
	int boxH =(int)(40*ratio);
	int count=0;
	/**
	 * Row currently shown, from 0 to count-1. It is updated when each scroll animation ends.
	 */
	int index=0;	
	/**
	 * Milliseconds before the first scroll and between later scrolls.
	 */
	private int delay=5000;
	private boolean isRunning=false;
	
	JSONArray ja=null;
	
	
	LinearLayout ll=null;
	/**
	 * The runnable posts itself again before scrolling, so the loop keeps going when scroll throws
	 * or while isRunning is false. Only stop() removes it.
	 */
	private Runnable runnable = new Runnable() {

        public void run() {
        	handler.postDelayed(this, delay);
        	if(isRunning){
        		try{scroll();}catch(Exception e){e.printStackTrace();}
        	}
        }
	};
	private Runnable raLoad = new Runnable() {

        public void run() {
        	try{initNotice();}catch(Exception e){e.printStackTrace();}
        }
	};
	public NoticeEmbed(Context context, TmlElement e) {
		super(context, e);
	}
	
	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
		// If parsing fails, ja and count keep their earlier values and the banner is still rebuilt
		// from them. With no earlier data, count is 0 and an empty box is shown.
		if(key.equals("data")){
			try {
				ja = new JSONArray(value);
				count = ja.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.postDelayed(raLoad, 0);
		}
	}

	
	private void initNotice(){
		
		// The column holds count rows. The parent box is one row high, so one row shows at a time.
		FrameLayout.LayoutParams llStyle =new FrameLayout.LayoutParams(boxW,count*boxH);
		ll =new LinearLayout(cx);
		ll.setLayoutParams(llStyle);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setOrientation(LinearLayout.VERTICAL);
		

		LinearLayout boxll =new LinearLayout(cx);
		boxll.setLayoutParams(new FrameLayout.LayoutParams(boxW,boxH));

		for(int i=0;i<count;i++){
			RelativeLayout item =null;
			try {
				// optString returns "" when an item has no "title".
				item = getNoticeItem(ja.getJSONObject(i).optString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ll.addView(item);
		}
		
        boxll.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
            	// Sends the index of the row on screen when the click happens.
            	element.onEmbedEvent("onClick",new Object[]{index} );
            } 
        }); 
        
		if(count>1){
			// 末尾追加第一条的副本，使循环滚动衔接平滑
			RelativeLayout firstCopy =null;
			try {
				firstCopy = getNoticeItem(ja.getJSONObject(0).optString("title"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// One extra row of height is needed for the copy of the first item.
			ll.setLayoutParams(new FrameLayout.LayoutParams(boxW,(count+1)*boxH));
			ll.addView(firstCopy);
			boxll.addView(ll);
			
	        // Pending scrolls are cancelled before index is reset and the views swapped, so no old
	        // tick moves the new column.
	        stop();
	        // The new list shows its first row, so the index starts again from 0.
	        index=0;
	        this.clearAllView();
	        this.addView(boxll);
	        start();
		}else{
			// With zero or one item nothing scrolls, and the timer stays stopped.
			boxll.addView(ll);
			stop();
			index=0;
			this.clearAllView();
			this.addView(boxll);
		}

	}
	private RelativeLayout  getNoticeItem(String textNotice){
		// Each row is 90% of the box width and is centred in it.
		int nw = (int) (boxW*0.9);
		int nh = boxH;
		
		RelativeLayout.LayoutParams rlStyle =	new RelativeLayout.LayoutParams(nw,nh);
		RelativeLayout.LayoutParams ivStyle =	new RelativeLayout.LayoutParams((int)(16*ratio),(int)(16*ratio));
		RelativeLayout.LayoutParams tvStyle =	new RelativeLayout.LayoutParams((int)(nw*0.7),nh);
		RelativeLayout.LayoutParams btnStyle =	new RelativeLayout.LayoutParams((int)(44*ratio),(int)(14*ratio));
		rlStyle.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivStyle.addRule(RelativeLayout.CENTER_VERTICAL);
		// Text starts after the 16*ratio icon plus a 10*ratio gap. With ratio 3 that is 78 px.
		int leftM=(int) (10*ratio+16*ratio);
		tvStyle.setMargins(leftM, 0, 0, 0);
		btnStyle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnStyle.addRule(RelativeLayout.CENTER_VERTICAL);

        RelativeLayout  rl = new RelativeLayout(cx);
        ImageView       iv = new ImageView(cx);
        String icon_notice="img/aB_wallet/icon_notice@3x.png";
        Bitmap bm =getImageFromAssetsFile(icon_notice);
		iv.setImageBitmap(bm);
		iv.setLayoutParams(ivStyle);

		TextView        tv = new TextView(cx);
		tv.setText(textNotice);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(12);
		tv.setSingleLine();
		tv.setLayoutParams(tvStyle);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		

		TextView btn =new TextView(cx);
		btn.setText("　详情 >");
		btn.setTextColor(Color.WHITE);
		btn.setTextSize(10);
		btn.setLayoutParams(btnStyle);
		GradientDrawable border = new GradientDrawable();
		border.setStroke(2,Color.WHITE); //设置描边
		// Eight values give an x and y radius for each of the four corners.
		border.setCornerRadii(new float[] {5,5,5,5,5,5,5,5});
		btn.setBackground(border);


		rl.addView(iv);
		rl.addView(tv);
		rl.addView(btn);
		rl.setLayoutParams(rlStyle);
	
		return rl;
	}
	

	
	
	/**
	 * Each tick animates from the current offset to one row higher over 500 ms. Example with count
	 * 3 and boxH 120: offsets go -120, -240, -360. The last one shows the copy of item 0, and at
	 * that point index reaches 3 and is reset to 0 with offset 0.
	 */
	private void scroll(){
		//位移动画
		ObjectAnimator animator = ObjectAnimator.ofFloat(ll, "translationY",ll.getTranslationY()-boxH);
		
		//组合动画
		AnimatorSet set = new AnimatorSet();
		set.play(animator);
		
		set.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				index+=1;
				if(index==count){
					// index equals count here, so this always yields 0.
					index=index%count;
					ll.setTranslationY(0);
				}
			}
		});
		set.setDuration(500);
		set.start();

		
 	}

    private void clearAllView(){
	int size = getChildCount();
	for(int i=0;i<size;i++){
		this.removeViewAt(i);
	}
    }
	private Bitmap getImageFromAssetsFile(String fileName)
	{
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try
		{
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return image;

	}
	public  void start(){
		// The isRunning guard stops repeated start() calls from posting the runnable twice.
		if(!isRunning){
			isRunning=true;
			handler.postDelayed(runnable, delay);
		}
	}
	public void stop(){
		isRunning=false;
		handler.removeCallbacks(runnable);
	}
}
