// Stand-in for the Hyphenate helpdesk SDK's ChatClient: there is no chat service to reach, so
// nobody is ever signed in and account creation and sign-in end in Callback.onError.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.callback.Callback;

public class ChatClient {

	// error code the app reads as "network not available"
	private static final int NETWORK_ERROR = 2;

	private static ChatClient instance;

	public static synchronized ChatClient getInstance() {
		if (instance == null)
			instance = new ChatClient();
		return instance;
	}

	public boolean isLoggedInBefore() {
		return false;
	}

	public String getCurrentUserName() {
		return null;
	}

	public void createAccount(String username, String password, Callback callback) {
		callback.onError(NETWORK_ERROR, "chat service not reachable");
	}

	public void login(String username, String password, Callback callback) {
		callback.onError(NETWORK_ERROR, "chat service not reachable");
	}
}
