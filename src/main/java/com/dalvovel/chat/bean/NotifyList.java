/*
 * Merges two notification results, wayInfo and picInfo, into one list sorted newest first, and
 * saves paging cursors in shared preferences. getInstance decides which inputs succeeded and
 * passes their parsed items to setList. setList adds the items and writes one id per source, under
 * a key that ends with the current user id. opt must be set on the list before setList runs, since
 * it chooses between the min and max keys.
 */
package com.dalvovel.chat.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotifyList extends Entity
{
    /**
     * 通知消息列表。
     */
    private ArrayList<NotifyItem> notifyItems;

    /**
     * 请求类型，为“2”时记录最小id，否则记录最大id
     */
    private String opt;

    /**
     * Returns null only when both inputs are null. State is 1 if any present input has state 1;
     * otherwise it is -1 with the failing message, taken from wayInfo when both failed. On -1
     * setList never runs, so getItems returns null.
     */
    public static NotifyList getInstance(Entity wayInfo, Entity picInfo, String opt)
    {
        if (wayInfo == null && picInfo == null)
        {
            return null;
        }
        else if (wayInfo == null)
        {
            NotifyList notifyList = new NotifyList();
            notifyList.opt = opt;
            if (picInfo.getState() == 1)
            {
                notifyList.setState(1);
                notifyList.setMessage(picInfo.getMessage());
                // getData() is turned into text and parsed again, whatever form Entity.parse
                // stored it in.
                ArrayList<NotifyItem> items = JsonUtils.parseNotifyList(picInfo.getData().toString());
                setList(notifyList, null, items);
            }
            else
            {
                notifyList.setState(-1);
                notifyList.setMessage(picInfo.getMessage());
            }
            return notifyList;
        }
        else if (picInfo == null)
        {
            NotifyList notifyList = new NotifyList();
            notifyList.opt = opt;
            if (wayInfo.getState() == 1)
            {
                notifyList.setState(1);
                notifyList.setMessage(wayInfo.getMessage());
                ArrayList<NotifyItem> items = JsonUtils.parseNotifyList(wayInfo.getData().toString());
                setList(notifyList, items, null);
            }
            else
            {
                notifyList.setState(-1);
                notifyList.setMessage(wayInfo.getMessage());
            }
            return notifyList;
        }
        else
        {
            NotifyList notifyList = new NotifyList();
            notifyList.opt = opt;

            int wayState = wayInfo.getState();
            int picState = picInfo.getState();
            // Example: a way state of 0 with a pic state of 1 takes the third branch, so the list
            // holds only picture items but its state is still 1.
            if (wayState == 1 && picState == 1)
            {
                notifyList.setState(1);
                notifyList.setMessage(wayInfo.getMessage());
                ArrayList<NotifyItem> wayItems = JsonUtils.parseNotifyList(wayInfo.getData().toString());
                ArrayList<NotifyItem> picItems = JsonUtils.parseNotifyList(picInfo.getData().toString());
                setList(notifyList, wayItems, picItems);
            }
            else if (wayState == 1)
            {
                notifyList.setState(1);
                notifyList.setMessage(wayInfo.getMessage());
                ArrayList<NotifyItem> wayItems = JsonUtils.parseNotifyList(wayInfo.getData().toString());
                setList(notifyList, wayItems, null);
            }
            else if (picState == 1)
            {
                notifyList.setState(1);
                notifyList.setMessage(picInfo.getMessage());
                ArrayList<NotifyItem> picItems = JsonUtils.parseNotifyList(picInfo.getData().toString());
                setList(notifyList, null, picItems);
            }
            else
            {
                notifyList.setState(-1);
                notifyList.setMessage(wayInfo.getMessage());
            }
            return notifyList;
        }

    }

    /**
     * Rebuilds notifyItems from scratch on every call, so earlier items are dropped; a null or
     * empty source adds nothing and leaves its stored cursor untouched.
     */
    public static void setList(NotifyList list, ArrayList<NotifyItem> wayItems, ArrayList<NotifyItem> picItems)
    {
        list.notifyItems = new ArrayList<NotifyItem>();
        SharedPreferences sharedPref = AppContext.getInstance().getSharedPreferences("client_preferences",
                Context.MODE_PRIVATE);
        String key;

        int currentIndex;
        if (wayItems != null && wayItems.size() > 0)
        {
            list.notifyItems.addAll(wayItems);
            // Example: opt "2" with way ids 30, 25, 20 in that order stores 20 under min_rxid plus
            // the user id; any other opt stores 30 under max_rxid.
            if ("2".equals(list.opt))
            {
                currentIndex = wayItems.size() - 1;
                key = "min_rxid" + AppContext.getInstance().getUserId();
            }
            else
            {
                currentIndex = 0;
                key = "max_rxid" + AppContext.getInstance().getUserId();
            }
            // commit writes synchronously on the calling thread before the picture source is
            // handled.
            sharedPref.edit().putInt(key, wayItems.get(currentIndex).id).commit();
        }
        if (picItems != null && picItems.size() > 0)
        {
            list.notifyItems.addAll(picItems);
            if ("2".equals(list.opt))
            {
                currentIndex = picItems.size() - 1;
                key = "min_imgid" + AppContext.getInstance().getUserId();
            }
            else
            {
                currentIndex = 0;
                key = "max_imgid" + AppContext.getInstance().getUserId();
            }
            sharedPref.edit().putInt(key, picItems.get(currentIndex).id).commit();
        }

        if (list.notifyItems.size() > 0)
        {
            // 按创建时间倒序排列
            Collections.sort(list.notifyItems, new Comparator<NotifyItem>()
            {
                @Override
                public int compare(NotifyItem lhs, NotifyItem rhs)
                {
                    // Compares explicitly, since subtracting two longs into an int result could
                    // overflow. Collections.sort is stable, so entries with equal times keep way
                    // items ahead of picture items.
                    return lhs.createTime == rhs.createTime ? 0 : lhs.createTime > rhs.createTime ? -1 : 1;
                }
            });
        }
    }

    /**
     * Returns the live list, or null if setList never ran.
     */
    public ArrayList<NotifyItem> getItems()
    {
        return notifyItems;
    }
}
