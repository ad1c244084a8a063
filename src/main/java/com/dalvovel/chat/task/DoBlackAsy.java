/*
 * Runs a blacklist operation through AppContext on a background task and reports onStart,
 * onSuccess or onFail to an optional callback. The callback is also handed to AppContext for its
 * own reporting. Here, onFail covers both the offline cancellation and request exceptions.
 */
package com.dalvovel.chat.task;

import android.support.v4.app.FragmentActivity;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.bean.Entity;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpException;

public class DoBlackAsy {
	private FragmentActivity act;

	public DoBlackAsy(FragmentActivity act) {
		this.act = act;
	}

	public void doBlackList(final int opt, final int addtype,
			final int buserid, final String reason, final String emid,
			final String bemid, final int blackid, final BlackCallBack callBack) {
		new BaseAsyncTask<Void, Void, Entity>() {
			private boolean failed;

			@Override
			protected void onCancelled() {
				// The base class cancels before running when offline, and onStart has already been
				// called by then, so the callback sees a start followed by a failure.
				super.onCancelled();
				if (callBack != null)
					callBack.onFail("无网络连接");
			}

			@Override
			protected Entity doInBackground(Void... params) {
				try {
					return AppContext.getInstance().doBlackList(act, opt,
							addtype, buserid, reason, emid, bemid, blackid,
							callBack);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
				// A request exception is reported through onFail, as AppContext reports a
				// request that got no answer.
				failed = true;
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callBack != null)
					callBack.onStart();
			}

			@Override
			protected void onPostExecute(Entity result) {
				super.onPostExecute(result);
				// A result that is null without an exception calls neither method here.
				if (result != null && callBack != null)
					callBack.onSuccess();
				else if (failed && callBack != null)
					callBack.onFail("操作失败");
			};

		}.execute();
	}

	public interface BlackCallBack {
		void onStart();

		void onSuccess();

		void onFail(String msg);

	}

}
