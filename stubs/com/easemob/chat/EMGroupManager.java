// Stand-in for the Easemob IM SDK's group manager: the app has no way to create groups, so there are none.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>();
	}

	public EMGroup getGroup(String groupId) {
		return null;
	}
}
