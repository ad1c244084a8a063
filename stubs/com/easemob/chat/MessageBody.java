// Stand-in for the Easemob IM SDK's message body supertype.
package com.easemob.chat;

public abstract class MessageBody {
}
