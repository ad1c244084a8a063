/*
 * Displays the letter text from the "data" extra with three buttons. Back finishes, the unreply
 * button only shows a toast, and reply calls CommonUtils.random with a per-user preference key and
 * 1.5f. That call reports through mCallBack. There onCallBack0 either shows a toast for codes 0
 * and 3 or opens ReceiverEnvelopeActivity with an alternating envelopeStype.
 */
package com.dalvovel.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.utils.CommonUtils;
import com.dalvovel.chat.utils.UIHelper;

public class EnvelopeActivity extends BaseActivity {
    private ImageView mIcBack;
    private String mData;
    private TextView mTvContent;
    private Button  mBtnReply, mBtnUnReply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envelope);
        initView();
    }

    private void dealDataToView() {
        mData = getIntent().getStringExtra("data");
        mTvContent.setText(mData);
    }
    
    private void initView() {
        mTvContent = (TextView) findViewById(R.id.content);
        mIcBack = (ImageView)findViewById(R.id.back);
        mBtnReply = (Button)findViewById(R.id.reply);
        mBtnUnReply = (Button)findViewById(R.id.unreply);
        mIcBack.setOnClickListener(clickListener);
        mBtnReply.setOnClickListener(clickListener);
        mBtnUnReply.setOnClickListener(clickListener);
        // Runs after the views are looked up, because it writes into mTvContent.
        dealDataToView();
    }
    
    int openedCount = 0;
    /**
     * One listener serves all three buttons and tells them apart by view identity.
     */
    private OnClickListener clickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(v == mIcBack) {
                finish();
            } else if(v == mBtnReply) {
                // The key appends the current user id, so each user's count is stored under its
                // own key.
                CommonUtils.random(EnvelopeActivity.this, false, "envelope_cur_count"+AppContext.getInstance().getUserId(), 1.5f, mCallBack);
            } else if (v == mBtnUnReply) {
                UIHelper.Toast(EnvelopeActivity.this, "今天没有信纸了");
            }
        }
    };
    /**
     * Declared after clickListener, but read only when a button is clicked, by which time field
     * initialization has finished.
     */
    private CommonCallBack mCallBack = new CommonCallBack() {

        @Override
        public void onCallBack1(int actionCode) {

        }

        @Override
        public void onCallBack2(int actionCode) {

        }

        @Override
        public void onCallBack0(int actionCode) {
            // Codes 0 and 3 only show a toast and open nothing; every other code opens a letter.
            if(actionCode==0) {
                UIHelper.Toast(EnvelopeActivity.this, "今天没有你的信了");
            } else if(actionCode==3) {
                UIHelper.Toast(EnvelopeActivity.this, "没有收到来信，再接再厉哦");
            } else {
                // openedCount counts letters opened in this activity, and openedCount % 2 alternates
                // envelopeStype between 1 and 0, starting at 1.
                openedCount++;
                startActivity(new Intent(EnvelopeActivity.this, ReceiverEnvelopeActivity.class).putExtra("envelopeStype", openedCount%2));
            }
        }
    
    };
    String toEmId = "db7f404062a798e24e7e25b01956b219";

}
