/*
 * Shows one album photo with its comment list and lets the logged-in user like it, comment on it,
 * reply to a comment or delete a comment, then returns the updated counts to the caller. onCreate
 * reads the photo and album id from the intent and builds the emoji pages and the list adapter.
 * initData then loads the user's id, name and header from preferences and starts the first page
 * query. The single shared blumCommentInfo carries the reply target, the sender fields and the id
 * to delete; click handlers fill it before DoCommentActionAsync reads it on its background thread.
 * DoCommentActionQueryAsync pages comments using minId as the cursor, and each result also
 * refreshes the counts, like state and photo through upUi. Static goToThere helpers build the
 * intents that open this screen or WaywardCommentActivity from trends or notifications.
 */
package com.dalvovel.chat.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.adapter.ExpressionAdapter;
import com.dalvovel.chat.adapter.ExpressionPagerAdapter;
import com.dalvovel.chat.bean.CommentPictureUI;
import com.dalvovel.chat.bean.Entity;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.bean.NotifyItem;
import com.dalvovel.chat.bean.PictureDetail;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.domain.BlumCommentInfo;
import com.dalvovel.chat.task.AddLikeAsyAtComment;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.task.IsLikeAsy;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.JsonUtils;
import com.dalvovel.chat.utils.SmileUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.ExpandGridView;
import com.dalvovel.chat.widget.PasteEditText;
import com.dalvovel.chat.widget.PullRefreshListView;
import com.dalvovel.chat.widget.SlideView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnSlideListener so every row's SlideView reports to onSlide, and OnClickListener for
 * the back, praise, emoji and send controls.
 */
public class BlumCommentActivity extends Activity implements SlideView.OnSlideListener, View.OnClickListener {

