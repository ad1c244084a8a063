/*
 * Drives a letter-writing screen that switches between a 150-character text mode and a
 * press-and-hold voice mode, and hands each finished letter to a WriteLetterListener. The owner
 * builds it with a Context, assigns the public view fields, then calls init(), which wires the
 * click, text and touch listeners, builds the countdown toast and starts in text mode. setUser and
 * setWriteLetterListener must be called before any send. Voice input flows from PressToSpeakListen
 * through the public handler, which starts and stops the VoiceRecorder on the handler's thread,
 * while a background countdown thread posts the seconds left to the same handler. One Letter
 * instance is filled in and passed on for every send, text or voice.
 */
package com.dalvovel.chat.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.VoiceRecorder;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.User;
import com.dalvovel.chat.domain.Letter;
import com.dalvovel.chat.task.ChatVoicePlayClickListener;
import com.dalvovel.chat.utils.CommonUtils;
import com.dalvovel.chat.utils.UIHelper;

import java.io.File;

public class ThrowLetterView implements View.OnClickListener {

    /**
     * View references set by the owner; init() and switchContentType dereference them, so all must
     * be assigned before init() runs.
     */
    public ImageView btn_set_mode_voice;
    public ImageView btn_set_mode_keyboard;
    public LinearLayout llyt_bottom;
    public LinearLayout ll_press_to_speak;
    public LinearLayout ll_send_letter;
    public EditText et_sendmessage;
    public TextView prompt_input_word_count;
    public CheckBox cbx_is_anonymous_send;
    public LinearLayout bar_bottom;//包含录音的总布局视图
    public RelativeLayout rl_input_letter_content;

    public ImageView ic_write;
    /**
     * Shared and reused: text sends and voice sends both overwrite its fields and pass this same
     * instance to the listener.
     */
    public Letter letter = new Letter();
    /**
     * The send check in onClick compares against this public field; nothing in this class assigns
     * it, so its value comes from the owner.
     */
    public int currentTextCount;

    /**
     * 录音相关控件
     */
    public TextView recordingHint;
    public ImageView micImage;
    public View recordingContainer;

    private VoiceRecorder voiceRecorder;
    private Drawable[] micImages;
    private Context context;
    private InputMethodManager manager;
    private User user;
    private WriteLetterListener writeLetterListener;
    /**
     * Redraws the microphone level by indexing micImages with msg.what, so the recorder must send
     * values 0 to 13 or the lookup throws.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // changing mic image
            micImage.setImageDrawable(micImages[msg.what]);
        }
    };
    /**
     * Both command codes sit above 60, so they cannot collide with the 0 to 59 second counts the
     * countdown posts to the same handler.
     */
    private final int CMD_START_RECORDING = 100;
    private final int CMD_STOP_RECORDING = 101;
    /**
     * Loop flag of the countdown thread; it is cleared by sliding up, by releasing, or by the
     * thread itself when time runs out.
     */
    private boolean countingDown = true;
    /**
     * Seconds left in the current recording, reset to 60 on each press and decremented by the
     * countdown thread.
     */
    private int seconds = 60;
    /**
     * The countdown thread of the latest press; an older one ends when it wakes.
     */
    private volatile Thread countdown;
    private String voicePath;
    /**
     * A single toast with a custom TextView, reused for every seconds-left warning.
     */
    private Toast toast;
    private TextView myToastView;
    public AnimationDrawable drawable;

    /**
     * Only caches the input method service and the context; no views exist yet, so init() must
     * follow once the fields are set.
     */
    public ThrowLetterView(Context context) {
        manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.context = context;
    }

