/*
 * Queries the like state for one or more comma-separated ids, one request per id in order, and
 * hands the callback a list of states aligned with the input.
 */
package com.dalvovel.chat.task;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.utils.StringUtils;

import java.util.ArrayList;

public class IsLikeAsy extends BaseAsyncTask<Void, Void, Void> {

	private IsLikeCallback callback;
	private ArrayList<String> isLikeStates = new ArrayList<String>();
	private String[] keys;

	private int type=0;
	
	public IsLikeAsy(String keys, IsLikeCallback callback,int type) {
		// A string without commas becomes a single key; for example, "3,8" gives the keys 3 and 8.
		if(keys.contains(",")){
			this.keys = keys.split(",");
		}else{
			this.keys = new String[]{ keys };
		}
		this.callback = callback;
		this.type =type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < keys.length; i++) {
			Entity result = AppContext.getInstance().isLike(
					StringUtils.parseInt(keys[i]),type);
			// Failed or non-success lookups record "0", so the list has one entry per key.
			if (result != null && result.getState() == 1) {
				isLikeStates.add(result.getData().toString());
			} else {
				isLikeStates.add("0");
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (callback != null){
			callback.isLiked(isLikeStates);
		}
	}

	public interface IsLikeCallback {
		void isLiked(ArrayList<String> states);
	}
}
