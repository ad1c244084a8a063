/*
 * Builds a plain-text send intent from the stored title, content and short link, and opens the
 * system chooser with it. setShareContent and then initShareView must run before showShareDialog,
 * which uses the last intent built.
 */
package com.dalvovel.chat.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：把分享文字交给系统的分享选择
 */
public class UMShareHelper {

	private Activity mAct;

	private String mTitle, mContent, mShortUrl;

	private Intent mShareIntent;

	public UMShareHelper(Activity act) {
		mAct = act;
	}

	public void setShareContent(String title, String content, String orId, String qqTitle, String qqContent,
			String shortUrl) {
		mTitle = title;
		mContent = content;
		mShortUrl = shortUrl;
	}

	public void initShareView() {
		// Null content becomes empty, and a link follows after one space. Content "Hi" with link
		// "x" gives "Hi x".
		String text = mContent == null ? "" : mContent;
		if (mShortUrl != null) {
			text = text + " " + mShortUrl;
		}
		mShareIntent = new Intent(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
		mShareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		mShareIntent.putExtra(Intent.EXTRA_TEXT, text);
	}

	public void showShareDialog() {
		mAct.startActivity(Intent.createChooser(mShareIntent, "分享到"));
	}
}
