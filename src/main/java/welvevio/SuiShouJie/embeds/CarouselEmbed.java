package welvevio.SuiShouJie.embeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import welvevio.SuiShouJie.utils.AsynImageLoader;

import cn.valbetor.tiny.TinyContext;
import cn.valbetor.tiny.tml.dom.impl.TmlElement;
import cn.valbetor.tiny.ui.embed.Embed;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片轮播广告Control
 */
@SuppressLint("NewApi")
public class CarouselEmbed extends Embed {

	private Context cx = getContext();

	// 像素密度
	private float ratio = TinyContext.ratio;

	// 轮播数
	private int count = 0; // 广告数
	private int index = 0; // 数据指针
	private int prev = 0; // 上点位置
	private int flipCurrent = 0; // 页面位置
	private int flipCount = 0; // 页面数
	private int delay = 5000; // 间隔时间

	private int raTimewait = 0; // 图片加载（含广播）超时

	// 待机标志
	private boolean isRunning = false;
	private boolean isFlipY = false;

	// 广告异步加载器
	private AsynImageLoader ail = null;

	// 广告信息
	private JSONArray ja = null;
	private ViewPager pager = null;
	private LinearLayout tab = null;

	// 指示点样式
	private ShapeDrawable spOff = null; // 普通状态
	private ShapeDrawable spOn = null; // 激活状态

	// 广告图片容器
	private ArrayList<ImageView> viewContainter = null;

	/**
	 * 构造函数
	 *
	 * @param context
	 * @param element
	 */
	public CarouselEmbed(Context context, TmlElement element) {
		super(context, element);
	}

