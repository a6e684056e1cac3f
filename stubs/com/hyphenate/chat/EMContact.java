// Stand-in for the Hyphenate SDK's EMContact: a chat contact's user name and nickname.
package com.hyphenate.chat;

public class EMContact {

	protected String username;
	protected String nick;

	public String getUsername() {
		return username;
	}
}
