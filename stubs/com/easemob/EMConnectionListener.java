// Stand-in for the Easemob IM SDK's connection listener; onDisconnected(-1014) means logged in elsewhere.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
