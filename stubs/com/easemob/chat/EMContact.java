// Stand-in for the Easemob IM SDK's contact type.
package com.easemob.chat;

public class EMContact {

	protected String nick;

	public String getNick() {
		return nick;
	}
}
