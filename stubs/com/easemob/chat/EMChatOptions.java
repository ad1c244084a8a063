// Stand-in for the Easemob IM SDK's chat options: the values only steer notifications, which the stand-in does not post.
package com.easemob.chat;

import android.net.Uri;

public class EMChatOptions {

	private boolean acceptInvitationAlways;
	private boolean useRoster;
	private boolean notifyBySoundAndVibrate;
	private boolean noticeBySound;
	private boolean noticedByVibrate;
	private boolean useSpeaker;
	private OnNotificationClickListener notificationClickListener;
	private Uri notifyRingUri;
	private OnMessageNotifyListener messageNotifyListener;

	/**
	 * Only stored; no friend invitations pass through here, while in the Easemob SDK true accepts
	 * them without asking.
	 */
	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}

	public void setNotifyRingUri(Uri uri) {
		notifyRingUri = uri;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		messageNotifyListener = listener;
	}
}
