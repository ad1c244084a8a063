package com.dalvovel.chat.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalvovel.chat.R;
import com.dalvovel.chat.bean.People;
import com.dalvovel.chat.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * Only the two icons are bound here; the activity, list and people arguments are never stored.
 */
public class NearTitleView{
    private Activity mAct;
    private ImageView  mIcFirst;
    private ImageView mIcAfter;

    private ArrayList<People> mPeoples;
    private int mIndex;

    public NearTitleView(final Activity act, PullRefreshListView listView, ArrayList<People> peoples) {
        // Inflated with the list as parent but attachToRoot false, so the list's layout params
        // apply; it is then added to the list as its title header.
        View v = LayoutInflater.from(act).inflate(
                R.layout.view_near_title, listView, false);
        listView.addHeaderView(v);

        mIcFirst = (ImageView) v.findViewById(R.id.ic_first);
        mIcAfter = (ImageView) v.findViewById(R.id.ic_after);
    }

    public void initData(){
    }
}
