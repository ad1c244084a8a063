/*
 * Wraps one chat SDK conversation as a SlideItem, so it can sit in the same swipe-row lists as
 * other slide items.
 */
package com.dalvovel.chat.bean;

import com.easemob.chat.EMConversation;

public class ChatConversation extends SlideItem
{
    public EMConversation conversation;

    public ChatConversation()
    {
    }

    public ChatConversation(EMConversation conversation)
    {
        this.conversation = conversation;
    }
}