    private ImageView ivBack;//返回按钮
    private ProgressDialog progressDialog;//此界面加载数据的进度条提示
    private LinearLayout rl_comment_panel;//发表评论的地方
    private InputMethodManager inputMethodManager;//软键盘管理器
    private Button btn_send;//发送按钮
    private LinearLayout emojiIconContainer;//底部表情栏
    private PasteEditText et_sendmessage;//评论或回复输入框
    private BlumCommentAdapter myAdapter;//评论Listview的适配器
    private ImageView ic_add_praise, ic_del_praise;//点赞动画显示View
    private PullRefreshListView lv_all_comment_list;//显示评论集合Listview
    private AnimationDrawable mDelPraiseAnimation;//点赞动画展示
    private List<String> reslist; //表情名集合
    /* 需要传递过来的个人数据项 */
    private ImgItem imgItem;//保存传递过来的图片的相关数据
    private int lid;// 相册ID
    private ImageView blum_item;//此界面展示的照片数据
    private int currentLoginUserId;//当前登录的用户ID
    private String currentLoginUserHeader;//当前登录的用户头像url
    private String currentLoginUserName;//当前登录的用户昵称
    /**
     * Set by a row's delete button just before DoCommentActionAsync runs with DELETE_ACTION;
     * doInBackground copies it into blumCommentInfo's id.
     */
    private String currentDelBlumCommentInfoId;//即将删除的评论编号，即其ID
    /**
     * Shared between the reply selection, the send button and both async tasks: it holds the
     * target lid and cid and the reply user fields, and before a send it also gets the sender's
     * own fields.
     */
    private BlumCommentInfo blumCommentInfo;//保存回复评论的相关数据
    /**
     * The one row whose delete button is currently slid open, or null; onSlide updates it, and the
     * item click ignores taps while it is open.
     */
    private SlideView mLastSlideViewWithStatusOn;//用来设置滑动删除item只展示一个
    private DownloadImageUtils loadImage;//ImageView对象中加载网络图片对象
    /* 可动态显示的评论数，喜欢（即点赞）的人数 */
    private CommentPictureUI commentPicture;
    private TextView tv_comment_count, tv_heartbeat_count;//分别表示评论数和喜欢的人数TextView布局
    private Activity mActivity;
    private LinearLayout ll_opt_praise;
    private Resources resources;
    private ImageView iv_emoticons_normal;//底部表情默认显示
    private ImageView iv_emoticons_checked;//底部表情触发后显示
    private ViewPager expressionViewpager;
    private ImageView iv_praise;
    /**
     * Id of the last comment in the adapter after the latest non-empty page; load-more queries
     * parse it as the paging cursor, while a refresh sends 0 instead.
     */
    private String minId = "0";//Listview加载刷新参数
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blum_comment);
        // Sets the window to full width and full height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mActivity = this;
        // -1 when the caller gave no lid; initData copies this into blumCommentInfo's lid.
        lid = getIntent().getIntExtra("lid", -1);
        // imgItem must be present, because initData, both tasks and the back handlers all
        // dereference it.
        imgItem = (ImgItem) getIntent().getSerializableExtra("imgItem");
        loadImage = new DownloadImageUtils(mActivity);
        resources = getResources();
        blum_item = (ImageView) findViewById(R.id.blum_item);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        ic_add_praise = (ImageView) findViewById(R.id.ic_add_praise);
        ic_del_praise = (ImageView) findViewById(R.id.ic_del_praise);
        ll_opt_praise = (LinearLayout) findViewById(R.id.ll_opt_praise);
        lv_all_comment_list = (PullRefreshListView) findViewById(R.id.lv_all_comment_list);
        rl_comment_panel = (LinearLayout) findViewById(R.id.rl_comment_panel);//底部编辑栏
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);//表情
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);//底部表情触发后显示
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);//底部表情默认显示
        et_sendmessage = (PasteEditText) findViewById(R.id.et_sendmessage);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager); //表情显示
        btn_send = (Button) findViewById(R.id.btn_send);//回复或者评论发送
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);//评论数控件
        tv_heartbeat_count = (TextView) findViewById(R.id.tv_heartbeat_count);//喜欢人数控件

        // Builds ee_1 to ee_35; getGridChildView splits these over two pages, so this list must
        // exist before the pages are built.
        reslist = getExpressionRes(35);//表情
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        // Two pages: the first with 20 emoji plus a delete key, the second with the remaining 15
        // plus a delete key.
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        // 设置list view的适配器
        myAdapter = new BlumCommentAdapter(this);
        lv_all_comment_list.setAdapter(myAdapter);
        ivBack = (ImageView) findViewById(R.id.back);//返回按钮
        // Order matters: initData creates blumCommentInfo and commentPicture, which setHintText
        // and the listeners use, and setHintText creates inputMethodManager, which hideInputMethod
        // needs.
        initData();//数据初始化
        registerListener();//注册监听器
        setHintText();//根据从别处传递过来的数据项，设置et_sendmessage的hint，显示回复某人
        //表示是从推送消息通知过来的，需求获取是否喜欢型数据
        getIsLikeState();
    }

    private void initData() {
        // Missing preferences give id -1 and empty header and name strings.
        SharedPreferences sp = getSharedPreferences("user_preferences", MODE_PRIVATE);
        currentLoginUserId = sp.getInt("id", -1);
        currentLoginUserHeader = sp.getString("header", "");//注意调用者与提供者的值一致
        currentLoginUserName = sp.getString("nikename", "");
        // Starts the first page query now; its result is delivered on the main thread after
        // onCreate returns, by which time commentPicture below exists for upUi.
        new DoCommentActionQueryAsync().execute(DoCommentActionQueryAsync.PULL_TYPE_REFRESH);
        commentPicture = new CommentPictureUI(tv_comment_count, tv_heartbeat_count);//动态改变显示的评论和喜欢情况参数
        //获取传递过来的评论数、点赞数以及相应是否喜欢数据，进行显示
        String commentCount = getIntent().getStringExtra("commentCount");//获取评论数
        // A missing or empty extra counts as 0; for example "12" becomes 12.
        commentPicture.commentNum = Integer.parseInt(TextUtils.isEmpty(commentCount) ? "0" : commentCount);//获取评论数并显示到布局
        commentPicture.setCommentCount();
        String likeCount = getIntent().getStringExtra("likeCount");//获取点赞（即喜欢）数
        commentPicture.heartbeatNum = Integer.parseInt(TextUtils.isEmpty(likeCount) ? "0" : likeCount);
        commentPicture.setHeartbeatNum();
        //用网络显示特定的照片
        loadImage.fillImageView(blum_item, imgItem.getImgUrl(), 1);
        blumCommentInfo = new BlumCommentInfo();
        // The default target is the album and the photo itself; a tapped comment or the notify
        // extras in setHintText replace these.
        blumCommentInfo.setLid(String.valueOf(lid));
        blumCommentInfo.setCid(String.valueOf(imgItem.getId()));
        // The initial praise icon comes from the passed flag; upUi resets it once the server
        // detail arrives.
        if(imgItem.isAlreadyLike()) {
            iv_praise.setImageResource(R.drawable.list_photo_praise_pre);
        } else {
            iv_praise.setImageResource(R.drawable.list_photo_praise_gray);
        }
    }

    // 添加控件的监听器

    private void registerListener() {
        ivBack.setOnClickListener(this);
        iv_praise.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        iv_emoticons_normal.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // 添加滑动事件-下拉刷新
        lv_all_comment_list.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down brings the comment bar back and reloads from the first page.
                if(rl_comment_panel.getVisibility() == View.GONE) {
                    rl_comment_panel.setVisibility(View.VISIBLE);
                }
                new DoCommentActionQueryAsync().execute(DoCommentActionQueryAsync.PULL_TYPE_REFRESH);
            }
        });
        // 添加加载事件
        lv_all_comment_list.setOnLoadListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more hides the comment bar while the next page, cursored by minId, is
                // fetched.
                if(rl_comment_panel.getVisibility() == View.VISIBLE) {
                    rl_comment_panel.setVisibility(View.GONE);
                }
                new DoCommentActionQueryAsync().execute(DoCommentActionQueryAsync.PULL_TYPE_LOAD_MORE);
            }
        });
        //设置listView点击回复事件
        lv_all_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While a row's delete button is open, a tap is not taken as a reply selection.
                if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn.isOpen()) {
                    return;
                }
                // For example, tapping the first comment reports position 1 and reads index 0.
                BlumCommentInfo comment = myAdapter.getCommentsList().get(position - 1);//listView有一个头部header
                // Replies to one's own comment are refused by comparing the comment's uid string
                // with the logged-in id as a string.
                if (comment.getUid().equals(String.valueOf(currentLoginUserId))) {
                    Toast.makeText(mActivity, "对不起，您不能回复自己的评论。", Toast.LENGTH_LONG).show();
                } else {
                    if(rl_comment_panel.getVisibility() == View.GONE) {
                        rl_comment_panel.setVisibility(View.VISIBLE);
                    }
                    // Only the target fields change here; the text and sender fields are filled
                    // when send is pressed.
                    blumCommentInfo.setReplyUid(comment.getUid());
                    blumCommentInfo.setReplyUname(comment.getUname());
                    blumCommentInfo.setReplyUheader(comment.getUheader());
                    blumCommentInfo.setLid(comment.getLid());
                    blumCommentInfo.setCid(comment.getCid());
                    et_sendmessage.setHint("回复" + comment.getUname());
                }
            }
        });
        //设置ListView上拉或下拉时，屏蔽评论栏
        lv_all_comment_list.setOnSlideUpListener(new PullRefreshListView.OnSlideUpListener() {
            @Override
            public void onSlidingUp() {
                // Sliding up hides both the comment bar and the emoji panel; sliding down only
                // shows the bar again and leaves the emoji panel closed.
                rl_comment_panel.setVisibility(View.GONE);//隐藏评论区域
                isShowEmoticonPanel(false);
            }
        });
        lv_all_comment_list.setOnSlideDownListener(new PullRefreshListView.OnSlideDownListener() {
            @Override
            public void onSlidingDown() {
                rl_comment_panel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 隐藏评论栏、表情栏和键盘
     * @param view
     */
    public void onComment(View view) {
        // Also resets the emoji toggle to its normal icon, so the next tap on it opens the panel.
        rl_comment_panel.setVisibility(View.GONE);
        emojiIconContainer.setVisibility(View.GONE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.GONE);//隐藏表情显示默认表情框
        hideInputMethod();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Result code 1 carries commentNum as an int, the like count as the text currently
                // shown, and the current like flag; onKeyDown sends the same data.
                Intent data = new Intent();
                data.putExtra("commentCount", commentPicture.commentNum);
                data.putExtra("likeCount", tv_heartbeat_count.getText().toString());
                data.putExtra("isLike", imgItem.isAlreadyLike());
                setResult(1, data);
                this.finish();
                break;
            case R.id.iv_praise://点击点赞
                // When the album id equals the logged-in user's id, the tap opens the list of
                // likers for this photo instead of toggling a like.
                if(blumCommentInfo.getLid().equals(String.valueOf(currentLoginUserId))) {//点击自己的照片，则进入HeartbeatListActivity
                    Intent intent = new Intent(this, HeartbeatListActivity.class);
                    intent.putExtra("cid", imgItem.getId());
                    startActivity(intent);
                    return;
                }
                // Only the animation is picked here from the current flag; AddLikeAsyAtComment
                // gets imgItem, the count view and the icon to act on.
                if (imgItem.isAlreadyLike()) {//取消点赞
                    delPraiseAnimation();
                }
                else {
                    addPraiseAnimation();
                }
                // This local lid hides the field of the same name; it is the album id held in
                // blumCommentInfo, which a reply selection or the notify extras may have changed.
                int lid = Integer.parseInt(blumCommentInfo.getLid());//点赞
                new AddLikeAsyAtComment(mActivity, imgItem, ll_opt_praise,
                        commentPicture.tv_heartbeat_count, iv_praise).execute(lid);
                break;
            case R.id.iv_emoticons_normal:
                // Opening the emoji panel also closes the keyboard so the two do not share the
                // screen.
                isShowEmoticonPanel(true);
                hideInputMethod();//隐藏软件盘
                break;
            case R.id.iv_emoticons_checked:
                isShowEmoticonPanel(false);
                hideInputMethod();
                break;
            case R.id.btn_send://回复或者评论发送
                // The keyboard is hidden before the empty check, so it closes even when nothing is
                // sent.
                hideInputMethod();
                if (TextUtils.isEmpty(et_sendmessage.getText())) {
                    Toast.makeText(mActivity, "评论内容不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Sender fields go into the shared blumCommentInfo right before the task
                    // starts, since doInBackground reads that object off the main thread.
                    blumCommentInfo.setCommentText(et_sendmessage.getText().toString());
                    blumCommentInfo.setUid(String.valueOf(currentLoginUserId));
                    blumCommentInfo.setUname(currentLoginUserName);
                    blumCommentInfo.setUHeader(currentLoginUserHeader);
                    doCommentAction(DoCommentActionAsync.ADD_ACTION);//发送至服务器
                    //回复后清空回复框、隐藏表情框
                    et_sendmessage.setText("");
                    et_sendmessage.setHint("");
                    isShowEmoticonPanel(false);
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With commentPicture still null, no result is set and the activity just finishes.
            if (commentPicture != null) {
                Intent data = new Intent();
                data.putExtra("commentCount", commentPicture.commentNum);
                data.putExtra("likeCount", tv_heartbeat_count.getText().toString());
                data.putExtra("isLike", imgItem.isAlreadyLike());
                setResult(1, data);
            }
            finish();
            // Returning true consumes the back key so the default handling does not also run.
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * @see com.dalvovel.chat.widget.SlideView.OnSlideListener#onSlide(android.view.View, int)
     */
    @Override
    public void onSlide(View view, int status) {
        // Any other row still open is closed, so at most one delete button shows at a time.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // Only the opened state is recorded; other statuses leave the field pointing at the last
        // opened row.
        if (status == 2) {// 滑动删除item已展开
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }
    /**
     * 是否显示表情面板或者评论区域
     * @param isShowEmoticonPanel
     */
    public void isShowEmoticonPanel(boolean isShowEmoticonPanel) {
        // The normal and checked emoji icons are always shown one at a time, opposite each other.
        if (isShowEmoticonPanel) {
            emojiIconContainer.setVisibility(View.VISIBLE);
            iv_emoticons_normal.setVisibility(View.GONE);
            iv_emoticons_checked.setVisibility(View.VISIBLE);
        } else {
            emojiIconContainer.setVisibility(View.GONE);
            iv_emoticons_normal.setVisibility(View.VISIBLE);
            iv_emoticons_checked.setVisibility(View.GONE);
        }
    }

    /**
     * 生成第page页表情的GridView
     * @param page
     * @return 表情页View
     */
    private View getGridChildView(int page) {
        View view = LayoutInflater.from(this).inflate(R.layout.expression_gridview, expressionViewpager, false);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        // Page 1 gets indices 0 to 19 (ee_1 to ee_20); page 2 gets index 20 to the end (ee_21 to
        // ee_35). Any other page number gets only the delete key.
        if (page == 1) {
            list.addAll(reslist.subList(0, 20));
        } else if (page == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // Every page ends with the delete key as its last cell.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(BlumCommentActivity.this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class<?> clz = Class.forName("com.dalvovel.chat.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        et_sendmessage.append(SmileUtils.getSmiledText(mActivity, (String) field.get(null)));
                    }
                    else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(et_sendmessage.getText())) {
                            int selectionStart = et_sendmessage.getSelectionStart();// 获取光标的位置
                            // A cursor at 0 has nothing before it to delete.
                            if (selectionStart > 0) {
                                String body = et_sendmessage.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // A whole emoji token is removed when the text from the last '['
                                // before the cursor up to the cursor is a known SmileUtils key,
                                // otherwise one character. For example, with text hi[abc] and the
                                // cursor at 7, i is 2; if [abc] is a key, characters 2 to 7 go and
                                // hi remains.
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        et_sendmessage.getEditableText().delete(i, selectionStart);
                                    else
                                        et_sendmessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    et_sendmessage.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }

    /**
     * 初始化表情ｇｒｉｄＶｉｅｗ表情页面中具体的表情
     * @param getSum
     * 需要获取表情的总数
     * @return 一个装有各表情名字的集合
     */
    public List<String> getExpressionRes(int getSum) {
        // Names run from ee_1 to ee_getSum; 35 gives 35 names, and 0 or less gives an empty list.
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

    public void doCommentAction(int action) {
        // Each call runs a new task; the data it needs must already be in blumCommentInfo or
        // currentDelBlumCommentInfoId.
        new DoCommentActionAsync().execute(action);
    }

    /**
     * 评论 回复 删除都在此操作
     * 点赞在AddLikeAsyAtComment中
     */
    public class DoCommentActionAsync extends BaseAsyncTask<Integer, Void, Entity> {
        /**
         * Passed as params[0]; any value other than these two is marked as a delete in optType but
         * sends nothing and ends in the failure toast.
         */
        public static final int ADD_ACTION = 1;
        public static final int DELETE_ACTION = 2;
        private int optType;//操作标记

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Entity doInBackground(Integer... params) {
            optType = params[0] == ADD_ACTION ? ADD_ACTION : DELETE_ACTION;
            //Entity对象封装了服务器发送的字符串信息
            Entity entity = null;
            if (params[0] == ADD_ACTION) {//上传回复与评论信息
                entity = AppContext.getInstance().addComment(blumCommentInfo);
            }
            else if (params[0] == DELETE_ACTION) {//删除评论
                // The id chosen by the row's delete button is copied in just before the delete
                // call.
                blumCommentInfo.setId(currentDelBlumCommentInfoId);
                entity = AppContext.getInstance().deleteComment(blumCommentInfo);
            }
            return entity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for each task and kept in the activity field, which
            // onPostExecute dismisses.
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("正在提交数据，请稍后...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Entity result) {
            super.onPostExecute(null);
            progressDialog.dismiss();
            String msg;
            // State 1 is success, state 2 carries a server message to show, and a null entity or
            // any other state gets the generic failure text.
            if (result != null && result.getState() == 1) {
                if (optType == ADD_ACTION) {//评论或者回复成功
                    msg = "评论或回复成功！";
                    // On add success the response data is parsed as the full comment list, which
                    // replaces the adapter's rows.
                    String content = result.getData().toString();
                    ArrayList<BlumCommentInfo> tempInfos = JsonUtils.parseComments(content);//更新评论数据
                    myAdapter.clear();
                    myAdapter.addAll(tempInfos);
                }
                else {//删除评论成功
                    msg = "删除评论成功！";
                }
                //动态改变评论数
                updateCommentCount(optType);
            }
            else if (result != null && result.getState() == 2) {
                msg = result.getMessage();
            }
            else {
                msg = "数据提交失败，维护人员。";
            }
            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 评论刷新显示[最新]
     */
    public class DoCommentActionQueryAsync extends BaseAsyncTask<Integer, Void, Entity> {
        public static final int PULL_TYPE_REFRESH = 1;
        public static final int PULL_TYPE_LOAD_MORE = 2;
        private int pullType;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Both indicators are reset because a cancelled task may have been either kind.
            lv_all_comment_list.onRefreshComplete();
            lv_all_comment_list.onLoadMoreComplete();
        }

        @Override
        protected Entity doInBackground(Integer... params) {
            // Any value other than PULL_TYPE_REFRESH is treated as load-more.
            pullType = params[0] == PULL_TYPE_REFRESH ? PULL_TYPE_REFRESH : PULL_TYPE_LOAD_MORE;//判断上拉或下啦，得到pullType的值
            Entity entity;
            if(pullType == PULL_TYPE_REFRESH) {
                // A refresh asks from offset 0 for the photo passed in the intent.
                entity = AppContext.getInstance().queryCommentByPaging(String.valueOf(currentLoginUserId),
                        0, String.valueOf(imgItem.getId()));
            }
            else {
                // Load-more asks after minId for blumCommentInfo's cid, which a reply selection
                // can change.
                entity = AppContext.getInstance().queryCommentByPaging(String.valueOf(currentLoginUserId),
                        Integer.parseInt(minId), blumCommentInfo.getCid());
            }
            return entity;//带数据
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Entity result) {
            if (pullType == PULL_TYPE_REFRESH) {// 下拉刷新操作，先清理控件中显示的数据
                // A refresh empties the list here and tells the list view at once, whatever the
                // result brings.
                myAdapter.getCommentsList().clear();// 清理控件中显示的Comment数据
                myAdapter.notifyDataSetChanged();
                lv_all_comment_list.onRefreshComplete();
            }
            else {
                // Load-more only stops its indicator; existing rows stay, and new ones are
                // appended below them.
                lv_all_comment_list.onLoadMoreComplete();
            }
            //转换、解析被删除的照片信息
            if (result != null) {
                Object content = result.getData();
                // The marker string imgisdel as data means the photo is gone; the activity closes
                // 1.5 seconds after the toast.
                if ("imgisdel".equals(content.toString())) {
                    //被用户删除的照片，不能再访问了
                    Toast.makeText(mActivity, "该照片已被用户删除，即将返回前一页", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                }
                else {
                    String json = content.toString();
                    PictureDetail pictureDetail = JsonUtils.parsePictureDetail(json);
                    if (pictureDetail != null) {
                        // Counts, like state and photo are refreshed from the server detail on
                        // every page, both refresh and load-more.
                        upUi(pictureDetail);
                        ArrayList<BlumCommentInfo> tempInfos = pictureDetail.listImgComment;
                        if (tempInfos != null && tempInfos.size() != 0) {
                            myAdapter.addAll(tempInfos);
                            // The last row's id becomes the next cursor; for example, if the last
                            // row has id 40, the next load-more passes 40.
                            minId = myAdapter.getCommentsList().get(myAdapter.getCount() - 1).getId();//保存最后一个元素的值，下次加载递增
                            lv_all_comment_list.setEndText("下拉加载更多");
                        }
                        else if (pullType == PULL_TYPE_REFRESH) {
                            lv_all_comment_list.setEndText("一楼到手，天下我有！");
                        }
                        else {
                            lv_all_comment_list.setEndText("已加载全部数据");
                        }
                    }
                }
            } else {
                Toast.makeText(mActivity, "请求网络出错", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 动态改变显示的评论数（依据评论或回复成功或失败）
     * @param optType
     */
    private void updateCommentCount(int optType) {
        // Adds 1 after a successful add and subtracts 1 after a successful delete; any other value
        // only redraws.
        switch (optType) {
            case DoCommentActionAsync.ADD_ACTION:
                ++commentPicture.commentNum;
                break;
            case DoCommentActionAsync.DELETE_ACTION:
                --commentPicture.commentNum;
                break;
            default:
                break;
        }
        commentPicture.setCommentCount();//评论数数据改变后，刷新显示
    }

    /**
     * Holds the comment rows in display order and wraps each row in a SlideView whose slide-out
     * button deletes that comment.
     */
    private class BlumCommentAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<BlumCommentInfo> infos;

        public BlumCommentAdapter(Context context) {
            this.infos = new ArrayList<BlumCommentInfo>();
            this.mContext = context;
        }

        /**
         * 模拟数组填充数据
         * @param list
         */
        public void addAll(ArrayList<BlumCommentInfo> list) {
            // Null or empty lists are ignored without a redraw, so an empty page leaves the view
            // as it was.
            if(list ==null || list.size() ==0) {
                return;
            }
            infos.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * 清空集合
         */
        public void clear() {
            // Does not notify the view; the callers here either call addAll right after or notify
            // themselves.
            infos.clear();
        }

        /**
         * Returns the adapter's own list, so clearing it through here changes the adapter
         * directly.
         */
        public List<BlumCommentInfo> getCommentsList() {
            return infos;
        }

        //移除对应位置的元素
        public void remove(int position) {
            infos.remove(position);
            notifyDataSetChanged();
        }
        //添加元素
        public void add(BlumCommentInfo blumCommentInfo) {
            // Inserts at index 0 so a new row appears at the top.
            infos.add(0, blumCommentInfo);//显示在最上面
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views so a reused row skips the lookups.
         */
        private class ViewHolder {
            ImageView iv_face;// 头像
            TextView tv_name; /* 评论者姓名、评论内容、楼层、图片 */
            TextView tv_comment;
            TextView tv_floor;
            View lv_item_divider;
            RelativeLayout holder;// 删除View
            public ViewHolder(View view) {
                iv_face = (ImageView) view.findViewById(R.id.ic_face);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_comment = (TextView) view.findViewById(R.id.tv_comment);
                tv_floor = (TextView) view.findViewById(R.id.tv_floor);
                lv_item_divider = view.findViewById(R.id.lv_item_divider);
                holder = (RelativeLayout) view.findViewById(R.id.holder);
            }
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reused rows are SlideViews made below, so the cast holds for views this adapter
            // returned.
            SlideView slideView = (SlideView) convertView;
            if (slideView == null) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_comment, parent, false);
                slideView = new SlideView(mContext);
                slideView.setContentView(itemView);
                slideView.setButtonText("删除");
                slideView.setOnSlideListener(BlumCommentActivity.this);
                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            }
            else {
                holder = (ViewHolder) slideView.getTag();
            }
            if (infos.size() == 0) {
                holder.lv_item_divider.setVisibility(View.GONE);
                slideView = null;
            }
            else {
                final BlumCommentInfo blumCommentInfo = infos.get(position);
                String uHeader = blumCommentInfo.getUheader();
                loadImage.fillImageView(holder.iv_face, uHeader, 0);
                String uName = blumCommentInfo.getUname();
                holder.tv_name.setText(uName);
                String commentText = blumCommentInfo.getCommentText();
                if(!TextUtils.isEmpty(blumCommentInfo.getReplyUname())){
                    commentText = "回复" + blumCommentInfo.getReplyUname() + ":" + commentText;
                }
                holder.tv_comment.setText(SmileUtils.getSmiledText(mActivity, commentText));
                // Floors count down from the top: with 5 rows, position 0 is floor 5 and position
                // 4 is floor 1.
                blumCommentInfo.setFloor(infos.size() - position);//根据动态实现楼层序号
                holder.tv_floor.setText(blumCommentInfo.getFloor());
                // 在此点击事件中，先请求服务器删除数据，然后从列表中移除
                holder.holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured when this row was bound.
                        BlumCommentInfo delBlumCommentInfo = infos.get(position);
                        if(delBlumCommentInfo.getLid().equals(String.valueOf(currentLoginUserId)) ||
                                delBlumCommentInfo.getUid().equals(String.valueOf(currentLoginUserId))) {//自己的照片或自己的评论
                            currentDelBlumCommentInfoId = delBlumCommentInfo.getId();
                            doCommentAction(DoCommentActionAsync.DELETE_ACTION);//发送信息到服务器进行数据删除
                            // The row is removed from the list at once, before the server answers;
                            // a failed delete only shows the failure toast.
                            myAdapter.remove(position);
                        }
                        else {
                            Toast.makeText(mActivity, "对不起，您无删除权限", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // Each binding links the comment to its current row and closes that row, so a
                // reused row never shows an old open button.
                blumCommentInfo.slideView = slideView;
                blumCommentInfo.slideView.shrink();
            }
            return slideView;
        }
    }

    private void addPraiseAnimation() {//点赞动画
        ic_add_praise.setVisibility(View.VISIBLE);
        // Moves the icon down by twice its own height over 800 ms; meanwhile it fades from 0.3 to
        // 1 during the first 400 ms and back to 0.3 during the next 400 ms.
        TranslateAnimation moveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2);
        moveAnimation.setDuration(800);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden when the move ends, so the icon shows only during the animation.
                ic_add_praise.setVisibility(View.GONE);
            }
        });
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
        fadeInAnimation.setDuration(400);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.3f);
        fadeOutAnimation.setDuration(400);
        fadeOutAnimation.setStartOffset(400);
        // false lets each animation keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(moveAnimation);
        animationSet.addAnimation(fadeInAnimation);
        animationSet.addAnimation(fadeOutAnimation);
        ic_add_praise.startAnimation(animationSet);
    }

    /**
     * 取消点赞动画
     */
    private void delPraiseAnimation() {
        ic_del_praise.setVisibility(View.VISIBLE);
        if (mDelPraiseAnimation == null) {
            // The drawable is read once and reused; it must be an AnimationDrawable or the cast
            // throws.
            mDelPraiseAnimation = (AnimationDrawable) ic_del_praise.getDrawable();
        }
        mDelPraiseAnimation.start();
        // After 800 ms the frames stop if still running, and the icon is hidden again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDelPraiseAnimation.isRunning()) {
                    mDelPraiseAnimation.stop();
                }
                ic_del_praise.setVisibility(View.GONE);
            }
        }, 800);
    }

    /**
     * 获取是否喜欢状态数据
     */
    public void getIsLikeState() {
        if (getIntent().getBooleanExtra("from_notify", false)) {
            String cid = String.valueOf(imgItem.getId());
            // A first list entry of "1" means liked and anything else means not liked; only the
            // flag changes, not the praise icon.
            new IsLikeAsy(cid, new IsLikeAsy.IsLikeCallback() {
                @Override
                public void isLiked(ArrayList<String> likedList) {
                    imgItem.setAlreadyLike("1".equals(likedList.get(0)));
                }
            },0).execute();
        }
    }

    /**
     * 显示软键盘，并设置回复提示
     */
    public void setHintText() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the forced keyboard are requested 300 ms later on the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                et_sendmessage.requestFocus();//显示光标
                inputMethodManager.showSoftInput(et_sendmessage, InputMethodManager.SHOW_FORCED);//显示输入法
            }
        }, 300);
        Intent intent = getIntent();
        String uname = intent.getStringExtra("uname");// 从其他地方过来的数据
        // A non-empty uname extra makes this a reply: the target comes from the extras, with 0 for
        // a missing lid, cid or uid, and replaces what initData set.
        if (uname != null && uname.length() > 0) {
            blumCommentInfo.setLid(String.valueOf(intent.getIntExtra("lid", 0)));
            blumCommentInfo.setCid(String.valueOf(intent.getIntExtra("cid", 0)));
            blumCommentInfo.setReplyUid(String.valueOf(intent.getIntExtra("uid", 0)));
            blumCommentInfo.setReplyUheader(intent.getStringExtra("uheader"));
            blumCommentInfo.setReplyUname(uname);
            et_sendmessage.setHint("回复：" + uname);
        }
    }

    /**
     * 隐藏输入框
     */
    public void hideInputMethod() {
        // inputMethodManager is set in setHintText, so this must not run before it.
        if (inputMethodManager.isActive(et_sendmessage)) {
            inputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        }
    }

    @Override
    public void finish() {
        // Every finish, including the delayed one after a deleted photo, closes the keyboard
        // first.
        hideInputMethod();
        super.finish();
    }

    /**
     * 打开动态评论界面，传递动态数据
     * @param context
     * @param item
     */
    public static void goToThere(Context context, Trend item) {
        // Opens WaywardCommentActivity, not this screen, with the trend as an extra.
        Intent intentBlumComment = new Intent(context, WaywardCommentActivity.class);
        intentBlumComment.putExtra("trend", item);
        context.startActivity(intentBlumComment);
    }

    /**
     * Same as the method above, plus the list index, and started for a result with
     * WaywardCommentActivity.TREND_REQUEST_CODE so the caller can match the reply.
     */
    public static void goToThere(BaseActivity context, Trend item, int index) {
        Intent intentBlumComment = new Intent(context, WaywardCommentActivity.class);
        intentBlumComment.putExtra("trend", item);
        intentBlumComment.putExtra("index", index);
        context.startActivityForResult(intentBlumComment, WaywardCommentActivity.TREND_REQUEST_CODE);
    }

    public static void goToThere(Context context, NotifyItem item) {
        int type = item.type;
        boolean canUseRx = false;
        // Types above 4 are trend notifications carried in rx and are shifted down by 4; for
        // example type 6 opens the trend screen and becomes 2, while type 2 stays 2 and opens this
        // screen.
        if(type > 4) {
            canUseRx = true;
            type -= 4;
        }
        Intent intentBlumComment;
        if(canUseRx) {
            // A trend notification without rx shows a toast and opens nothing.
            if(item.rx == null) {
                UIHelper.Toast(context, "内容已被楼主删除");
                return;
            }
            intentBlumComment = new Intent(context, WaywardCommentActivity.class);
            intentBlumComment.putExtra("trend", item.rx);
        } else {
            intentBlumComment = new Intent(context, BlumCommentActivity.class);
            intentBlumComment.putExtra("lid", item.cid);
            intentBlumComment.putExtra("uid", item.uid);
            // pid is narrowed to int for both the cid extra and the ImgItem id.
            intentBlumComment.putExtra("cid", (int)item.pid);
            intentBlumComment.putExtra("uheader", item.uHeader);
            // Type 2 leaves out uname, so setHintText sets no reply target and the screen opens
            // for a plain comment; other types open as a reply to item.uName.
            if(type != 2) {
                intentBlumComment.putExtra("uname", item.uName);
            }
            intentBlumComment.putExtra("imgItem", new ImgItem((int)item.pid, item.imgUrl, item.likeCount, item.commentCount));
        }
        // from_notify is set on both branches; on this screen it triggers the like-state check.
        intentBlumComment.putExtra("from_notify", true);
        context.startActivity(intentBlumComment);
    }

    /**
     * Builds the same intents as goToThere without starting them; returns null when a trend
     * notification has no rx, and sets from_notify only on the photo branch.
     */
    public static Intent goToThereIntent(Context context, NotifyItem item) {
        int type = item.type;
        boolean canUseRx = false;
        if(type > 4) {
            canUseRx = true;
            type -= 4;
        }
        Intent intentBlumComment = null;
        if(canUseRx) {
            if(item.rx != null) {
                intentBlumComment = new Intent(context, WaywardCommentActivity.class);
                intentBlumComment.putExtra("trend", item.rx);
            }
        } else {
            intentBlumComment = new Intent(context, BlumCommentActivity.class);
            intentBlumComment.putExtra("lid", item.cid);
            intentBlumComment.putExtra("uid", item.uid);
            intentBlumComment.putExtra("cid", (int)item.pid);
            intentBlumComment.putExtra("uheader", item.uHeader);
            if(type != 2) {
                intentBlumComment.putExtra("uname", item.uName);
            }
            intentBlumComment.putExtra("imgItem", new ImgItem((int)item.pid, item.imgUrl, item.likeCount, item.commentCount));
            intentBlumComment.putExtra("from_notify", true);
        }
        return intentBlumComment;
    }

    public void upUi(PictureDetail pictureDetail) {
        // Does nothing when the detail or its pic is null; otherwise the server's counts and like
        // flag replace the values from the intent.
        if(pictureDetail != null && pictureDetail.pic != null) {
            commentPicture.commentNum = pictureDetail.pic.commentCount;
            commentPicture.setCommentCount();
            commentPicture.heartbeatNum = pictureDetail.pic.likeCount;
            commentPicture.setHeartbeatNum();
            imgItem.setAlreadyLike(pictureDetail.pic.alreadyLike);
            if(imgItem.isAlreadyLike()) {
                iv_praise.setImageResource(R.drawable.list_photo_praise_pre);
            }
            else {
                iv_praise.setImageResource(R.drawable.list_photo_praise_gray);
            }
            loadImage.fillImageView(blum_item, pictureDetail.pic.imgUrl, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired under the same page name: onPageStart and onResume here,
        // onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart("照片详情");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("照片详情");
        MobclickAgent.onPause(this);
    }

}
