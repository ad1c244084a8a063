package com.dalvovel.chat.activity;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 基类fragment
 *
 */
public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		// Each subclass is counted as its own page in the stats.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 手机统计页面跳转相关
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
