// Stand-in for the Hyphenate helpdesk SDK's ChatClient and the chat service's sign-in side, kept in
// this process. The service (static: it outlives an app instance) holds the accounts it was asked
// to create; the client signs in only with a created account's password and remembers who signed
// in. Codes as the SDK's: 2 no network (ConnectivityManager), 202 authentication failed (also:
// registration closed), 203 user exists, 204 no such user, 205 illegal user name or empty
// password. Registration is closed (202) unless setOpenRegistration(true) opens it. Callbacks run
// on the caller's thread before the call returns.
package com.hyphenate.chat;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class ChatClient {

	private static ChatClient instance;

	private static final Map<String, String> accounts = new HashMap<String, String>();
	private static boolean openRegistration;
	private String currentUser;

	public static synchronized ChatClient getInstance() {
		if (instance == null)
			instance = new ChatClient();
		return instance;
	}

	/** The service's registration mode: open lets createAccount add accounts. */
	public static void setOpenRegistration(boolean open) {
		synchronized (accounts) {
			openRegistration = open;
		}
	}

	public synchronized boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public synchronized String getCurrentUserName() {
		return currentUser;
	}

	public void createAccount(String username, String password, Callback callback) {
		int code;
		synchronized (accounts) {
			code = check(username, password);
			if (code == 0 && !openRegistration)
				code = 202;
			else if (code == 0 && accounts.containsKey(username))
				code = 203;
			else if (code == 0)
				accounts.put(username, password);
		}
		answer(callback, code);
	}

	public void login(String username, String password, Callback callback) {
		int code;
		synchronized (accounts) {
			code = check(username, password);
			if (code == 0 && !accounts.containsKey(username))
				code = 204;
			else if (code == 0 && !accounts.get(username).equals(password))
				code = 202;
		}
		if (code == 0)
			synchronized (this) {
				currentUser = username;
			}
		answer(callback, code);
	}

	private static int check(String username, String password) {
		if (username == null || !username.matches("[A-Za-z0-9_.-]{1,64}") || password == null || password.isEmpty())
			return 205;
		Context context = ActivityThread.currentApplication();
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() ? 0 : 2;
	}

	private static void answer(Callback callback, int code) {
		if (code == 0)
			callback.onSuccess();
		else
			callback.onError(code, code == 2 ? "network not available" : code == 202 ? "authentication failed"
					: code == 203 ? "user already exists" : code == 204 ? "user not found" : "illegal user name or password");
	}
}
