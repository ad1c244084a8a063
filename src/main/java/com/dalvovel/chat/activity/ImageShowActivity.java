/*
 * Shows a list of images, passed in the intent as "imglist", in a full-screen pager with a
 * position counter and the current image's comment and like counts. Tapping a photo or the top
 * bar, or swiping, slides the top and bottom bars out or back in. When the viewer owns the album,
 * a background task deletes images; each deletion's position in the original list is kept in
 * delIndexs. setData hands the possibly shortened list and those positions back to the caller as
 * the result. The comment screen is opened for a result and reports updated counts back through
 * onActivityResult.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.task.AddLikeAsy;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.ImageUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.ImageViewPager;
import com.dalvovel.chat.widget.photoview.PhotoView;
import com.dalvovel.chat.widget.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.TreeSet;

import org.apache.commons.httpclient.HttpException;

public class ImageShowActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Result code the comment screen must return; onActivityResult ignores any other code.
	 */
	public static final int UPDATE_COMMENT_AND_PRAISE_VALUE = 1;
	/**
	 * Index into imglist of the page on screen; an intent value of -1 hides the counter and is
	 * then treated as 0.
	 */
	private int cur;
	/**
	 * x, y and w are the thumbnail's position and width in pixels, used only for the zoom-in
	 * animation in instantiateItem.
	 */
	private int x;
	private int y;
	private int w;
	private TextView tv_cur, tv_comment,tv_praise;
	private RelativeLayout rlyt_top_bar,rlyt_bottom_bar,rlyt_comment,rlyt_praise;
	private ArrayList<View> views;
	private ImageViewPager pager;
	private BigPhotoAdapter photoAdapter;
	private DownloadImageUtils downloadImageUtils;
	private ImageView del, back,ic_praise,ic_add_praise,ic_del_praise;
	/**
	 * Read from the "userid" extra; clickPraise compares it with the logged-in user's id to choose
	 * between opening the like list and toggling a like.
	 */
	private int lid;
	/**
	 * Holds ",id," markers for deletions in flight. It stays null unless the delete button was
	 * enabled in onCreate, and instantiateItem checks for that null.
	 */
	private String deling;
	private boolean showBottomBar = true;
	/**
	 * Positions in copyImgUrls, not imglist, so they stay valid while imglist shrinks; the TreeSet
	 * keeps them sorted ascending and drops duplicates.
	 */
	private TreeSet<Integer> delIndexs;
	/**
	 * copyImgUrls is a shallow snapshot holding the same item objects, so indexOf on it still
	 * finds an item after that item has moved in imglist.
	 */
	private ArrayList<ImgItem> imglist, copyImgUrls;
	
	private int mScreenWidth;
	private int mScreenHeight;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            lid = this.getIntent().getIntExtra("userid", -1);
                    
              // Screen size in pixels, used as the decode width for local files and to turn the
              // thumbnail position into animation pivot fractions.
              DisplayMetrics metrics = new DisplayMetrics();
              getWindowManager().getDefaultDisplay().getMetrics(metrics);
              mScreenWidth = metrics.widthPixels;
              mScreenHeight = metrics.heightPixels;
        super.onCreate(savedInstanceState);
		downloadImageUtils = new DownloadImageUtils(this);
		Intent intent = getIntent();
		boolean isMe = intent.getBooleanExtra("isMe", false);
		cur = intent.getIntExtra("cur", 0);
		x = intent.getIntExtra("x", 0);
		y = intent.getIntExtra("y", 0);
		w = intent.getIntExtra("w", 0);
		imglist = (ArrayList<ImgItem>) intent.getSerializableExtra("imglist");
		// The intent must carry "imglist"; a null list fails here when the copy is made, before
		// the later null check is reached.
		copyImgUrls = new ArrayList<ImgItem>(imglist);
		setContentView(R.layout.activity_image_show);
		rlyt_top_bar = (RelativeLayout) findViewById(R.id.rlyt_top_bar);
		rlyt_bottom_bar = (RelativeLayout) findViewById(R.id.rlyt_bottom_bar);
		rlyt_comment = (RelativeLayout) findViewById(R.id.rlyt_comment);
		rlyt_praise = (RelativeLayout) findViewById(R.id.rlyt_praise);
		ic_add_praise = (ImageView) findViewById(R.id.ic_add_praise);
		ic_del_praise = (ImageView) findViewById(R.id.ic_del_praise);
		ic_praise =(ImageView) findViewById(R.id.ic_praise);
		del = (ImageView) findViewById(R.id.del);
		back = (ImageView) findViewById(R.id.back);
		tv_cur = (TextView) findViewById(R.id.tv_cur);
		pager = (ImageViewPager) findViewById(R.id.pager);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		
		rlyt_comment.setOnClickListener(this);
		rlyt_praise.setOnClickListener(this);
		rlyt_top_bar.setOnClickListener(this);
		back.setOnClickListener(this);
		

		// Because this branch is tested first, a starting index of -1 never shows the delete
		// button, even for the owner.
		if (cur == -1) {
			tv_cur.setVisibility(View.GONE);
			cur = 0;
		} else if (isMe) {
			del.setVisibility(View.VISIBLE);
			deling = "";
			del.setOnClickListener(this);
		}
		// a single placeholder image (id -1) has no comment/praise bar
		if (imglist != null && imglist.size() == 1
				&& imglist.get(0).getId() == -1) {
			rlyt_bottom_bar.setVisibility(View.GONE);
			showBottomBar = false;
		}
		initPager();
	}

	// 初始化adapter
	private void initPager() {
		// An empty list or an out-of-range index leaves the pager without an adapter. The delete
		// path relies on this after the last image is removed.
		if (imglist.size() > 0 && cur < imglist.size()) {
			tv_cur.setText((cur + 1) + "/" + imglist.size());
			ImgItem imgItem = imglist.get(cur);
			tv_comment.setText(imgItem.getCommentCount()+"");
			tv_praise.setText(imgItem.getLikeCount()+"");
			if(imgItem.isAlreadyLike()){
				ic_praise.setImageResource(R.drawable.list_photo_praise_at);
				
			}else{
				ic_praise.setImageResource(R.drawable.select_photo_praise);
			}
			// One page view per image, in the same order as imglist. Deletions remove the same
			// index from both lists to keep them aligned, and the views are built only on the
			// first call.
			if (views == null) {
				views = new ArrayList<View>();
				for (int i = 0; i < imglist.size(); i++) {
					View v = LayoutInflater.from(this).inflate(
							R.layout.activity_show_big_image, pager, false);
					PhotoView iv = (PhotoView) v.findViewById(R.id.image);
					iv.setOnPhotoTapListener(listener);
					views.add(v);
				}
			}
			// The listener is replaced on every call, so rebuilding after a delete does not stack
			// listeners.
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					cur = position;
					tv_cur.setText((cur + 1) + "/" + imglist.size());
					ImgItem imgItem = imglist.get(cur);
					tv_comment.setText(imgItem.getCommentCount()+"");
					tv_praise.setText(imgItem.getLikeCount()+"");
					if(imgItem.isAlreadyLike()){
						ic_praise.setImageResource(R.drawable.list_photo_praise_at);
						
					}else{
						ic_praise.setImageResource(R.drawable.select_photo_praise);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// && binds tighter than ||, so this reads as (dragging while the bars are
					// shown) or settling. A settle toggles the bars whatever state they are in.
					if (state == ViewPager.SCROLL_STATE_DRAGGING
							&& mShowBar
							|| state == ViewPager.SCROLL_STATE_SETTLING) {
						showBarAnimation();
					}
				}
			});
			photoAdapter = new BigPhotoAdapter(views);
			pager.setAdapter(photoAdapter);
			// Jumps straight to the page without a smooth scroll. After a delete this is the
			// clamped index.
			pager.setCurrentItem(cur, false);
		}
	}

	/**
	 * Shares the activity's views list, so removals there change getCount. After each delete a new
	 * adapter is installed rather than this one being updated.
	 */
	public class BigPhotoAdapter extends PagerAdapter {
		public BigPhotoAdapter() {

		}

		public BigPhotoAdapter(ArrayList<View> views) {
			super();
			this.views = views;
		}

		private ArrayList<View> views;

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The bounds check is needed because a delete can shrink views while the pager still tears
		 * down a page at an old position.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position < views.size()) {
				View v = views.get(position);
				container.removeView(v);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			PhotoView iv = (PhotoView) v.findViewById(R.id.image);
			ProgressBar pbar = (ProgressBar) v.findViewById(R.id.pb_load_local);
			String imgUrl = imglist.get(position).getImgUrl();
			int id = imglist.get(position).getId();
			// Network URLs load asynchronously behind the spinner. Any other value is treated as a
			// file path and decoded at once to screen width.
			if (StringUtils.isNetImage(imgUrl)) {
				pbar.setVisibility(View.VISIBLE);
				downloadImageUtils.loadBigImage(imgUrl, iv, pbar);
			} else {
				pbar.setVisibility(View.GONE);
				iv.setImageBitmap(ImageUtils.getBitmapByFile(new File(imgUrl),
						mScreenWidth, 0));
			}
			// A page rebuilt while its image is being deleted shows the spinner again and keeps
			// the delete button disabled.
			if (deling != null && deling.contains("," + id + ",")) {
				pbar.setVisibility(View.VISIBLE);
				del.setClickable(false);
			} else {
				del.setClickable(true);
			}
			container.addView(v, 0);

			// zoom in from the thumbnail's position and size
            float scaleX = w / ((float) mScreenWidth);
            // Example: on a 1080x1920 screen with x=100, y=400 and w=216, scaleX is 0.2, pX is
            // (100+108)/1080≈0.193 and pY is (400+108)/1920≈0.265. The page starts at 20% size,
            // centred where the thumbnail was.
            float pX = (x + w / 2.0f) / ((float) mScreenWidth);
            float pY = (y + w / 2.0f) / ((float) mScreenHeight);
			// The width ratio is used for both axes, so the thumbnail is taken to be square. The
			// 300 ms zoom runs for every page the pager instantiates, including neighbours.
			ScaleAnimation ss = new ScaleAnimation(scaleX, 1, scaleX, 1, Animation.RELATIVE_TO_SELF, pX, Animation.RELATIVE_TO_SELF, pY);
			ss.setDuration(300);
			v.startAnimation(ss);
			return views.get(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setData();
			break;
		case R.id.rlyt_top_bar:
			// 点击屏幕的动画
			showBarAnimation();
			break;
		case R.id.del:
			// 删除图片
			delImage();
			break;
		case R.id.rlyt_comment:
			// 跳转到评论列表
			goCommentList();
			break;
		case R.id.rlyt_praise:
			// 点赞
			clickPraise();
			break;
		}

	}

	/**
	 * The TreeSet iterates in ascending order and each index is inserted at the front, so {1,4}
	 * becomes [4,1]. In descending order, removing these indices one at a time from the original
	 * list never shifts one still to be removed.
	 */
	private void setData() {
		Intent data = new Intent();
		if (delIndexs != null) {
			ArrayList<Integer> delIndexList = new ArrayList<Integer>();
			for (Integer integer : delIndexs) {
				delIndexList.add(0, integer);
			}
			// The extra is present only if at least one delete was attempted; the returned imglist
			// also carries like and comment updates.
			data.putIntegerArrayListExtra("delIndexs", delIndexList);
		}
		data.putExtra("imglist", imglist);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 删除图片
	 */
	private void delImage() {
		UIHelper.showDialog(this, null,
				"确认删除该图片？", new CommonCallBack() {

					@Override
					public void onCallBack0(int actionCode) {
						// Only actionCode 1 deletes. The index is recorded before the request, and
						// onPostExecute removes it again if the request fails.
						if (actionCode == 1) {
							if (delIndexs == null) {
								delIndexs = new TreeSet<Integer>();
							}
							// Clamps cur so a stale index from an earlier removal still points at
							// an existing image.
							if (cur >= imglist.size()) {
								cur = imglist.size() - 1;
							}
							delIndexs.add(copyImgUrls.indexOf(imglist.get(cur)));
							new DelImageAsy().execute(cur);
						}
					}

					@Override
					public void onCallBack1(int actionCode) {
					}

					@Override
					public void onCallBack2(int actionCode) {
					}
				});
	}

	/**
	 * True while the bars are visible; every showBarAnimation call flips it, so the tap, top-bar
	 * and swipe triggers share one toggle.
	 */
	private  boolean mShowBar = true;

	private PhotoViewAttacher.OnPhotoTapListener listener = new PhotoViewAttacher.OnPhotoTapListener() {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			showBarAnimation();
		}
	};

    /**
     * 顶部底部的滑动动画
     */
	private void showBarAnimation(){
		//隐藏动画
		TranslateAnimation hiddenTopAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
		hiddenTopAnimation.setDuration(500);
		//显示动画
		TranslateAnimation showTopAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		showTopAnimation.setDuration(500);
		//隐藏动画
		TranslateAnimation hiddenBottomAnimation = null;
		TranslateAnimation showBottomAnimation = null;
		// The bottom animations are created only when the bottom bar exists; otherwise they stay
		// null, and the same flag guards their use below.
		if(showBottomBar){
			hiddenBottomAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
			hiddenBottomAnimation.setDuration(500);
			//显示动画
			showBottomAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
			showBottomAnimation.setDuration(500);
		}
		// Visibility is set right after the slide starts, so the bar's final state does not depend
		// on the animation finishing. Each slide moves a bar by its own height in 500 ms.
		if(mShowBar){
			rlyt_top_bar.startAnimation(hiddenTopAnimation);
			rlyt_top_bar.setVisibility(View.GONE);
			if(showBottomBar){
				rlyt_bottom_bar.startAnimation(hiddenBottomAnimation);
				rlyt_bottom_bar.setVisibility(View.GONE);
			}
		}else{
			rlyt_top_bar.startAnimation(showTopAnimation);
			rlyt_top_bar.setVisibility(View.VISIBLE);
			if(showBottomBar){
				rlyt_bottom_bar.startAnimation(showBottomAnimation);
				rlyt_bottom_bar.setVisibility(View.VISIBLE);
			}
		}
		
		
		mShowBar = !mShowBar;
	}
	
	
	//添加点赞动画
	private void addPraiseAnimation(){
		
		//爱心移动的动画
		ic_add_praise.setVisibility(View.VISIBLE);
		// The heart drops by twice its own height over 800 ms and is hidden again when the drop
		// ends.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 2);
		translateAnimation.setDuration(800);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ic_add_praise.setVisibility(View.GONE);
			}
		});
		
		//添加淡入淡出的动画
		AlphaAnimation alphaAnimation_in = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation_in.setDuration(400);
		
		AlphaAnimation alphaAnimation_out = new AlphaAnimation(1f, 0.3f);
		alphaAnimation_out.setDuration(400);
		// The fade-out waits for the 400 ms fade-in, so opacity goes 0.3 → 1 → 0.3 across the 800
		// ms drop.
		alphaAnimation_out.setStartOffset(400);
		
		
		// false lets each child animation keep its own interpolator instead of a shared one.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation_in);
		animationSet.addAnimation(alphaAnimation_out);
		
		ic_add_praise.startAnimation(animationSet);
	}
	
	private AnimationDrawable mDelPraiseAnimation;
	//取消点赞的动画
	private void delPraiseAnimation(){
		ic_del_praise.setVisibility(View.VISIBLE);
		if(mDelPraiseAnimation == null){
			// The image in ic_del_praise must be an AnimationDrawable for this cast. It is fetched
			// once and reused on later calls.
			mDelPraiseAnimation = (AnimationDrawable) ic_del_praise.getDrawable();
		}
		
		mDelPraiseAnimation.start();
		// After 850 ms the frame animation is stopped if still running, and the icon is hidden.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mDelPraiseAnimation.isRunning()){
					mDelPraiseAnimation.stop();
				}
				ic_del_praise.setVisibility(View.GONE);
			}
		}, 850);
	}
	
	/**
	 * 点赞
	 */
	private void clickPraise(){
		ImgItem imgItem = imglist.get(cur);
		// If the album belongs to the logged-in user, the like list for this image opens.
		// Otherwise the animation matching the current like state plays before the task that
		// changes the like on the server.
		if(lid == AppContext.getInstance().getUserId()){
			Intent intent = new Intent(this, HeartbeatListActivity.class);
			intent.putExtra("cid", imgItem.getId());
			startActivity(intent);
		}else{
			if(imgItem.isAlreadyLike()){
				//取消喜欢
				delPraiseAnimation();
			}else{
				//添加喜欢
				addPraiseAnimation();
			}
			// The task receives the views it updates, so the count and icon change without going
			// through this activity.
			new AddLikeAsy(this, imgItem, rlyt_praise, tv_praise,ic_praise).execute(lid);
		}
	}
	
	/**
	 *  跳转到评论列表
	 */
	public void goCommentList(){
		
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.comment_image_translate);
        pager.startAnimation(animation);
        
		Intent intent = new Intent(this, BlumCommentActivity.class);
		int cid = imglist.get(cur).getId();
		intent.putExtra("lid", lid);
		intent.putExtra("imgItem", imglist.get(cur));
		intent.putExtra("cid", cid);
		// Counts are passed as the text currently shown, which onActivityResult may have updated
		// from an earlier visit.
		intent.putExtra("likeCount", tv_praise.getText().toString());
		intent.putExtra("commentCount", tv_comment.getText().toString());
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 从评论页面返回的数据（评论 和 点赞的数量）
	 * 用于更新当前的图片数据显示
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With result code 1, data is read without a null check, so the comment screen must return
		// an intent.
		if(resultCode == UPDATE_COMMENT_AND_PRAISE_VALUE){
			tv_comment.setText(data.getIntExtra("commentCount", 0)+"");
			
			int commentCount = data.getIntExtra("commentCount", 0);
			// likeCount arrives as a string and is parsed for storage; the raw string is shown as
			// is.
			int likeCount = StringUtils.parseInt(data.getStringExtra("likeCount")) ;
			tv_comment.setText(commentCount+"");
			tv_praise.setText(data.getStringExtra("likeCount"));
			boolean isLike = data .getBooleanExtra("isLike", false);
			System.out.println("###ImageShow:"+data.getStringExtra("likeCount"));
			System.out.println("###ImageShow:"+isLike);
			//设置list中点赞的状态
		     imglist.get(cur).setAlreadyLike(isLike);
			if(isLike){
				ic_praise.setImageResource(R.drawable.list_photo_praise_at);
				System.out.println("###红色");
			}else{
				ic_praise.setImageResource(R.drawable.select_photo_praise);
				System.out.println("###灰色");
			}
			// Writing back into imglist keeps the counts when the user swipes away and returns,
			// and setData hands them to the caller.
			imglist.get(cur).setAlreadyLike(isLike);
			imglist.get(cur).setCommentCount(commentCount);
			imglist.get(cur).setLikeCount(likeCount);
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the like icon from the item's state each time the activity returns to the
		// foreground.
		if(imglist.get(cur).isAlreadyLike()){
			ic_praise.setImageResource(R.drawable.list_photo_praise_at);
		}else{
			ic_praise.setImageResource(R.drawable.select_photo_praise);
		}
	}

	/**
	 * 删除
	 * 
	 */
	public class DelImageAsy extends BaseAsyncTask<Integer, Void, Entity> {
		/**
		 * These fields shadow the activity's cur; they hold the index and id the request was
		 * started for, which onPostExecute uses.
		 */
		private int cur;
		private int id;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Re-enables deletion when the task is cancelled and never reaches onPostExecute.
			del.setClickable(true);
		}

		@Override
		protected Entity doInBackground(Integer... params) {
			try {
				cur = params[0];
				id = imglist.get(cur).getId();
				// This marks the id as pending. onPostExecute removes the marker when the request
				// ends.
				deling += "," + id + ",";
				// A null return, after either exception, takes the error-toast and rollback path
				// in onPostExecute.
				return AppContext.getInstance().delImage(id);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the button before the task runs keeps a second tap from starting another
			// delete.
			del.setClickable(false);
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);
			if (result == null) {
				UIHelper.Toast(ImageShowActivity.this, "数据错误");
			} else if (result.getState() == 1) {
				// On success the marker is cleared and the item and its view are removed at the
				// same index. If the list is now empty, setData finishes with the result.
				deling = deling.replace("," + id + ",", "");
				imglist.remove(cur);
				if (imglist.size() == 0) {
					setData();
				}
				views.remove(cur);
				// Clamps the shared index after the removal; with an empty list it becomes -1, and
				// initPager's size check then skips rebinding.
				if (ImageShowActivity.this.cur >= imglist.size()) {
					ImageShowActivity.this.cur = imglist.size() - 1;
				}
				// A fresh adapter is built because the pager's page set has changed.
				photoAdapter = null;
				initPager();
			} else {
				UIHelper.Toast(ImageShowActivity.this, result.getMessage());
			}
			// The failure branch reverses the bookkeeping made before the request: the recorded
			// index, the pending marker and the disabled button.
			if (result == null || result.getState() != 1) {
				// The photo stays: its index is not handed back, and it can be deleted again.
				delIndexs.remove(copyImgUrls.indexOf(imglist.get(cur)));
				deling = deling.replace("," + id + ",", "");
				del.setClickable(true);
			}
		}
	}

	/**
	 * 设置返回键的返回值
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through setData so the caller still gets the result. Returning true
		// consumes the key, so the default back handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setData();
		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the praise icon's image when the activity is torn down.
		ic_praise.setImageBitmap(null);
	}
}
