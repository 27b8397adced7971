package com.fenvenex.server.main;

/**
 * The user a nonce is issued to: the name and the (stored, possibly encrypted) password.
 */
public class ServerUser {

	private String userName;
	private String password;

	public ServerUser( String userName, String password ) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName( String userName ) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword( String password ) {
		this.password = password;
	}

	@Override
	public String toString() {
		return userName;
	}

}