    /**
     * Registers this object as the click listener for the four controls, so onClick dispatches on
     * their ids.
     */
    public void init() {
        btn_set_mode_voice.setOnClickListener(this);
        btn_set_mode_keyboard.setOnClickListener(this);
        ll_send_letter.setOnClickListener(this);
        ll_press_to_speak.setOnClickListener(this);
        et_sendmessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 30 characters shows "120字". Pasting 160 truncates to 150, which
                // re-enters this method and then shows "0字" with the cursor at the end.
                if (s.length() <= 150) {
                    prompt_input_word_count.setText(new StringBuilder(String.valueOf(150 - s.length())).append("字").toString());
                } else {
                    et_sendmessage.setText(s.subSequence(0, 150));
                    et_sendmessage.setSelection(150);
                    UIHelper.Toast(context, "已超出150字限制");
                }
            }
        });
        // Positioned 100 px below the vertical centre and shown long; the handler uses it for the
        // last ten seconds of recording.
        myToastView = (TextView) View.inflate(context, R.layout.my_toast, null);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(myToastView);

        initVoice();
        // Starts in text mode, which may also play the writing animation.
        switchContentType(Letter.CONTENT_TYPE_WORD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_mode_voice:
                switchContentType(Letter.CONTENT_TYPE_VOICE);
                break;
            case R.id.btn_set_mode_keyboard:
                switchContentType(Letter.CONTENT_TYPE_WORD);
                break;
            case R.id.ll_send_letter:
                // In the text send path the keyboard is hidden first, then fewer than 5 characters
                // aborts with a toast, so "abcd" never reaches the listener.
                hideSoftInput();
                letter.content = et_sendmessage.getText().toString();
                if (letter.content.length() < 5) {
                    UIHelper.Toast(context, "至少输入5个字");
                    return;
                }
                letter.isAnonymousSend = cbx_is_anonymous_send.isChecked();
                letter.currentContentType = Letter.CONTENT_TYPE_WORD;
                // The listener must have been set by now or this call fails.
                if (currentTextCount <= 150) {
                    writeLetterListener.writeLetter(user, letter);
                } else {
                    Toast.makeText(context, "寄信失败，你的字数已超出限制", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 转换语音或文字类信件
     *
     * @param contentType 0 文字，1 语音
     */
    public void switchContentType(int contentType) {
        // Records the mode on the shared letter first; any value other than the two constants
        // changes only that field.
        letter.currentContentType = contentType;
        switch (letter.currentContentType) {
            case Letter.CONTENT_TYPE_WORD:
                btn_set_mode_voice.setVisibility(View.VISIBLE);   //view 可见
                btn_set_mode_keyboard.setVisibility(View.GONE); //view 不可见
                rl_input_letter_content.setVisibility(View.VISIBLE); //内容可见
                ll_send_letter.setVisibility(View.VISIBLE); //可见
                llyt_bottom.setVisibility(View.VISIBLE);
                ll_press_to_speak.setVisibility(View.GONE); //按下说话view不可见
                // The writing icon's drawable must be an AnimationDrawable or this cast throws; it
                // is started, and after 1450 ms the icon is hidden and the keyboard may open.
                if (ic_write.getVisibility() == View.VISIBLE) {
                    drawable = (AnimationDrawable) ic_write.getDrawable();
                    drawable.start();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ic_write.setVisibility(View.GONE);
                            clearAnimation();
                            // Opens the keyboard only if the screen is still in text mode, since
                            // the voice toggle is hidden once the user has switched to voice
                            // within the delay.
                            if (btn_set_mode_voice.getVisibility() == View.VISIBLE) {
                                et_sendmessage.requestFocus();
                                manager.showSoftInput(et_sendmessage, InputMethodManager.SHOW_FORCED);
                            }
                        }
                    }, 1450L);
                }
                break;
            case Letter.CONTENT_TYPE_VOICE:
                // Voice mode hides the text area, the send button and the bottom bar, and shows
                // only the press-to-speak area and the keyboard toggle.
                hideSoftInput();
                btn_set_mode_voice.setVisibility(View.GONE);
                llyt_bottom.setVisibility(View.GONE);
                btn_set_mode_keyboard.setVisibility(View.VISIBLE);
                rl_input_letter_content.setVisibility(View.GONE);
                ll_send_letter.setVisibility(View.GONE);
                ll_press_to_speak.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 消除动画
     */
    @SuppressLint("NewApi")
    public void clearAnimation() {
        // The null check makes a second call a no-op for the animation.
        if (drawable != null) {
            drawable.stop();
            drawable = null;
        }
        // setBackground exists only above API 15, so older releases use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ic_write.setBackground(null);
        } else {
            ic_write.setBackgroundDrawable(null);
        }
        System.gc();
    }

    public void initVoice() {
        voiceRecorder = new VoiceRecorder(micImageHandler);
        // Fourteen frames: each of six images appears twice and the last one four times, so the
        // recorder's level value picks one of six pictures.
        micImages = new Drawable[]{context.getResources().getDrawable(R.drawable.record_animate_01),
                context.getResources().getDrawable(R.drawable.record_animate_01),
                context.getResources().getDrawable(R.drawable.record_animate_02),
                context.getResources().getDrawable(R.drawable.record_animate_02),
                context.getResources().getDrawable(R.drawable.record_animate_03),
                context.getResources().getDrawable(R.drawable.record_animate_03),
                context.getResources().getDrawable(R.drawable.record_animate_04),
                context.getResources().getDrawable(R.drawable.record_animate_04),
                context.getResources().getDrawable(R.drawable.record_animate_05),
                context.getResources().getDrawable(R.drawable.record_animate_05),
                context.getResources().getDrawable(R.drawable.record_animate_06),
                context.getResources().getDrawable(R.drawable.record_animate_06),
                context.getResources().getDrawable(R.drawable.record_animate_06),
                context.getResources().getDrawable(R.drawable.record_animate_06),};

        // The press area is driven by touch, not click, so holding starts a recording and
        // releasing ends it.
        ll_press_to_speak.setOnTouchListener(new PressToSpeakListen());
    }

    public void setWriteLetterListener(WriteLetterListener writeLetterListener) {
        this.writeLetterListener = writeLetterListener;
    }

    /**
     * 设置用户
     */
    public void setUser(User user) {
        this.user = user;
    }


    /**
     * 按住说话listener
     */
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true only for down, move and up events that were handled.
            boolean handled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Without external storage the recording is refused before any UI changes.
                    if (!CommonUtils.isExitsSdcard()) {
                        Toast.makeText(context, "语音简介需要sdcard支持！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    try {
                        v.setPressed(true);
                        // Any voice message playing through ChatVoicePlayClickListener is stopped
                        // first, so playback and recording do not overlap.
                        if (ChatVoicePlayClickListener.isPlaying) {
                            ChatVoicePlayClickListener.currentPlayListener.stopPlayVoice();
                        }
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText("手指上滑，取消录音");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        // Recording starts later, when the handler processes this queued message,
                        // not within this call.
                        handler.sendEmptyMessage(CMD_START_RECORDING);
                        // Resetting here gives each new press a fresh 60-second budget, even after
                        // an earlier recording timed out.
                        seconds = 60;
                        countingDown = true;
                        // Once a second this thread posts the seconds left, from 59 down to 0.
                        // When seconds drops below 0 (61 ticks, about 61 s) it posts
                        // CMD_STOP_RECORDING on its own. Setting countingDown to false ends the
                        // loop after the current sleep.
                        countdown = new Thread() {//倒计时
                            public void run() {
                                while (countingDown) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (countdown != this) {
                                        break;
                                    }
                                    seconds--;
                                    if (seconds < 0) {
                                        countingDown = false;
                                        handler.sendEmptyMessage(CMD_STOP_RECORDING);
                                    } else {
                                        handler.sendEmptyMessage(seconds);
                                    }
                                }
                            }
                        };
                        countdown.start();
                        handled = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        Toast.makeText(context, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger is above the top of the press area. This stops
                    // the countdown and its toast, and the release then decides whether to
                    // discard.
                    if (event.getY() < 0) {
                        recordingHint.setText("松开手指，取消录音");
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                        countingDown = false;
                        toast.cancel();
                    } else {
                        recordingHint.setText("手指上滑，取消录音");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    handled = true;
                    break;

                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    // A release above the area discards the audio; a release inside posts the
                    // stop, which sends the letter.
                    if (event.getY() < 0) {
                        // discard the recorded audio.
                        voiceRecorder.discardRecording();

                    } else {
                        // stop recording and send voice file
                        if (seconds >= 0 && seconds <= 60) {
                            countingDown = false;
                            handler.sendEmptyMessage(CMD_STOP_RECORDING);
                        }
                    }
                    handled = true;
                    break;
                default:
                    // Other actions, such as cancel, hide the overlay, discard the recording and
                    // return false.
                    recordingContainer.setVisibility(View.INVISIBLE);
                    if (voiceRecorder != null)
                        voiceRecorder.discardRecording();
                    break;
            }
            return handled;

        }
    }

    /**
     * Dispatches only on msg.what and runs on the looper of the thread that created this object.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CMD_START_RECORDING) {
                voiceRecorder.startRecording(null, "myself", context);
                System.out.println("###START" + msg.what);
            } else if (msg.what == CMD_STOP_RECORDING || msg.what > 60) {
                System.out.println("###STOP" + msg.what);
                try {
                    int length = voiceRecorder.stopRecoding();
                    // A positive length means a usable file: it is encoded into the letter
                    // content, the letter is sent as voice, and the file is deleted afterwards.
                    if (length > 0) {
                        voicePath = voiceRecorder.getVoiceFilePath();

                        File voiceFile = new File(voicePath);

                        letter.content = CommonUtils.encodeVoiceFile(voiceFile);
                        letter.length = length;
                        letter.currentContentType = Letter.CONTENT_TYPE_VOICE;
                        letter.isAnonymousSend = cbx_is_anonymous_send.isChecked();
                        writeLetterListener.writeLetter(user, letter);
                        voiceFile.delete();
                    } else if (length == -1011) {
                        // recorder reports missing permission
                        Toast.makeText(context, "无录音权限", Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached for zero or any negative length other than -1011.
                        Toast.makeText(context, "录音时间太短", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while stopping, encoding or sending ends here with a toast,
                    // and nothing further is sent.
                    e.printStackTrace();
                    Toast.makeText(context, "失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
                }

            } else if (msg.what >= 0 && msg.what <= 10) {
                // Values 11 to 60 fall through every branch, so only the last ten seconds show the
                // toast; for example, 7 shows "还可以说7秒". At 0 the toast, the recording overlay and
                // the bottom bar are hidden, and the next tick posts the stop.
                System.out.println("###Runing" + msg.what);
                myToastView.setText("还可以说" + msg.what + "秒");
                if (msg.what == 0) {
                    toast.cancel();
                    recordingContainer.setVisibility(View.GONE);
                    bar_bottom.setVisibility(View.GONE);
                } else {
                    toast.show();
                }
            }
        }
    };

    /**
     * Receives the user set through setUser and the shared letter, for both text and voice
     * letters.
     */
    public interface WriteLetterListener {
        void writeLetter(User user, Letter letter);
    }

    public void hideSoftInput() {
        // Hides the keyboard only when the text field is the active input target.
        if (manager.isActive(et_sendmessage)) {
            manager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        }
    }

}
