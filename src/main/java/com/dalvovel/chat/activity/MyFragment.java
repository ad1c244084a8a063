/*
 * Shows the signed-in user's profile header and a pull-to-zoom list that switches among friend,
 * attention and fan lists. The profile fields come from the "user_preferences" SharedPreferences,
 * and the three lists come from MyInfoDao, queried by state. Two radio groups carry the same three
 * tabs. A click on any tab sets mCurrentState, checks the twin button in the other group and hands
 * the matching list to the single shared adapter. The list's scroll-top callback swaps which group
 * is visible. Releasing a pull-zoom runs MyInfoAsy, which fetches fresh info, rewrites the
 * database, replaces the three lists and re-selects the current tab. onCreateView must run first,
 * because every later step reads sp.
 */
package com.dalvovel.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.util.ImageUtils;
import com.umeng.analytics.MobclickAgent;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.adapter.MyAdapter;
import com.dalvovel.chat.bean.MyInfo;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.db.MyInfoDao;
import com.dalvovel.chat.task.BaseAsyncTask;
import com.dalvovel.chat.utils.ConstellationUtils;
import com.dalvovel.chat.utils.DownloadImageUtils;
import com.dalvovel.chat.utils.StringUtils;
import com.dalvovel.chat.utils.TypefaceUtils;
import com.dalvovel.chat.utils.UIHelper;
import com.dalvovel.chat.widget.pullzoomview.PullToZoomBase;
import com.dalvovel.chat.widget.pullzoomview.PullToZoomListViewEx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpException;

/**
 * 我的好友
 * <p/>
 */
public class MyFragment extends BaseFragment {

    protected static final String LOG_TAG = MyFragment.class.getSimpleName();

    /**
     * The list also drives the tab bars: its scroll-top listener swaps the radio groups, and its
     * pull-zoom end starts a refresh.
     */
    private PullToZoomListViewEx lv;// 好友列表

    /**
     * One adapter serves all three tabs; setPeoples swaps which list it shows rather than creating
     * a new adapter.
     */
    private MyAdapter myAdapter;

    /**
     * Snapshot of the current user, refilled from sp by setPeople; the avatar click reads it to
     * build the detail intent.
     */
    private People people;// 用户信息实体

    /**
     * These fields are refilled in place by loadDataFromDB but reassigned to new objects by
     * MyInfoAsy.onPostExecute.
     */
    private ArrayList<People> myFriendList;// 好友列表
    private ArrayList<People> myAttentionList;// 关注列表
    private ArrayList<People> myFanList;// 粉丝列表

    private ViewHolder viewHolder;
    private TextView tv_title;

    /**
     * The detail intent reads this as "currentState". MyInfoAsy's switch maps any value other than
     * 1 or 2 to the friend tab.
     */
    private int mCurrentState = 0;// 当前显示的列表：0好友 1关注 2粉丝

    private RadioGroup topScreenRadioGroup;/**置顶时显示*/
    private RadioGroup normalScreenRadioGroup;/**未置顶时显示*/

    /**
     * Written by the scroll-top listener and by the twin-button clicks; read only by
     * isShowMyStatisticsInfo.
     */
    private boolean isShowNormalScreenRadioGroup = true;/**默认显示未置顶的tab*/

    private MyInfoDao myInfoDao;// 好友数据库交互类