	/**
	 * 数据绑定
	 */
	@Override
	public void setParam(String name, String value) {

		super.setParam(name, value);

		// 广告信息
		if (name.equals("data")) {

			// 解析数据
			try {
				ja = new JSONArray(value);
				count = ja.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 预加载图片
			loadCarouselImage();

		}
	}

	/**
	 * 广播初始化
	 */
	private void initCarousel() {

		// 取得比例
		String ratioHeight = element.getAttribute("ratioHeight");

		// 静态大小
		int boxW = element.getRenderable().realWidth;
		// ratioHeight is height over width. For example 0.5 with a width of 720 gives 360.
		int boxH = (int) (Float.parseFloat(ratioHeight) * boxW);

		RelativeLayout rl = new RelativeLayout(cx);
		RelativeLayout.LayoutParams rlStyle = new RelativeLayout.LayoutParams(
				boxW, boxH);
		rl.setLayoutParams(rlStyle);

		// 定义轮播
		pager = getCarouselPager();
		// 定义指示点
		tab = getCarouselTab();

		rl.addView(pager);
		if (tab != null) {
			rl.addView(tab);
		}

		// The old timer is stopped before rebuilding so it cannot advance the new pager twice.
		stop();

		clearAllView();

		addView(rl);

		// 广播中的图片数量大于1
		if (count > 1) {
			index = 0;
			prev = 0;
			// Starts at position 1, the first real image after the leading copy.
			flipCurrent = 1;
			pager.setCurrentItem(flipCurrent, false);
			start();
		}
	}

	/**
	 * 轮播图片加载器
	 */
	private void loadCarouselImage() {

		// 初始化异步加载器
		if (ail == null) {
			ail = new AsynImageLoader();
		}

		// 定义计数器
		ail.remain = count;

		// 取得图片地址
		for (int i = 0; i < count; i++) {
			String txtUrl = "";
			try {
				txtUrl = ja.getJSONObject(i).getString("image");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ail.preloadImageAsyn(txtUrl);
		}

		// 启动定时器
		raTimewait = 0;
		handler.postDelayed(raLoad, 0);
	}

	/*
	 * 等待图片加载完成后初始化轮播
	 */
	private Runnable raLoad = new Runnable() {

		private int raDelay = 200; // 间隔时间
		private int raTimeout = 30 * 1000; // 最大等待时间

		@Override
		public void run() {

			try {
				// 当所有图片加载完成
				if (ail.remain == 0) {
					handler.removeCallbacks(raLoad);

					// 初始化轮播
					initCarousel();
				} else {
					raTimewait += raDelay;
					// After 30 s (150 polls of 200 ms) polling ends and the carousel is not built.
					if (raTimewait >= raTimeout) {
						handler.removeCallbacks(raLoad);
					} else {
						handler.postDelayed(this, raDelay);
					}
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	};

	/**
	 * 设置轮播
	 * @return
	 */
	public ViewPager getCarouselPager() {

		final ViewPager pg = new ViewPager(cx);

		// 容器
		viewContainter = new ArrayList<ImageView>();

		// 控件自定义样式
		android.widget.FrameLayout.LayoutParams lpStyle = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		pg.setLayoutParams(lpStyle);

		// 通过反射修改系统属性
		ViewPagerScroller viewPagerScroller = new ViewPagerScroller(cx);
		viewPagerScroller.setScrollDuration(800);
		viewPagerScroller.initViewPagerScroll(pg);

		// 将所有图片放入ViewPager容器
		for (int i = 0; i < count; i++) {
			ImageView item = null;
			try {
				item = getCarouselItem(ja.getJSONObject(i).getString("image"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			viewContainter.add(item);
		}

		// 插入首尾图片
		if (count > 1) {
			try {
				ImageView firstCopy = getCarouselItem(ja.getJSONObject(0).getString("image"));
				ImageView lastCopy = getCarouselItem(ja.getJSONObject(count - 1).getString("image"));

				// Looped layout: [copy of last, images 0..count-1, copy of first]. With count 3
				// there are 5 pages, and real image k sits at position k+1.
				viewContainter.add(0, lastCopy);
				viewContainter.add(firstCopy);
				flipCount = count + 2;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		
		// 激活数据绘制
		pg.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return viewContainter.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(viewContainter.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewContainter.get(position));
				return viewContainter.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

		});

		// 监听图片点击事件
		pg.setOnTouchListener(new View.OnTouchListener() {

			// 触屏灵敏度
			float oldX = 0;
			float newX = 0;
			float sensX = 5;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 消除事件传递
				v.getParent().requestDisallowInterceptTouchEvent(!isFlipY);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					oldX = event.getX();
					isFlipY = false;

					break;
				case MotionEvent.ACTION_UP:
					newX = event.getX();

					// Less than 5 px of movement counts as a tap. It reports the data index, not
					// the pager position.
					if (Math.abs(oldX - newX) < sensX) { // 点击
						element.onEmbedEvent("onClick",
								new Object[] { index });
					}

					break;

				default:
					break;
				}
				// Returning false lets ViewPager still handle the swipe.
				return false;
			}
		});
		
		// 监听图片变化事件
		pg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				flipCurrent = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (count > 1) {
					if (state == ViewPager.SCROLL_STATE_IDLE) {
						// When scrolling settles on a copy, the pager jumps without animation to
						// the real page it mirrors: position 0 goes to count, position flipCount-1
						// goes to 1. index is always the data position shown.
						if (flipCurrent == 0) {
							index = count - 1;
							pager.setCurrentItem(count, false);
						} else if (flipCurrent == flipCount - 1) {
							index = 0;
							pager.setCurrentItem(1, false);
						} else {
							index = flipCurrent - 1;
						}
						
						// 更新指示器
						setCurrentTab(index, prev);

						if (!isRunning) {
							isRunning = true;
						}

					} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						// Dragging pauses auto-advance. The timer keeps reposting and resumes once
						// scrolling goes idle again.
						isRunning = false;
					}
				}
			}
		});
		return pg;
	}

	/**
	 * 绑定Item
	 * 
	 * @param textUrl
	 * @return
	 */
	private ImageView getCarouselItem(final String textUrl) {

		// 控件自定义样式
		RelativeLayout.LayoutParams ivStyle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		final ImageView iv = new ImageView(cx);

		// 直接从缓存取得图片
		Bitmap bitmap = AsynImageLoader.caches.get(textUrl);

		iv.setImageBitmap(bitmap);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setLayoutParams(ivStyle);

		return iv;
	}

	/**
	 * 设置指示点
	 * @return
	 */
	private LinearLayout getCarouselTab() {

		LinearLayout tabll = null;

		// 只有一个图片
		if (count <= 1) {
			// With one image or none there are no dots; setCurrentTab is only reached when count >
			// 1.
			return null;
		}

		// 点样式
		int tabW = (int) (8 * ratio);
		float raidus = tabW / 2;
		float[] outerR = new float[] { raidus, raidus, raidus, raidus, raidus,
				raidus, raidus, raidus };

		tabll = new LinearLayout(cx);
		RelativeLayout.LayoutParams llStyle = new RelativeLayout.LayoutParams(
				count * tabW * 2, tabW);
		llStyle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llStyle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llStyle.setMargins(0, 0, (int) (20 * ratio), (int) (10 * ratio));
		tabll.setLayoutParams(llStyle);
		tabll.setOrientation(LinearLayout.HORIZONTAL);

		// Off状态
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		spOff = new ShapeDrawable(rr);
		spOff.getPaint().setColor(Color.parseColor("#F1F1F1"));
		spOff.getPaint().setStyle(Paint.Style.FILL);

		// On状态
		spOn = new ShapeDrawable(rr);
		spOn.getPaint().setColor(Color.parseColor("#FF846A"));
		spOn.getPaint().setStyle(Paint.Style.FILL);

		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(cx);
			LinearLayout.LayoutParams tvStyle = new LinearLayout.LayoutParams(
					tabW, tabW);
			tvStyle.setMargins((int) raidus, 0, 0, 0);
			tv.setLayoutParams(tvStyle);

			if (i == 0) {
				tv.setBackground(spOn);
			} else {
				tv.setBackground(spOff);
			}
			tabll.addView(tv);
		}

		return tabll;
	}

	/**
	 * 控制指示器的状态
	 * 
	 * @param cur
	 * @param pre
	 */
	private void setCurrentTab(int cur, int pre) {

		// Turning pre off before cur on keeps the dot lit when both are the same.
		tab.getChildAt(pre).setBackground(spOff);
		tab.getChildAt(cur).setBackground(spOn);

		prev = cur;
	}

	/**
	 * 清空所有控件
	 */
	public void clearAllView() {
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			removeViewAt(i);
		}
	}

