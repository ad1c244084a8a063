/*
 * Hosts a HeartbeatListFragment full screen and passes the launching intent's extras to it as
 * arguments.
 */
package com.dalvovel.chat.activity;

import android.os.Bundle;

import com.dalvovel.chat.fragment.HeartbeatListFragment;

/**
 * 喜欢列表页：extras（cid, type, imgUrl）交给HeartbeatListFragment作参数
 */
public class HeartbeatListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation. After recreation the fragment manager restores
		// the one already added, and adding again would stack a duplicate.
		if (savedInstanceState == null) {
			HeartbeatListFragment fragment = new HeartbeatListFragment();
			Bundle args = getIntent().getExtras();
			// An empty Bundle is used when there are no extras, so the fragment always receives
			// non-null arguments.
			fragment.setArguments(args != null ? args : new Bundle());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
