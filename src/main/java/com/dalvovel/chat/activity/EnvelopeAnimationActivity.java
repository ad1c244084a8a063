/*
 * Plays a receiving animation for one envelope, then shows either the fetched envelope or an
 * empty-envelope image the user can tap. onCreate reads the screen size and either schedules an
 * empty result (actionCode 3) or starts a background fetch; getArgs then derives pixel sizes from
 * the ratio fields, and restView starts six looping receiver animations. Those loops poll hasBack
 * on each repeat. Once the fetch or the timer sets it, the first receiver to repeat plays a final
 * shrink-and-move step and calls showResult, and the other receivers hide. The result image
 * becomes clickable when its grow animation ends; a tap opens ReceiverEnvelopeActivity for a real
 * envelope, and the page then finishes.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.Envelope;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.HttpException;

public class EnvelopeAnimationActivity extends BaseActivity {

	private RelativeLayout mRlytContent;
	private RelativeLayout mRlytRoot;
	private TextView mTVUnReceive;

	/**
	 * True once the empty result is chosen. The click listener and the delayed finish both read
	 * it, and a click clears it so the delayed finish does nothing.
	 */
	private boolean isEmty;

	/**
	 * Read from the "actionCode" intent extra; 3 skips the network fetch and shows the empty
	 * result after minTime.
	 */
	private int actionCode;

	private int mWidthPixels;
	/**
	 * Height excludes the status bar (see onCreate), so vertical ratios apply to the usable area.
	 */
	private int mHeightPixels;

	/**
	 * 判断信件打开过
	 */
	private boolean hasDeal;
	/**
	 * 判断用户有点信封点击过
	 */
	private boolean hasClick;

	/**
	 * 用于判断信封是否获取到
	 */
	private boolean hasBack;

	/** 最短的动画时间 */
	private long minTime = 1000;
	/** 空信封提示显示后关闭页面的延迟时间 */
	private long dismissTime = 1500;

	/**
	 * Set just before the fetch starts, so doInBackground can stretch the wait to at least
	 * minTime.
	 */
	private long startTime;

	private int mResourceID = R.drawable.big_envelope_v;

	/**
	 * Pixel sizes and offsets derived in getArgs from the ratio fields below; W0 to W3 scale with
	 * screen width, and S0, S1, allTopM and allLeftM with screen height.
	 */
	private float W0, W1, W2, W3, S0, S1, allTopM, allLeftM, contentTopM,
			contentTopM1;

	private float W0B = 0.1f;
	private float W1B = 0.22f;
	private float W2B = 0.13f;
	private float W3B = 0.6f;
	private float S0B = 0.15f;
	private float S1B = 0.08f;
	private float allTopMB = 0.48f;
	private float allLeftMB = 0.05546f;

	/**
	 * Height-to-width ratio of the receiver images, so a receiver W0 wide is W0 * 0.422 tall.
	 */
	private float W2HB = 0.422f;
	/** 返回内容的实际宽高比例 */
	private float W3HB = 1443f / 1000;

	/** 信封接收器的数量 */
	private int mIcSize = 6;
	/** 单次动画的持续时间 */
	private int mDuration = 120;
	/** 信封接收器的集合 */
	private ImageView[] mIcs = new ImageView[mIcSize];

	/**
	 * Set by GetBottleAsy; goNext passes it on as an extra.
	 */
	private Envelope envelope;

	private OnClickListener ol = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabled at once so a second tap cannot run goNext twice.
			v.setClickable(false);
			hasClick = true;
			if (!isEmty) {
				goNext();
			}
			isEmty = false;
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHeightPixels = dm.heightPixels;
		mWidthPixels = dm.widthPixels;
		mHeightPixels = mHeightPixels - UIHelper.getStatusBarHeight(this);

		actionCode = getIntent().getIntExtra("actionCode", actionCode);

		setContentView(R.layout.activity_envelope_animation);

		mRlytContent = (RelativeLayout) findViewById(R.id.rlyt_content);
		mRlytRoot = (RelativeLayout) findViewById(R.id.rlyt_root);

		mTVUnReceive = (TextView) findViewById(R.id.tv_unreceive);

		// Code 3 never fetches: after minTime the empty result is chosen, and hasBack lets the
		// looping receivers finish.
		if (actionCode == 3) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getEmtyEnvelope();
					hasBack = true;
				}
			}, minTime);
		} else {
			startTime = System.currentTimeMillis();
			new GetBottleAsy().execute();
		}

		// getArgs needs mWidthPixels and mHeightPixels set above; its restView call starts the
		// animations at once, whichever branch ran.
		getArgs();
	}

	/**
	 * 获取布局的动态参数并设置相关比例参数.
	 */
	public void getArgs() {

		// With a 1080 x 1860 usable area: W0 is 108, W1 237.6, W2 140.4, W3 648, allTopM 892.8 and
		// allLeftM about 103.2 (a height ratio used as a left margin), with S0 279 and S1 148.8.
		W0 = mWidthPixels * W0B;
		W1 = mWidthPixels * W1B;
		W2 = mWidthPixels * W2B;
		W3 = mWidthPixels * W3B;
		allTopM = mHeightPixels * allTopMB;
		allLeftM = mHeightPixels * allLeftMB;

		S0 = mHeightPixels * S0B;
		S1 = mHeightPixels * S1B;

		// contentTopM is the looping drop distance of the receivers and contentTopM1 their final
		// one, each an S value minus the scaled receiver's height; in the example 279 - 237.6 *
		// 0.422 ≈ 178.7 and 148.8 - 140.4 * 0.422 ≈ 89.6.
		contentTopM = S0 - W1 * W2HB;
		contentTopM1 = S1 - W2 * W2HB;

		restView();
	}

	public void restView() {
		LayoutParams params = (LayoutParams) mRlytContent.getLayoutParams();
		params.setMargins((int) allLeftM, (int) allTopM, 0, 0);
		mRlytContent.setLayoutParams(params);

		// The null check means the views are created and animated only on the first call.
		for (int i = 0; i < mIcs.length; i++) {
			if (mIcs[i] == null) {
				mIcs[i] = new ImageView(this);
				mIcs[i].setBackgroundResource(R.drawable.envelope_receiver);

				final int ii = i;

				params = new LayoutParams((int) W0, (int) (W0 * W2HB));
				// A negative top margin of half the receiver's height centres it on the content's
				// top edge; 45 px tall in the example gives -22.
				params.setMargins(0, (int) (-(W0 * W2HB) / 2), 0, 0);
				mIcs[i].setLayoutParams(params);
				mRlytContent.addView(mIcs[ii]);

				TranslateAnimation ta = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0f,
						Animation.RELATIVE_TO_SELF, 0f,
						TranslateAnimation.ABSOLUTE, 0, Animation.ABSOLUTE,
						contentTopM);
				ta.setDuration(mDuration);
				ta.setRepeatCount(Animation.INFINITE);

				// Scales by W1B / W0B = 2.2 around the centre while dropping contentTopM, so each
				// loop ends with the receiver W1 wide.
				ScaleAnimation sa = new ScaleAnimation(1.0f, W1B / W0B, 1.0f,
						W1B / W0B, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sa.setDuration(mDuration);
				sa.setRepeatCount(Animation.INFINITE);

				AnimationSet as = new AnimationSet(false);
				// Offsets spread the six loops evenly over one 120 ms cycle: 0, 20, 40 and so on
				// up to 100 ms.
				as.setStartOffset(mDuration * i / mIcSize);
				as.addAnimation(ta);
				as.addAnimation(sa);

				sa.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// hasBack is polled here, so a result is picked up only at a repeat,
						// within about one cycle of arriving.
						if (hasBack) {
							mIcs[ii].clearAnimation();

							// hasDeal lets only the first receiver to repeat play the final step
							// and show the result; each later one is just hidden.
							if (!hasDeal) {
								hasDeal = true;

								TranslateAnimation ta = new TranslateAnimation(
										Animation.RELATIVE_TO_SELF,
										0,
										Animation.RELATIVE_TO_SELF,
										0,
										TranslateAnimation.ABSOLUTE,
										0,
										Animation.ABSOLUTE,
										contentTopM1);
								ta.setDuration(mDuration);
								ta.setRepeatCount(0);

								// Final scale W2B / W0B = 1.3 with a drop of contentTopM1, so the
								// last receiver stops W2 wide at the point where showResult
								// centres the image.
								ScaleAnimation sa = new ScaleAnimation(1.0f,
										W2B / W0B, 1.0f, W2B / W0B,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								sa.setDuration(mDuration);
								sa.setRepeatCount(0);

								sa.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										mIcs[ii].setVisibility(View.GONE);
										showResult(ol);
									}
								});

								AnimationSet as = new AnimationSet(false);
								as.addAnimation(ta);
								as.addAnimation(sa);

								mIcs[ii].startAnimation(as);

							} else {
								mIcs[ii].setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});

				mIcs[i].startAnimation(as);
			}
		}

	}

	/**
	 * Flips hasBack, which the receiver loops poll on each repeat, and toasts the new value.
	 */
	public void test(View v) {
		hasBack = !hasBack;
		UIHelper.Toast(this, "hasBack :" + hasBack);
	}

	public void showResult(final OnClickListener ol) {
		final ImageView result = new ImageView(this);
		result.setBackgroundResource(mResourceID);

		LayoutParams params = new LayoutParams((int) W3,
				(int) (W3 / W3HB));
		// The left margin centres the image in the width left after allLeftM, and the top margin
		// centres it on the final receiver; in the example left = 103.2 + (1080 - 648 - 103.2) / 2
		// ≈ 267 and top = 892.8 + 89.6 - 22.8 - 449.1 / 2 ≈ 735.
		params.setMargins(
				(int) (allLeftM + (mWidthPixels - W3 - allLeftM) / 2),
				(int) (allTopM + contentTopM1 - (W0 * W2HB) / 2 - (W3 / W3HB)
						/ 2), 0, 0);
		result.setLayoutParams(params);
		mRlytRoot.addView(result);

		// Starts at W2B / W3B ≈ 0.22 of full size, matching the final receiver's width, and grows
		// to full size over 600 ms.
		ScaleAnimation sa = new ScaleAnimation(W2B / W3B, 1.0f, W2B / W3B,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(mDuration * 5);
		sa.setRepeatCount(0);

		sa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener is attached only after the grow ends, so a tap during the animation
				// does nothing.
				result.setOnClickListener(ol);

				if (!isEmty) {
					// Removing and re-adding makes the text the root's last child, so it draws
					// above the result image.
					mRlytRoot.removeView(mTVUnReceive);
					mRlytRoot.addView(mTVUnReceive);
				}
			}
		});

		result.startAnimation(sa);

	}

	public void getEmtyEnvelope() {
		mResourceID = R.drawable.unreceive;
		// The doubled width (1296 px in the example) is read by restNotifyTextView below and later
		// by showResult, so it must be set first.
		W3 = mWidthPixels * W3B * 2;
		showUnReceiveText();
		restNotifyTextView(false);
		isEmty = true;

		// dismissTime is read here, after showUnReceiveText has set it to 3000 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isEmty)
					finish();
			}
		}, dismissTime);

	}

	/**
	 * Called from the click listener only when the result is not empty.
	 */
	public void goNext() {
		Intent intent = new Intent(this, ReceiverEnvelopeActivity.class);
		intent.putExtra("envelope", envelope);
		startActivity(intent);
	}

	private void showUnReceiveText() {
		boolean isFirstShow = true;
		if (isFirstShow) {
			dismissTime = 3000;
			showNotifyText("没有收到来信,那就写一封寄给TA吧！");

			getSharedPreferences("client_preferences",
					MODE_PRIVATE).edit()
					.putBoolean("is_first_un_receive", false).commit();
		}
	}

	private void showReceiveText() {

		// The delay is the result's 600 ms grow plus 3 s; the hint appears only if the user has
		// not tapped by then.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!hasClick)
					showNotifyText("点击拆开信封");
			}
		}, mDuration * 5 + 3000);
	}

	private void restNotifyTextView(boolean isReceive) {
		int contentTopM2;
		if (isReceive) {
			contentTopM2 = (int) (allTopM + contentTopM1);
		} else {
			// For the empty result the text sits just below the image: its centre plus half its
			// height, in the example 892.8 + 89.6 - 22.8 + 898.1 / 2 ≈ 1409. A received envelope
			// uses the final receiver line, about 982.
			contentTopM2 = (int) (allTopM + contentTopM1 - (W0 * W2HB) / 2 + (W3 / W3HB)
					/ 2);
		}
		android.widget.RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) mTVUnReceive
				.getLayoutParams();
		params1.setMargins(0, contentTopM2, 0, 0);
		mTVUnReceive.setLayoutParams(params1);
		mTVUnReceive.setPadding((int) allLeftM, 0, 0, 0);
	}

	private void showNotifyText(String text) {
		mTVUnReceive.setText(text);
		mTVUnReceive.setVisibility(View.VISIBLE);
	}

	public class GetBottleAsy extends BaseAsyncTask<Void, Void, Entity> {

		@Override
		protected Entity doInBackground(Void... params) {
			// Stays null when the call throws, and onPostExecute treats null as an empty envelope.
			Entity back = null;

			try {
				back = AppContext.getBottle();
				// Stretches the total wait since startTime to minTime so the loops run for at
				// least 1 s; a 300 ms fetch, for example, sleeps 700 ms.
				long ctime = System.currentTimeMillis() - startTime;
				if (ctime < minTime)
					Thread.sleep(minTime - ctime);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {

			}

			return back;
		}

		@Override
		protected void onPostExecute(Entity result) {
			super.onPostExecute(result);

			// Each failure path sets hasBack before getEmtyEnvelope, so the waiting loops end and
			// show the empty image.
			if (result == null) {
				hasBack = true;
				getEmtyEnvelope();
				return;
			}

			// Any state other than 1 is a failure and also toasts the server's message.
			if (result.getState() != 1) {
				UIHelper.Toast(AppContext.getInstance(), result.getMessage());
				hasBack = true;
				getEmtyEnvelope();
				return;
			}

			Object data = result.getData();

			if (data == null) {
				hasBack = true;
				getEmtyEnvelope();
				return;
			}

			envelope = Envelope.buildByJsonString(data.toString());

			if (null == envelope || null == envelope.chatUser) {
				hasBack = true;
				getEmtyEnvelope();
				return;
			}

			boolean canShow = true;

			if (canShow) {
				int cid = AppContext.getInstance().getUserId();
				SharedPreferences sp = getSharedPreferences(
						"some_days_preferences", MODE_PRIVATE);
				String key = "date";

				// Day counter: each new calendar date adds one to cur_day. On the eighth new date
				// the whole some_days_preferences file is cleared, dropping every user's seen ids
				// and counts, and only the date is kept.
				String old_date = sp.getString(key, null);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String cur_date = sdf.format(new Date());
				if (!cur_date.equals(old_date)) {
					int cur_day = sp.getInt("cur_day", 0);
					cur_day++;
					if (cur_day > 7) {
						sp.edit().clear().putString(key, cur_date).commit();
					} else {
						sp.edit().putInt("cur_day", cur_day).putString(key, cur_date).commit();
					}
				}

				// Shown envelope ids are stored per user as one string, with each id followed by a
				// comma; a leading comma makes the match take whole ids (5 does not match 15).
				key = "envelope_ids" + cid;
				String notInIds = sp.getString(key, "");

				boolean has = ("," + notInIds)
						.contains("," + envelope.id + ",");

				// Envelopes already seen and envelopes whose chatUser is the current user are both
				// rejected.
				if (!has && envelope.chatUser.getId() != cid) {
					canShow = true;
				} else {
					canShow = false;
				}

				if (!canShow) {
					// A rejected envelope lowers the user's envelope_cur_count by one before the
					// empty result is shown.
					int cur = sp.getInt("envelope_cur_count" + cid, 0);
					sp.edit()
							.putInt("envelope_cur_count" + cid,
									cur - 1).commit();

					hasBack = true;
					getEmtyEnvelope();
					return;
				} else {
					if (!has) {
						sp.edit()
								.putString(key,
										notInIds + envelope.id
												+ ",").commit();
					}
				}
			}

			// envelope is assigned before hasBack is set, so it is ready for goNext once the loops
			// show the result.
			hasBack = true;

			restNotifyTextView(true);
			showReceiveText();

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Umeng analytics page tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart("收信页面");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("收信页面");
		MobclickAgent.onPause(this);
	}

}
