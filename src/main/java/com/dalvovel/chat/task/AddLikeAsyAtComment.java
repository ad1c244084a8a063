/*
 * Toggles a like on an image item from the comment screen. It shows a progress dialog and disables
 * the clicked view while the request runs, then on state 1 flips the item's like flag, moves the
 * count by one and sets the matching icon. The dialog is this class's own field, built from the
 * passed context, so the base class's dialog handling never touches it. For the same reason
 * onPostExecute dismisses it directly without calling super.
 */
package com.dalvovel.chat.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.utils.UIHelper;

public class AddLikeAsyAtComment extends BaseAsyncTask<Integer, Void, Entity> {

	private ImgItem item;
	private View mClickView;
	private ImageView mIcLike;
	private TextView mTvCount;
	private ProgressDialog pd;
	public AddLikeAsyAtComment(Context context, ImgItem item, View mClickView,
			TextView mTvCount, ImageView mIcLike) {
		this.item = item;
		this.mClickView = mClickView;
		this.mIcLike = mIcLike;
		this.mTvCount = mTvCount;
		pd = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 无网络时任务已被取消，不显示对话框也不禁用点击
		if (isCancelled())
			return;
		pd.setMessage("正在提交数据,请稍候...");
		pd.show();
		mClickView.setClickable(false);
	}

	@Override
	protected Entity doInBackground(Integer... params) {
		// params[0] is sent as the user id, so execute() needs one Integer. Opt is 2 when already
		// liked and 1 otherwise, and the final 0 is the image-item kind used by AddLikeAsy.
		return AppContext
				.getInstance()
				.addLike(params[0], item.getId(),
						item.isAlreadyLike() ? 2 : 1, 0);
	}

	@Override
	protected void onPostExecute(Entity result) {
		if (pd != null && pd.isShowing())
			pd.dismiss();
		mClickView.setClickable(true);

		if (result == null) {
			UIHelper.Toast(AppContext.getInstance(), "服务器无响应");
			return;
		} else if (result.getState() == 1) {
			item.setAlreadyLike(!item.isAlreadyLike());
			final int likeCount;
			if (item.isAlreadyLike()){
				likeCount = item.getLikeCount() + 1;
				mIcLike.setImageResource(R.drawable.list_photo_praise_pre);
			}else{
				likeCount = item.getLikeCount() - 1;
				mIcLike.setImageResource(R.drawable.list_photo_praise_gray);
			}
			item.setLikeCount(likeCount);
			mTvCount.setText(likeCount + "");
		} else {
			UIHelper.Toast(AppContext.getInstance(), result.getMessage());
		}
	}

}
