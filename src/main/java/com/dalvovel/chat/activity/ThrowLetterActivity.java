/*
 * Hosts the letter-writing screen. onCreate hands the layout's widgets to a ThrowLetterView, gives
 * it a user built from the stored id, and listens for a finished letter. A finished letter is
 * refused once a process-wide counter passes its limit; otherwise it is wrapped into an envelope
 * for ReceiverEnvelopeActivity and this screen closes. The other methods hide the keyboard on
 * leaving and report page start and end to the analytics agent.
 */
package com.dalvovel.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.Envelope;
import com.dalvovel.chat.bean.User;
import com.dalvovel.chat.domain.Letter;
import com.dalvovel.chat.viewholder.ThrowLetterView;

/**
 * 扔瓶子写信
 * 
 * */
public class ThrowLetterActivity extends Activity {
	private ThrowLetterView throwLetterView;
	private SharedPreferences sharePre;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.throw_letter_activity);
		// Private preferences file that holds the user id read below.
		sharePre = getSharedPreferences("user_preferences", Activity.MODE_PRIVATE);

		throwLetterView = new ThrowLetterView(this);
        // Every widget field is assigned before throwLetterView.init() is called.
        throwLetterView.bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
        throwLetterView.llyt_bottom = (LinearLayout) findViewById(R.id.llyt_bottom);
        throwLetterView.btn_set_mode_voice = (ImageView) findViewById(R.id.btn_set_mode_voice);
        throwLetterView.btn_set_mode_keyboard = (ImageView) findViewById(R.id.btn_set_mode_keyboard);
        throwLetterView.prompt_input_word_count = (TextView) findViewById(R.id.prompt_input_word_count);
        throwLetterView.rl_input_letter_content = (RelativeLayout) findViewById(R.id.rl_input_letter_content);
        throwLetterView.cbx_is_anonymous_send =(CheckBox) findViewById(R.id.cbx_is_anonymous_send);
        throwLetterView.ll_send_letter = (LinearLayout) findViewById(R.id.ll_send_letter);
        throwLetterView.ll_press_to_speak = (LinearLayout) findViewById(R.id.ll_press_to_speak);
        throwLetterView.recordingContainer = findViewById(R.id.recording_container);
        throwLetterView.micImage = (ImageView) findViewById(R.id.mic_image);
        throwLetterView.ic_write = (ImageView) findViewById(R.id.ic_write);
        throwLetterView.et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        throwLetterView.recordingHint = (TextView) findViewById(R.id.recording_hint);
        throwLetterView.init();
        User user = new User();
        // Only the id is set on this user, and a missing key yields 0.
        user.setId(sharePre.getInt("id", 0));
        throwLetterView.setUser(user);
        throwLetterView.setWriteLetterListener(new ThrowLetterView.WriteLetterListener() {

            
            @Override
            public void writeLetter(User user, Letter letter) {
            
            // Letter.currentNum is static, so one count is shared by every instance in the process
            // and grows here once per letter sent. With >, a send is refused only once the count
            // is above MAX_LETTER_COUNT.
            if (Letter.currentNum > Letter.MAX_LETTER_COUNT) {
                Toast.makeText(ThrowLetterActivity.this, "数量已超出1000个限制", Toast.LENGTH_SHORT).show();
            }else {

    	        Intent intent = new Intent(ThrowLetterActivity.this,ReceiverEnvelopeActivity.class);
    	        intent.putExtra("envelope", Envelope.buildByUserLetter(user, letter, true));
    	        ThrowLetterActivity.this.startActivity(intent);
    	        // The counter rises after the next screen is started, and finish() then closes
    	        // this one, removing it from the back stack.
    	        Letter.currentNum ++;
    	        ThrowLetterActivity.this.finish();
            }
            }
        });
	}
	
	/**
	 * Leaves only when the input is empty; with any text typed, the screen stays open and nothing
	 * happens.
	 */
	public void closeWindow(View view){
        String content = throwLetterView.et_sendmessage.getText().toString();
        if (content.length() < 1) {
            throwLetterView.hideSoftInput();
            this.finish();
        }
        
	}
	
	@Override
	protected void onStop() {
	    // Hides the soft keyboard each time the screen stops, including when it finishes after a
	    // send.
	    throwLetterView.hideSoftInput();
		
		super.onStop();
	}
	
	/********************************** 友盟统计  ****************************************/
    @Override
    public void onResume() {
            super.onResume();
            // The page name given to onPageStart must match the one given to onPageEnd in onPause
            // so that each visit is paired.
            MobclickAgent.onPageStart("写信页面"); //统计页面
            MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("写信页面");
            MobclickAgent.onPause(this);
    }
}