    /**
     * Assigned in onCreateView. isCurrentUserInfoComplete replaces it with its argument only while
     * it is still null.
     */
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here because onActivityCreated, which runs later, reads sp through initViewHolder.
        sp = getActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        return inflater.inflate(R.layout.fragemnt_my, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIHelper.showGuide(getActivity(), 1);

        people = new People();

        myInfoDao = new MyInfoDao(getActivity());

        // Lists start from cached database rows, so something can show before any network refresh.
        // The adapter starts on the friend list, matching mCurrentState 0.
        myAttentionList = myInfoDao.getMyFriendListByState(MyInfoDao.MY_ATTENTION_STATE);// 关注列表
        myFanList = myInfoDao.getMyFriendListByState(MyInfoDao.MY_FAN_STATE);// 粉丝列表
        myFriendList = myInfoDao.getMyFriendListByState(MyInfoDao.MY_FRIEND_STATE);// 好友列表
        myAdapter = new MyAdapter(getActivity(), myFriendList);

        // The settings button; its field is declared near the end of the class.
        set = (ImageView) getView().findViewById(R.id.set);

        // Radio Group 好友、关注、粉丝
        topScreenRadioGroup = (RadioGroup) getView().findViewById(R.id.rgup1);
        // rgup1 and rgup each hold a copy of the three tabs. The scroll-top listener shows one at
        // a time.
        normalScreenRadioGroup = (RadioGroup) getView().findViewById(R.id.rgup);

        viewHolder = new ViewHolder();
        viewHolder.ivFace = (ImageView) getView().findViewById(R.id.iv_face);
        viewHolder.myInfoIncompletePrompt = (TextView) getView().findViewById(R.id.my_info_incomplete_prompt);
        viewHolder.tvIntro = (TextView) getView().findViewById(R.id.tv_intro);
        viewHolder.icSex = (ImageView) getView().findViewById(R.id.ic_sex);
        viewHolder.tvAge = (TextView) getView().findViewById(R.id.tv_age);
        viewHolder.tvConstellation = (TextView) getView().findViewById(R.id.tv_constellation);

        viewHolder.rbtnFriend = (RadioButton) getView().findViewById(R.id.rbtn_friend);
        viewHolder.rbtnFollow = (RadioButton) getView().findViewById(R.id.rbtn_follow);
        viewHolder.rbtnFans = (RadioButton) getView().findViewById(R.id.rbtn_fans);
        viewHolder.rbtnFriend1 = (RadioButton) getView().findViewById(R.id.rbtn_friend1);
        viewHolder.rbtnFollow1 = (RadioButton) getView().findViewById(R.id.rbtn_follow1);
        viewHolder.rbtnFans1 = (RadioButton) getView().findViewById(R.id.rbtn_fans1);
        // Must follow the lookups above, since it writes into every viewHolder view.
        initViewHolder();

        // 好友列表
        lv = (PullToZoomListViewEx) getView().findViewById(R.id.my_lv);
        lv.setAdapter(myAdapter);
        // Picks the empty or white background from the initial friend list's size.
        updateListViewBackground(myAdapter.getPeoplesSize());
        viewHolder.rbtnFriend.setChecked(true);

        // For each button in this set, the click checks its twin (the "1" button) so both groups
        // show the same tab, then swaps the adapter's list and background.
        viewHolder.rbtnFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentState = 0;
                viewHolder.rbtnFriend1.setChecked(true);
                myAdapter.setPeoples(myFriendList);
                updateListViewBackground(myAdapter.getPeoplesSize());
            }
        });
        viewHolder.rbtnFans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentState = 2;
                viewHolder.rbtnFans1.setChecked(true);
                myAdapter.setPeoples(myFanList);
                updateListViewBackground(myAdapter.getPeoplesSize());

            }
        });
        viewHolder.rbtnFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentState = 1;
                viewHolder.rbtnFollow1.setChecked(true);
                myAdapter.setPeoples(myAttentionList);
                updateListViewBackground(myAdapter.getPeoplesSize());

            }
        });

        // The "1" buttons do the same as their twins. They also force the flag to true and call
        // isShowMyStatisticsInfo, which makes the normal group visible.
        viewHolder.rbtnFriend1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentState = 0;
                isShowNormalScreenRadioGroup = true;
                viewHolder.rbtnFriend.setChecked(true);
                myAdapter.setPeoples(myFriendList);
                updateListViewBackground(myAdapter.getPeoplesSize());

                isShowMyStatisticsInfo();

            }
        });
        viewHolder.rbtnFollow1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentState = 1;
                isShowNormalScreenRadioGroup = true;
                viewHolder.rbtnFollow.setChecked(true);
                myAdapter.setPeoples(myAttentionList);
                updateListViewBackground(myAdapter.getPeoplesSize());

                isShowMyStatisticsInfo();

            }
        });
        viewHolder.rbtnFans1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCurrentState = 2;
                isShowNormalScreenRadioGroup = true;
                viewHolder.rbtnFans.setChecked(true);
                myAdapter.setPeoples(myFanList);
                updateListViewBackground(myAdapter.getPeoplesSize());

                isShowMyStatisticsInfo();

            }
        });

        lv.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
            }

            @Override
            public void onPullZoomEnd() {
                // Refresh happens on release; MyInfoAsy ends the loading state with
                // lv.onLoadingFinish whether or not the fetch succeeded.
                new MyInfoAsy().execute();
            }
        });

        lv.setOnScrollTopListener(new PullToZoomListViewEx.OnScrollTopListener() {
            @Override
            public void onShowStateChange(boolean isShowTopScreen) {
                // Exactly one group is visible at a time. The flag records which one so that
                // isShowMyStatisticsInfo can restore it.
                if (isShowTopScreen) {
                    isShowNormalScreenRadioGroup = false;
                    topScreenRadioGroup.setVisibility(View.VISIBLE);
                    normalScreenRadioGroup.setVisibility(View.GONE);
                } else {
                    isShowNormalScreenRadioGroup = true;
                    topScreenRadioGroup.setVisibility(View.GONE);
                    normalScreenRadioGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        /**显示详细资料*/
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item is looked up through the adapter the list view exposes, not through
                // myAdapter directly.
                People tempPeople = (People) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), DetailInfoActicity.class);

                intent.putExtra("userId", tempPeople.getUserId());
                // A non-empty remark name wins over the nickname; for example, remark "" and
                // nickname "Li" sends "Li".
                intent.putExtra("userName", !TextUtils.isEmpty(tempPeople.getRemarkName()) ? tempPeople.getRemarkName() : tempPeople.getNikename());
                intent.putExtra("lastLoginDate", tempPeople.getLastLoginDate());
                intent.putExtra("birthday", tempPeople.getBirthday());
                intent.putExtra("chatCode", tempPeople.getChatCode());
                intent.putExtra("emId", tempPeople.getEmId());
                intent.putExtra("title", tempPeople.getTitle());
                intent.putExtra("distence", tempPeople.getDistence());
                intent.putExtra("header", tempPeople.getHeader());
                intent.putExtra("sex", tempPeople.getSex());
                // Passes which tab (0, 1 or 2) the person was picked from.
                intent.putExtra("currentState", mCurrentState);
                intent.putExtra("remarkName", tempPeople.getRemarkName());
                intent.putExtra("isCurrentUserInfoComplete", true);

                // Started through the activity with request code 100, so the result arrives at the
                // host activity's onActivityResult.
                getActivity().startActivityForResult(intent, 100);

            }
        });

        set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);

                getActivity().startActivity(intent);
            }
        });

        // Fills people before the avatar click listener below can read it.
        setPeople();// 从配置中读取当前用户信息到people


        viewHolder.ivFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DetailInfoActicity.class);

                intent.putExtra("userId", people.getUserId());

                // Falls back to the username when the nickname is empty or missing.
                intent.putExtra("userName", TextUtils.isEmpty(people.getNikename()) ? people.getUsername() : people.getNikename());
                intent.putExtra("lastLoginDate", people.getLastLoginDate());
                intent.putExtra("birthday", people.getBirthday());
                // For one's own profile, the chat code and distance are sent as empty strings.
                intent.putExtra("chatCode", "");
                intent.putExtra("emId", people.getEmId());
                intent.putExtra("title", people.getTitle());
                intent.putExtra("distence", "");
                intent.putExtra("header", people.getHeader());
                intent.putExtra("sex", people.getSex());

                intent.putExtra("sexual", people.getSexual());
                intent.putExtra("interest", people.getInterest());
                intent.putExtra("profession", people.getProfession());
                intent.putExtra("hometown", people.getHometown());
                intent.putExtra("place", people.getPlace());
                intent.putExtra("remarkName", people.getRemarkName());

                // Completeness is computed from sp, which onCreateView has already set.
                intent.putExtra("isCurrentUserInfoComplete", isCurrentUserInfoComplete(null));

                getActivity().startActivity(intent);
            }
        });

        // Runs last because setTypeface looks up views through getView and uses
        // topScreenRadioGroup.
        setTypeface();

    }

    @Override
    public void onStart() {
        super.onStart();

        // 重置user信息
        setPeople();

        // Refreshes the header on every start from sp. A missing birthday feeds the age parser
        // "0000-00-00 00:00:00" but feeds the constellation calculator "".
        viewHolder.tvIntro.setText(people.getNikename());
        viewHolder.tvAge.setText(StringUtils.getAgeFromBirthday(sp.getString("birthday", "0000-00-00 00:00:00")) + "");
        viewHolder.tvConstellation.setText(ConstellationUtils.calculateConstellation(sp.getString("birthday", "")));

        // 头像
        DownloadImageUtils loadImage = new DownloadImageUtils(getActivity());
        // The avatar URL comes from AppContext, not from sp.
        loadImage.loadSmallImage(AppContext.getInstance().getHeader(), viewHolder.ivFace);

        // Reloads all three lists from the database on every start, through the in-place refill.
        loadDataFromDB();

    }

    private void initViewHolder() {
        // A rounded default face (radius 200) is set first, so the view has an image before the
        // download fills it.
        DownloadImageUtils loadImage = new DownloadImageUtils(getActivity());
        // 默认圆角头像
        Bitmap bitmap = ImageUtils.getRoundedCornerBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.chat_file_normal), 200);

        viewHolder.ivFace.setImageBitmap(bitmap);
        loadImage.loadSmallImage(AppContext.getInstance().getHeader(), viewHolder.ivFace);

        // 简介
        String nickName = AppContext.getInstance().getNikename();

        viewHolder.tvIntro.setText(nickName);

        // 年龄
        viewHolder.tvAge.setText(StringUtils.getAgeFromBirthday(sp.getString("birthday", "0000-00-00 00:00:00")) + "");

        // 星座
        String constellation = ConstellationUtils.calculateConstellation(sp.getString("birthday", ""));
        viewHolder.tvConstellation.setText(constellation);

        // 性别
        String sex = sp.getString("sex", "1");// 默认为男
        // A missing sex key defaults to "1" (male icon); any other stored value shows the female
        // icon.
        if ("1".equals(sex)) {
            viewHolder.icSex.setImageResource(R.drawable.discover_icon_man);
        } else {
            viewHolder.icSex.setImageResource(R.drawable.discover_icon_nv);
        }

        // Sets the initial tab labels from the DAO. A successful MyInfoAsy later overwrites them
        // with counts built from list sizes.
        updateFriendCount();

    }

    @Override
    public void onStop() {
        super.onStop();

        // 重置user信息
        setPeople();

        viewHolder.tvIntro.setText(people.getNikename());
        // Unlike onStart, this reads the birthday from people, which setPeople leaves null when
        // the key is missing.
        viewHolder.tvAge.setText(StringUtils.getAgeFromBirthday(people.getBirthday()) + "");
        viewHolder.tvConstellation.setText(ConstellationUtils.calculateConstellation(people.getBirthday()));
    }

    /**
     * 更新好友、关注、粉丝按钮上的文本
     */
    private void updateFriendCount() {
        // Each label is set on both twin buttons so the two groups read the same.
        viewHolder.rbtnFriend.setText(myInfoDao.getFriendText());
        viewHolder.rbtnFollow.setText(myInfoDao.getAttentionText());
        viewHolder.rbtnFans.setText(myInfoDao.getFanText());

        viewHolder.rbtnFriend1.setText(myInfoDao.getFriendText());
        viewHolder.rbtnFollow1.setText(myInfoDao.getAttentionText());
        viewHolder.rbtnFans1.setText(myInfoDao.getFanText());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page analytics.
        MobclickAgent.onPageStart("我");
        // Re-checked on every resume, so edits made in the detail or settings screens update the
        // prompt.
        if (isCurrentUserInfoComplete(null)) {
            viewHolder.myInfoIncompletePrompt.setVisibility(View.GONE);
        } else {
            viewHolder.myInfoIncompletePrompt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我");
    }

    /**
     * 加载数据库的数据
     */
    public void loadDataFromDB() {
        // Clears and refills the lists in place instead of reassigning them, so the adapter, which
        // holds the same list objects, sees the new rows once it is notified.
        myFriendList.clear();
        myFanList.clear();
        myAttentionList.clear();

        myFriendList.addAll(myInfoDao.getMyFriendListByState(MyInfoDao.MY_FRIEND_STATE));
        myFanList.addAll(myInfoDao.getMyFriendListByState(MyInfoDao.MY_FAN_STATE));
        myAttentionList.addAll(myInfoDao.getMyFriendListByState(MyInfoDao.MY_ATTENTION_STATE));
        // Only redraws the list. The empty-list background is not recalculated here, so it keeps
        // its last setting.
        myAdapter.notifyDataSetChanged();
    }


    public void notifyDataSetChanged(int id, int state, int action, People people) {
        // Ignores all four arguments and runs a full refresh.
        new MyInfoAsy().execute();
    }

    /**
     * 重新获取个人信息
     */
    public void setListView() {
        // Triggers the same full refresh as pull-zoom release.
        new MyInfoAsy().execute();
    }

    /**
     * 把配置中的当前用户信息放到people里头
     */
    private void setPeople() {
        // A missing key yields null, except the user id, which defaults to 0.
        people.setHeader(sp.getString("header", null));
        people.setBirthday(sp.getString("birthday", null));
        people.setEmId(sp.getString("emId", null));
        people.setUserId(sp.getInt("id", 0));
        people.setLastLoginDate(sp.getString("lastLoginDate", null));

        people.setUsername(sp.getString("username", null));
        people.setNikename(sp.getString("nikename", null));
        people.setSex(sp.getString("sex", null));
        people.setTitle(sp.getString("title", null));

        people.setSexual(sp.getString("sexual", null));
        people.setInterest(sp.getString("interest", null));
        people.setProfession(sp.getString("profession", null));
        people.setHometown(sp.getString("hometown", null));
        people.setPlace(sp.getString("place", null));
    }

    /**
     * 判断用户信息是否完整
     * 统计8项资料，至少6项不为空时视为完整
     * <p/>
     *
     * @return boolean 信息完整返回true
     */
    public boolean isCurrentUserInfoComplete(SharedPreferences configDB) {

        // sp is normally set by onCreateView; the argument is used only when this runs before
        // that.
        if (sp == null) {
            sp = configDB;
        }

        boolean isComplete = false;
        // Starts at 8 and subtracts one per empty field. Two empty fields leave 6, which counts as
        // complete; three leave 5, which does not. Sex and header are not counted.
        int count = 8;
        if (TextUtils.isEmpty(sp.getString("nikename", null))) {
            count--;

        }
        if (TextUtils.isEmpty(sp.getString("title", null))) {
            count--;
        }
        if (TextUtils.isEmpty(sp.getString("sexual", null))) {
            count--;
        }


        if (TextUtils.isEmpty(sp.getString("birthday", null))) {
            count--;
        }
        if (TextUtils.isEmpty(sp.getString("interest", null))) {
            count--;
        }
        if (TextUtils.isEmpty(sp.getString("profession", null))) {
            count--;
        }
        if (TextUtils.isEmpty(sp.getString("hometown", null))) {
            count--;
        }
        if (TextUtils.isEmpty(sp.getString("place", null))) {
            count--;
        }
        if (count >= 6) {
            isComplete = true;
        }

        return isComplete;

    }

    /**
     * 当前列表为空时显示默认背景
     */
    private void updateListViewBackground(int size) {
        if (size == 0) {
            // The background goes on the list's root view, not the list itself.
            lv.getRootView().setBackgroundResource(R.drawable.my_friend_blank_bg);
        } else {
            lv.getRootView().setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Holds header and tab views looked up once in onActivityCreated. Each "1" button is the twin
     * of the same-named button without the suffix.
     */
    public class ViewHolder {

        public TextView tvIntro, tvAge, tvConstellation;
        public ImageView icSex, ivFace;
        public TextView myInfoIncompletePrompt;

        public RadioButton rbtnFriend, rbtnFollow, rbtnFans, rbtnFriend1, rbtnFollow1, rbtnFans1;
    }

    /**
     * 获取个人信息
     */
    public class MyInfoAsy extends BaseAsyncTask<Void, Void, MyInfo> {

        @Override
        protected MyInfo doInBackground(Void... params) {
            try {
                // Network call off the UI thread. Only the two exceptions caught below produce a
                // null result; others propagate.
                MyInfo myInfo = AppContext.getInstance().myInfo(getActivity());

                // 更新数据库
                myInfoDao.clearAllData();
                myInfoDao.addMyInfo(myInfo);

                return myInfo;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(MyInfo result) {
            super.onPostExecute(result);

            if (result != null) {
                // The server's lists replace the fields; a list the server returned null for is
                // rebuilt from the database. The adapter keeps pointing at the old list until
                // setPeoples is called in the switch below.
                myFriendList = result.friendList;
                myAttentionList = result.attentionList;
                myFanList = result.fansList;
                if (result.friendList == null) {
                    myFriendList = new ArrayList<People>();
                    myFriendList.addAll(myInfoDao.getMyFriendListByState(MyInfoDao.MY_FRIEND_STATE));
                }
                if (result.attentionList == null) {
                    myAttentionList = new ArrayList<People>();
                    myAttentionList.addAll(myInfoDao.getMyFriendListByState(MyInfoDao.MY_ATTENTION_STATE));
                }
                if (result.fansList == null) {
                    myFanList = new ArrayList<People>();
                    myFanList.addAll(myInfoDao.getMyFriendListByState(MyInfoDao.MY_FAN_STATE));
                }

                // Counts come from the final lists, including any rebuilt from the database. For
                // example, 3 friends gives the label "好友(3)".
                int friendCount = myFriendList.size();
                int attentionCount = myAttentionList.size();
                int fanCount = myFanList.size();

                // 给list 设置人数
                viewHolder.rbtnFriend.setText("好友(" + friendCount + ")");
                viewHolder.rbtnFollow.setText("关注(" + attentionCount + ")");
                viewHolder.rbtnFans.setText("粉丝(" + fanCount + ")");

                viewHolder.rbtnFriend1.setText("好友(" + friendCount + ")");
                viewHolder.rbtnFollow1.setText("关注(" + attentionCount + ")");
                viewHolder.rbtnFans1.setText("粉丝(" + fanCount + ")");

                // Re-checks both twins for the saved tab and points the adapter at the new list
                // object for that tab.
                switch (mCurrentState) {

                    case 1:
                        viewHolder.rbtnFollow.setChecked(true);
                        viewHolder.rbtnFollow1.setChecked(true);
                        myAdapter.setPeoples(myAttentionList);
                        break;
                    case 2:
                        viewHolder.rbtnFans.setChecked(true);
                        viewHolder.rbtnFans1.setChecked(true);
                        myAdapter.setPeoples(myFanList);
                        break;
                    default:
                        viewHolder.rbtnFriend.setChecked(true);
                        viewHolder.rbtnFriend1.setChecked(true);
                        myAdapter.setPeoples(myFriendList);
                        break;
                }

                updateListViewBackground(myAdapter.getPeoplesSize());

            }

            // Runs even when result is null, so a failed fetch still ends the pull-zoom loading
            // state.
            lv.onLoadingFinish();

        }

    }

    private ImageView set;

    /**
     * 当前是否显示未置顶的tab
     */
    private void isShowMyStatisticsInfo() {
        // Only the normal group's visibility changes here; the top group is left as it is.
        if (isShowNormalScreenRadioGroup) {
            normalScreenRadioGroup.setVisibility(View.VISIBLE);
        } else {
            normalScreenRadioGroup.setVisibility(View.GONE);
        }
    }


    /**
     * 设置字体
     */
    private void setTypeface() {
        // The custom font is applied to the title and to the top radio group only.
        TypefaceUtils typefaceUtils = TypefaceUtils.getInstance(getActivity());
        typefaceUtils.setTypeface(getView().findViewById(R.id.tv_title));
        typefaceUtils.setTypeface(topScreenRadioGroup);
    }

}
