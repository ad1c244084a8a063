// Stand-in for the Umeng update SDK: details of an available update (never given: the check always answers No).
package com.umeng.update;

public class UpdateResponse {
	public String updateLog;
}
