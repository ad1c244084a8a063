package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.bean.Envelope;
import com.dalvovel.chat.task.ChatVoicePlayClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/** Letters: write and send (J8), pick up and read (J9), answer in a bottle chat (J10). */
@RunWith(RobolectricTestRunner.class)
public class LetterTest extends TestSupport {

	private JSONObject writer;

	@Before
	public void setUp() {
		freshServer();
		setLocation(31.23, 121.47);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 2000 ms duration, so a started voice ends after 2 s of
		// looper time. listen() relies on this.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The writer is the author of every letter sent through letter(). Readers are other users
		// made in each test.
		writer = newUser("13800000201", "写信人");
	}

	/**
	 * Takes the activity that `from` started last, checks its class and builds it from that intent
	 * so its extras arrive. Fails when nothing was started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in, taps the nearby tab's letter button and opens the letter screen. */
	private static LetterManageActivity letters(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		NearbyFragmentTest.nearby(main).findViewById(R.id.iv_letter_enter_btn).performClick();
		Intent intent = null;
		// The main screen may start several activities on the application. All of them are
		// drained, and the last letter-screen intent is kept.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			intent = LetterManageActivity.class.getName().equals(i.getComponent().getClassName()) ? i : intent;
		}
		assertNotNull(intent);
		return Robolectric.buildActivity(LetterManageActivity.class, intent).setup().get();
	}

	/** The letter screen's buttons: 0 写一封信, 1 收一封信. */
	private static void button(Activity act, int index) {
		((ViewGroup) act.findViewById(R.id.llyt_bottom)).getChildAt(index).performClick();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** A letter of the writer on the server, as his client sends it. */
	private void letter(int type, String content, int length, int show) throws IOException {
		relay("/chat/bottle/send", "userid", writer.getString("id"), "type", String.valueOf(type), "content", content,
				"length", String.valueOf(length), "show", String.valueOf(show));
	}

	private int charm() {
		// The checked exception is rethrown unchecked, so callers such as the waitFor lambdas need
		// not declare it.
		try {
			return relay("/chat/user/homeinfo", "userid", writer.getString("id"), "buserid", writer.getString("id"))
					.getJSONObject("data").getIntValue("charmvalue");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Draws a letter and runs the envelope screen until a letter lands or the empty envelope shows. */
	private static EnvelopeAnimationActivity draw(LetterManageActivity letters) throws InterruptedException {
		button(letters, 1);
		EnvelopeAnimationActivity anim = next(letters, EnvelopeAnimationActivity.class);
		// The wait is bounded by 15 s of wall clock, because the envelope screen's work does not
		// all run on the main looper.
		long end = System.currentTimeMillis() + 15000;
		// The loop stops on either outcome: a landed envelope or the visible empty-envelope text.
		while (envelope(anim) == null && anim.findViewById(R.id.tv_unreceive).getVisibility() != View.VISIBLE) {
			assertTrue("no envelope", System.currentTimeMillis() < end);
			// Advancing 50 ms of looper time and sleeping 10 ms of real time lets both posted work
			// and other threads progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		return anim;
	}

	/** The landed envelope, which opens the letter when tapped; null while there is none. */
	private static View envelope(EnvelopeAnimationActivity anim) {
		ViewGroup root = (ViewGroup) anim.findViewById(R.id.rlyt_root);
		View envelope = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			// Keeps the last child of the root that has a click listener. It stays null until the
			// envelope has landed.
			envelope = root.getChildAt(i).hasOnClickListeners() ? root.getChildAt(i) : envelope;
		}
		return envelope;
	}

	/** Draws a letter, waits for the envelope to land and taps it; returns the letter screen. */
	private static ReceiverEnvelopeActivity pickUp(LetterManageActivity letters) throws InterruptedException {
		EnvelopeAnimationActivity anim = draw(letters);
		// draw() also returns on the empty envelope, so a letter must be asserted here.
		assertNotNull("no envelope", envelope(anim));
		envelope(anim).performClick();
		return next(anim, ReceiverEnvelopeActivity.class);
	}

	/** The first message of the chat, as its row shows it. */
	private static View firstMessage(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		assertTrue(list.getAdapter().getCount() > 0);
		// The row is built straight from the adapter, so no layout pass of the list is needed.
		return list.getAdapter().getView(0, null, list);
	}

	private static void touch(View v, int action) {
		// A touch at (10, 10) with event time 0. Idling afterwards runs whatever the touch posted.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A playing voice runs to its end. */
	private static void listen() {
		assertTrue(ChatVoicePlayClickListener.isPlaying);
		// Three seconds of looper time outlasts the 2000 ms duration set in setUp.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ChatVoicePlayClickListener.isPlaying);
	}

	// J8: a text letter and an anonymous voice letter are written and sent; each send adds charm
	@Test
	public void writesAndSendsLetters() throws Exception {
		LetterManageActivity letters = letters("13800000201");
		button(letters, 0);
		ThrowLetterActivity write = next(letters, ThrowLetterActivity.class);
		type(write, R.id.et_sendmessage, "你好，远方的朋友");
		write.findViewById(R.id.ll_send_letter).performClick();
		ReceiverEnvelopeActivity own = next(write, ReceiverEnvelopeActivity.class);
		assertEquals("写信人", text(own, R.id.tv_name));
		assertEquals("你好，远方的朋友", text(own, R.id.tv_content));
		own.findViewById(R.id.btn_action).performClick();
		assertEquals("信已寄出", lastToast());
		// Charm is read back from the server until it counts each send: 0 becomes 1 here, then 2
		// after the voice letter.
		waitFor(() -> charm() == 1);

		button(letters, 0);
		write = next(letters, ThrowLetterActivity.class);
		write.findViewById(R.id.btn_set_mode_voice).performClick();
		((CheckBox) write.findViewById(R.id.cbx_is_anonymous_send)).setChecked(true);
		View speak = write.findViewById(R.id.ll_press_to_speak);
		touch(speak, MotionEvent.ACTION_DOWN);
		// The button is held in real time, so the recording gets a nonzero length.
		Thread.sleep(1500);
		touch(speak, MotionEvent.ACTION_UP);
		own = next(write, ReceiverEnvelopeActivity.class);
		assertEquals("匿名", text(own, R.id.tv_name));
		assertEquals(View.VISIBLE, own.findViewById(R.id.ll_voice).getVisibility());
		String shownLength = text(own, R.id.tv_length);
		own.findViewById(R.id.ll_voice).performClick();
		listen();
		own.findViewById(R.id.btn_action).performClick();
		waitFor(() -> charm() == 2);

		String other = newUser("13800000209", "别人").getString("id");
		// For the other user, successive draws hand out the text letter first and then the voice
		// letter, in send order.
		assertEquals("你好，远方的朋友", relay("/chat/bottle/get", "userid", other).getJSONObject("data").getString("content"));
		JSONObject voice = relay("/chat/bottle/get", "userid", other).getJSONObject("data");
		assertEquals(1, voice.getIntValue("type"));
		assertEquals(1, voice.getIntValue("show"));
		// The shown length is the server's seconds plus a quote sign, for example 2 shows as 2".
		assertEquals(shownLength, voice.getIntValue("length") + "\"");
		byte[] file = Base64.getDecoder().decode(voice.getString("content"));
		// The content is the recording in Base64. Its first 6 bytes must be the AMR header.
		assertEquals("#!AMR\n", new String(file, 0, 6, StandardCharsets.US_ASCII));
	}

	// J9: another user picks up a letter, reads it and answers it: the chat starts with the letter
	@Test
	public void picksUpAndAnswersTextLetter() throws Exception {
		letter(0, "你好，远方的朋友", 0, 0);
		newUser("13800000202", "收信人");
		ReceiverEnvelopeActivity read = pickUp(letters("13800000202"));
		assertEquals("写信人", text(read, R.id.tv_name));
		assertEquals("你好，远方的朋友", text(read, R.id.tv_content));
		assertEquals("回信", text(read, R.id.btn_action));

		read.findViewById(R.id.btn_action).performClick();
		ChatActivity chat = next(read, ChatActivity.class);
		assertEquals("写信人", text(chat, R.id.tv_title));
		assertEquals("来信：你好，远方的朋友", text(chat, R.id.tv_bottle));
		assertEquals("你好，远方的朋友",
				((TextView) firstMessage(chat).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals(writer.getString("emId"), chat.getIntent().getStringExtra("userId"));
		ChatActivityTest.say(chat, "收到你的信了");
		assertEquals("[你好，远方的朋友, 收到你的信了]", ChatActivityTest.texts(chat).toString());
	}

	// J10: an anonymous voice letter is played, answered, and plays again as the chat's first message
	@Test
	public void answersVoiceLetter() throws Exception {
		// A header followed by a few bytes is enough, because the playing time comes from the
		// media info set in setUp.
		byte[] amr = "#!AMR\n<voice>".getBytes(StandardCharsets.US_ASCII);
		// length 2 must show as 2", and show 1 must show the writer as 匿名.
		letter(1, Base64.getEncoder().encodeToString(amr), 2, 1);
		newUser("13800000203", "收信人");
		ReceiverEnvelopeActivity read = pickUp(letters("13800000203"));
		assertEquals("匿名", text(read, R.id.tv_name));
		assertEquals("2\"", text(read, R.id.tv_length));
		read.findViewById(R.id.ll_voice).performClick();
		listen();

		read.findViewById(R.id.btn_action).performClick();
		ChatActivity chat = next(read, ChatActivity.class);
		assertEquals("匿名", text(chat, R.id.tv_title));
		View voice = firstMessage(chat).findViewById(R.id.ll_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		listen();
	}

	// J8: a voice recording cancelled by sliding up and pressed again at once counts down once: held for 13 s
	// it is still recording, and the letter is made when the finger lets go
	@Test
	public void voicePressedAgainAfterCancel() throws Exception {
		ThrowLetterActivity write = Robolectric.buildActivity(ThrowLetterActivity.class).setup().get();
		write.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = write.findViewById(R.id.ll_press_to_speak);
		// Four slide-up cancels in a row come before the real press. Each one must leave no
		// countdown running.
		for (int i = 0; i < 4; i++) {
			touch(speak, MotionEvent.ACTION_DOWN);
			touch(speak, MotionEvent.ACTION_MOVE, 10, -50);
			touch(speak, MotionEvent.ACTION_UP, 10, -50);
		}
		touch(speak, MotionEvent.ACTION_DOWN);
		// After 13 s of real holding nothing may have been started yet, so the recording must not
		// have been cut off.
		Thread.sleep(13000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(write).getNextStartedActivity());
		touch(speak, MotionEvent.ACTION_UP);
		Intent letter = shadowOf(write).getNextStartedActivity();
		assertEquals(ReceiverEnvelopeActivity.class.getName(), letter.getComponent().getClassName());
		// The length is in seconds and must cover at least the 13 s held.
		assertTrue(((Envelope) letter.getSerializableExtra("envelope")).length >= 13);
	}

	// J9: only a letter shown before is held back, not one whose id ends another's: letter 11 was shown, letter 1 comes
	@Test
	public void picksUpLetterAfterOneWithLongerId() throws Exception {
		letter(0, "第一封信，写给远方的你", 0, 0);
		String reader = newUser("13800000205", "收信人").getString("id");
		LetterManageActivity letters = letters("13800000205");
		// The reader's shown-letter ids are seeded as "11,". Letter 1's id "1" ends that entry but
		// must not count as shown. commit() writes before the draw reads it.
		letters.getSharedPreferences("some_days_preferences", Context.MODE_PRIVATE).edit()
				.putString("envelope_ids" + reader, "11,").commit();
		assertEquals("第一封信，写给远方的你", text(pickUp(letters), R.id.tv_content));
	}

	// J8: a text letter needs 5 characters
	@Test
	public void refusesShortLetter() {
		ThrowLetterActivity write = Robolectric.buildActivity(ThrowLetterActivity.class).setup().get();
		type(write, R.id.et_sendmessage, "四个字啊");
		write.findViewById(R.id.ll_send_letter).performClick();
		assertEquals("至少输入5个字", lastToast());
		assertNull(shadowOf(write).getNextStartedActivity());
	}

	// J9: one's own letter is not handed back (an empty envelope); with letters waiting, the 16th draw of a day finds none
	@Test
	public void pickUpLimits() throws Exception {
		letter(0, "我自己写的信", 0, 0);
		LetterManageActivity own = letters("13800000201");
		// Drawing one's own letter ends on the empty envelope.
		assertEquals("没有收到来信,那就写一封寄给TA吧！", text(draw(own), R.id.tv_unreceive));
		// Logs out before switching users.
		AppContext.getInstance().logout();

		// Sixteen letters mean one still waits after 15 draws, so the refusal comes from the daily
		// limit, not from running out.
		for (int i = 1; i <= 16; i++) {
			letter(0, "第" + i + "封信，写给远方的你", 0, 0);
		}
		newUser("13800000204", "收信人");
		LetterManageActivity letters = letters("13800000204");
		for (int i = 1; i <= 15; i++) {
			draw(letters);
		}
		// On the 16th draw only a toast appears, and no envelope screen starts.
		button(letters, 1);
		assertEquals("今天没有你的信了", lastToast());
		assertNull(shadowOf(letters).getNextStartedActivity());
	}
}
