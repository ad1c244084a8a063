/*
 * Plays a letter's arrival in two stages, then swaps it for a second view. The letter view is
 * shown, tilted 40 degrees about its bottom-right corner and dropped 85dp by an accelerating 500ms
 * slide; when that ends, an inflated animator set runs on it. After the set ends, the letter is
 * made invisible and fixView is shown with a frame-animation background. A worker thread then
 * waits 1300ms before asking handler to stop that animation. handler is created during
 * construction and binds to that thread's Looper, so build this object on a thread that has one,
 * such as the main thread.
 */
package com.dalvovel.chat.bean;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.dalvovel.chat.R;
import com.dalvovel.chat.utils.DensityUtils;

public class LetterEnterAnimManager
{
	    private Context context;
	    private  ObjectAnimator mViewTranslationYAnim;
	    private int mViewRight;
		private View view;
		private View fixView;
	    public LetterEnterAnimManager(Context context,View view,View fixView)
		{
		    this.context = context;
		    this.view = view;
			this.fixView = fixView;
		}

		/**
		 * 进入信的动画
		 */
		public void startEnterAnim()
		{
			isHideView(false);
			// ofFloat with a single value animates from the view's current translationY to 85dp
			// converted to pixels.
			mViewTranslationYAnim = ObjectAnimator.ofFloat(view, "translationY",
					DensityUtils.dip2px(context, 85.0f));
			// A pivot at width and height is the bottom-right corner; both are 0 before layout,
			// which would put the pivot at the top-left.
			view.setPivotX(view.getWidth());
			view.setPivotY(view.getHeight());
			view.setRotation(40);
			mViewTranslationYAnim.setDuration(500);
			mViewTranslationYAnim.setInterpolator(new AccelerateInterpolator());
			mViewTranslationYAnim.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationEnd(Animator arg0)
				{

					view.setPivotX(view.getWidth());
					view.setPivotY(view.getHeight());
					AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(context,
							R.animator.letter_enter_animator);
					anim.setTarget(view);
					anim.start();

					anim.addListener(new Animator.AnimatorListener()
					{

						@Override
						public void onAnimationStart(Animator arg0)
						{
						}

						@Override
						public void onAnimationEnd(Animator arg0)
						{
								isHideView(true);
								//让fixView显示
								isHideFixView(false);
								// The drawable resource must be a frame animation, or the cast
								// below throws ClassCastException.
								fixView.setBackgroundResource(R.drawable.open_letter_show_btn);
								final AnimationDrawable frameAnimation = (AnimationDrawable) fixView
										.getBackground();
								frameAnimation.start();
								// 1300毫秒后停止帧动画
								new Thread()
								{

									public void run()
									{
										try
										{
											// An interrupted sleep only logs the exception and
											// sends the stop message early.
											sleep(1300);
										}
										catch (InterruptedException e)
										{
											e.printStackTrace();
										}
										Message msg = handler.obtainMessage();
										msg.what = 101;
										msg.obj = frameAnimation;

										handler.sendMessage(msg);
									}
								}.start();
							}

						

						@Override
						public void onAnimationCancel(Animator arg0)
						{
						}

						@Override
						public void onAnimationRepeat(Animator arg0)
						{
						}

					});

				}

			

				@Override
				public void onAnimationCancel(Animator arg0)
				{

				}

				@Override
				public void onAnimationRepeat(Animator arg0)
				{
				}
			});
			mViewTranslationYAnim.start();
		}
		public void setViewRight(int mViewRight) {
			this.mViewRight = mViewRight;
		}

		/**
		 * Stops the drawable carried in msg.obj only if it is still running; msg.what is not
		 * checked.
		 */
		private Handler handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				if (((AnimationDrawable) msg.obj).isRunning())
				{
					((AnimationDrawable) msg.obj).stop();
				}

			}

		};

		/**
		 * GONE frees the view's layout space, unlike isHideView, which uses INVISIBLE and keeps
		 * it.
		 */
		public void isHideFixView(boolean flag)
		{
			if (flag) {
				fixView.setVisibility(View.GONE);
			} else {
				fixView.setVisibility(View.VISIBLE);
			}
		}

		public void isHideView(boolean flag)
		{
			if (flag)
				view.setVisibility(View.INVISIBLE);
			else
				view.setVisibility(View.VISIBLE);

		}
}
