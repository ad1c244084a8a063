// Stand-in for the Easemob IM SDK's group type (the app never creates groups).
package com.easemob.chat;

public class EMGroup extends EMContact {

	private String groupId;
	private String groupName;

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}
}
