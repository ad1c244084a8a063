package com.dalvovel.chat.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter contract for a wheel picker. Index is in [0, getItemsCount()), and getEmptyItem supplies
 * the view used when there are no items.
 */
public interface WheelViewAdapter {
    /**
     * 获取项数
     * 
     * @return 数量
     */
    public int getItemsCount();

    /**
     * 获得相应项的View
     * 
     * @param index 位置号，取值范围为[0, getItemsCount())
     * @param convertView 重用View对象
     * @param parent 父组件
     * @return 返回项的View
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获得控件无数据时的View
     * 
     * @param convertView 空余的可供重用的View
     * @param parent 父组件
     * @return The empty view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册DataSet观察者
     * 
     * @param observer
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销DataSet观察者
     * 
     * @param observer
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