	/**
	 * 定时器
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			// 重新定时
			handler.postDelayed(this, delay);

			// 待机状态下，进行广播切换
			if (isRunning) {
				try {
					// 广播到下一页
					flipCurrent = (flipCurrent + 1) % flipCount;
					pager.setCurrentItem(flipCurrent, true);
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	};

	/**
	 * 启动广播
	 */
	public void start() {
		// The guard keeps the runnable from being posted twice.
		if (!isRunning) {
			isRunning = true;
			handler.postDelayed(runnable, delay);
		}

	}

	/**
	 * 停止广播
	 */
	public void stop() {
		isRunning = false;
		handler.removeCallbacks(runnable);
	}

	/**
	 * 自定义的ViewPager切换速度的类
	 */
	public class ViewPagerScroller extends Scroller {

		private int mScrollDuration = 500;

		public ViewPagerScroller(Context context) {
			super(context);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public ViewPagerScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		/**
		 * 设置速度速度
		 *
		 * @param duration
		 */
		public void setScrollDuration(int duration) {
			this.mScrollDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The duration passed in is ignored in favour of mScrollDuration.
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mScrollDuration);
		}

		/**
		 * 初始化ViewPager滑动
		 * @param viewPager
		 */
		public void initViewPagerScroll(ViewPager viewPager) {
			try {
				Field mScroller = ViewPager.class
						.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				// This swaps ViewPager's private scroller so every page change takes
				// mScrollDuration (800 ms here). If reflection fails, the default speed stays.
				mScroller.set(viewPager, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
