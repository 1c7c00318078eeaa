package welvevio.SuiShouJie;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ViewFlipperActivity extends Activity {

	float density = 1;
	
	//引导图key，根据实际进行相应编辑
	String folder = "img/guide";
	String guideKeyword = "app_guide_";	

	
	// View Flipper控件
	RelativeLayout rootLayout = null;
	ViewFlipper myViewFlipper = null;

	GestureDetector detector = null;
	int pageIndex = 0;
	
	
	// 构造引导画面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("tinyf 2 onCreate!!!!");
		// 设置透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		
		setContentView(R.layout.myflipper);

		// 装载Flipper布局
		rootLayout = (RelativeLayout) findViewById(R.id.mylayout);
		myViewFlipper = (ViewFlipper) findViewById(R.id.myViewFlipper);

		// 手势监听器
		detector = new GestureDetector(this, new GestureListener());
		
		// 计算像素密度
		density = this.getApplicationContext().getResources().getDisplayMetrics().density;

		// init() adds pages to myViewFlipper and sizes the exit button with density, so both
		// must be set before this call.
		init();
		
		// onDown returns false, so the detector does not claim ACTION_DOWN; being long-clickable
		// makes the flipper consume it instead, so later move and up events still arrive and
		// flings are seen.
		myViewFlipper.setLongClickable(true);

		// Flipper组件的触屏事件
		myViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		
	}

	private void init() {
		
		// 搜索所有Guide图片，得到Guide数据
		ArrayList<String> guideList = searchFile(folder, guideKeyword);
		int len = guideList.size();
		
		
		if (len > 0) { // 有图片
			for (int i = 0; i < len; i++) {
				
				// 取得Guide图片
				String imgName = guideList.get(i);
				
				
				// 生成ImageView
				ImageView iv = new ImageView(this);
				
				// 控件自定义样式
				ActionBar.LayoutParams lppage = new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
				iv.setLayoutParams(lppage);
				// bmp is null when the asset cannot be opened; the page then shows only the
				// background colour.
				Bitmap bmp = getImageFromAssetsFile(folder + "/" + imgName);
				// 文件名中"#"后的7个字符为背景色
				int subIndex = imgName.lastIndexOf("#");
				// The file name must hold '#' followed by six hex digits, taken from the last '#'.
				// For example "app_guide_1#1A2B3C.png" gives "#1A2B3C", which fills the space
				// around the cropped image.
				String hex = imgName.substring(subIndex, subIndex + 7);
				
				iv.setImageBitmap(bmp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				iv.setBackgroundColor(Color.parseColor(hex));

				// 最后一页加点击
				if (i == len - 1) {
					RelativeLayout rl = new RelativeLayout(this);
					ActionBar.LayoutParams llpage = new ActionBar.LayoutParams(
							ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
					rl.setLayoutParams(llpage);
					
					// 构造一个透明的按钮
					Button btn = new Button(this);
					// Sizes are dp values scaled by density. With density 2 the button is 360×200 px
					// and sits 100 px above the bottom.
					RelativeLayout.LayoutParams btnStyle = 
							new RelativeLayout.LayoutParams(
									(int)(180 * density), (int)(100 * density));
					btnStyle.addRule(RelativeLayout.CENTER_IN_PARENT);
					btnStyle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					btnStyle.bottomMargin = (int)(50 * density);
					btn.setLayoutParams(btnStyle);
				
					btn.setBackgroundColor(Color.TRANSPARENT);
					btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							closeGuide();
						}
					});
					rl.addView(iv);
					rl.addView(btn);
					myViewFlipper.addView(rl);
				} else {
					myViewFlipper.addView(iv);
				}
			}
		} else { //没有图片，直接进入应用主页
			// With no matching asset the guide is skipped and the main screen opens at once.
			closeGuide();
		}
	}
	
	private void closeGuide() {
		Intent intent = new Intent(ViewFlipperActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing here means Back from MainActivity does not return to the guide.
		ViewFlipperActivity.this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/*
		 *  滑动方向不同，切换上一页和下一页的动画效果也不同，达到用手拖动的感觉。
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// 从右向左的轨迹
			if (e1.getX() - e2.getX() > 50
					&& Math.abs(velocityX) > 200) { // 像素

				// Reached only after at least 50 px of right-to-left travel at over 200 px/s.
				pageIndex++;

				// Animations are set before the switch because they apply to the next showNext or
				// showPrevious.
				myViewFlipper.stopFlipping();
				myViewFlipper.setInAnimation(ViewFlipperActivity.this,
						R.animator.t_in_right);
				myViewFlipper.setOutAnimation(ViewFlipperActivity.this,
						R.animator.t_out_left);

				// Paging stops at the last page; there is no wrap to the first.
				if (myViewFlipper.getDisplayedChild() != myViewFlipper
						.getChildCount() - 1) {
					myViewFlipper.showNext();
				}

				return true;
			}
			// 从左向右的轨迹
			else if (e2.getX() - e1.getX() > 50
					&& Math.abs(velocityX) > 200) {

				pageIndex--;

				// Flinging back on the first page keeps pageIndex at 0.
				if (pageIndex < 0) {
					pageIndex = 0;
				}

				myViewFlipper.stopFlipping();
				myViewFlipper.setInAnimation(ViewFlipperActivity.this,
						R.animator.t_in_left);
				myViewFlipper.setOutAnimation(ViewFlipperActivity.this,
						R.animator.t_out_right);

				if (myViewFlipper.getDisplayedChild() != 0) {
					myViewFlipper.showPrevious();
				}

				return true;
			}
			return false;
		}
	}

	/**
	 * 在Assets目录中搜索文件名包含关键字的文件
	 * 
	 * @param folder
	 * @param keyword
	 * @return
	 */
	private ArrayList<String> searchFile(String folder, String keyword) {

		ArrayList<String> guideList = new ArrayList<String>();

		try {
			// Names are relative to folder. On IOException the list stays empty, which leads
			// straight to the main screen.
			String[] fileArr = ViewFlipperActivity.this.getAssets().list(folder);
			for (String file : fileArr) {
				if (file.contains(keyword)) {
					guideList.add(file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return guideList;
	}
	/**
	 * 动态装配Assets中的图片
	 * 
	 * @param fileName
	 * @return
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}
}
