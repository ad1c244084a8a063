// Stand-in for the Easemob IM SDK's image message body (the app only casts to it).
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
}
