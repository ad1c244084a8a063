/*
 * Shows one letter passed as the "envelope" extra and acts on it. A letter whose id is -2 is the
 * user's own, and the button sends it through saveLetterInfo; any other letter was received, and
 * the button replies by importing it into a bottle chat through EMUtils.dealEm. A voice letter's
 * content is Base64 audio that writeVoice decodes to a file at creation. That file's path is used
 * both by the play listener and by reply. onPause stops voice playback and ends the analytics page
 * tracking that onResume starts.
 */
package com.dalvovel.chat.activity;

import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Envelope;
import com.dalvovel.chat.bean.User;
import com.dalvovel.chat.domain.Letter;
import com.dalvovel.chat.task.ChatVoicePlayClickListener;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.EMUtils;
import com.dalvovel.chat.utils.FileUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.io.File;

/**
 * 信件：自己刚写的信（id 为 -2）在这里寄出；收到的信在这里阅读或收听，并回复成一次瓶子聊天。
 */
public class ReceiverEnvelopeActivity extends BaseActivity {

	private Envelope envelope;
	/** 语音信解码后的文件 */
	private String voicePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		envelope = (Envelope) getIntent().getSerializableExtra("envelope");
		// Without an envelope or its user there is nothing to show, so the screen finishes before
		// any layout is set.
		if (envelope == null || envelope.chatUser == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_receiver_envelope);
		final boolean own = envelope.id == -2;
		User user = envelope.chatUser;

		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		ImageView iv_header = (ImageView) findViewById(R.id.iv_header);
		// For an anonymous letter (show == 1) the name is replaced and the avatar is never loaded.
		if (envelope.show == 1) {
			tv_name.setText("匿名");
		} else {
			tv_name.setText(user.getNikename());
			new DownloadImageUtils().loadSmallImage(user.getHeader(), iv_header);
		}

		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		View ll_voice = findViewById(R.id.ll_voice);
		if (envelope.type == Letter.CONTENT_TYPE_VOICE) {
			tv_content.setVisibility(View.GONE);
			voicePath = writeVoice();
			ChatVoicePlayClickListener listener = new ChatVoicePlayClickListener(
					(ImageView) findViewById(R.id.iv_voice), this, voicePath);
			listener.initProgress(envelope.length, (TextView) findViewById(R.id.tv_length),
					(ProgressBar) findViewById(R.id.pb_voice));
			ll_voice.setOnClickListener(listener);
		} else {
			ll_voice.setVisibility(View.GONE);
			tv_content.setText(envelope.content);
		}

		Button btn_action = (Button) findViewById(R.id.btn_action);
		btn_action.setText(own ? "寄出" : "回信");
		btn_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (own) {
					send();
				} else {
					reply();
				}
			}
		});
	}

	/** 寄出自己的信（成功后按每天前5封加魅力值） */
	private void send() {
		AppContext.getInstance().saveLetterInfo(envelope.chatUser, envelope.getLetter());
		UIHelper.Toast(this, "信已寄出");
		finish();
	}

	/** 把信作为对方发来的第一条消息导入，打开瓶子聊天 */
	private void reply() {
		User user = envelope.chatUser;
		boolean voice = envelope.type == Letter.CONTENT_TYPE_VOICE;
		// A voice reply needs the decoded file. A null path means storage was unavailable or
		// decoding failed, so the reply is refused with a toast.
		if (voice && voicePath == null) {
			UIHelper.Toast(this, "语音信需要sdcard支持！");
			return;
		}
		// Passes the voice file path or the text, the voice length (0 for text) and the show flag.
		EMUtils.dealEm(this, user.getEmId(), voice ? voicePath : envelope.content, user.getId(),
				user.getNikename(), user.getHeader(), 0, voice ? envelope.length : 0, envelope.show);
		finish();
	}

	/** 语音信的内容是语音文件的 Base64 文本，写回 sdcard 上的文件；失败返回 null */
	private String writeVoice() {
		// Decoding requires mounted external storage and non-null content. Otherwise there is no
		// file and the result is null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || envelope.content == null) {
			return null;
		}
		// The file is named after the letter id, e.g. id 57 gives letter57.amr, so reopening the
		// same letter writes to the same file.
		String name = "letter" + envelope.id + ".amr";
		try {
			FileUtils.writeFile(Base64.decode(envelope.content, Base64.NO_WRAP), Constant.CLIENT_VOICE_PATH, name);
		} catch (IllegalArgumentException e) {
			return null;
		}
		// Rebuilds the path under the external storage root and returns it only if the file exists
		// there.
		File file = new File(new File(Environment.getExternalStorageDirectory(), Constant.CLIENT_VOICE_PATH), name);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("读信页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any playing voice is stopped when the page leaves the foreground.
		if (ChatVoicePlayClickListener.isPlaying && ChatVoicePlayClickListener.currentPlayListener != null) {
			ChatVoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}
		MobclickAgent.onPageEnd("读信页面");
		MobclickAgent.onPause(this);
	}
}
