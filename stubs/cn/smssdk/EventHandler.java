// Stand-in for the MobTech SMSSDK: receives the result of each verification request.
package cn.smssdk;

public abstract class EventHandler {
	/** result -1 means done; otherwise data is a Throwable whose message is JSON with a "description". */
	public abstract void afterEvent(int event, int result, Object data);
}
