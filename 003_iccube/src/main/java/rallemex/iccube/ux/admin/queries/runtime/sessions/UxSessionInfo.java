/*
 * Holds one session as shown in the admin sessions table: its identifier, user, role, and its
 * login and last-used times, with text forms of both times formatted through CdTimeUtils as server
 * time.
 */
package rallemex.iccube.ux.admin.queries.runtime.sessions;

import rallemex.common.utils.CdTimeUtils;

import java.util.Date;

public class UxSessionInfo {
	private final String uuid;
	private final String user;
	private final String role;
	private final Date loginTime;
	private final Date lastUsedTime;

	/**
	 * loginMS and lastUsedMS are epoch milliseconds. Each is wrapped in a Date once, here, so
	 * every getter returns the same object.
	 */
	public UxSessionInfo( String uuid, String user, String role, long loginMS, long lastUsedMS ) {
		this.uuid = uuid;
		this.user = user;
		this.role = role;
		this.loginTime = new Date( loginMS );
		this.lastUsedTime = new Date( lastUsedMS );
	}

	public String getUUID() {
		return uuid;
	}

	public String getUser() {
		return user;
	}

	public String getRole() {
		return role;
	}

	public Date getLoginTime() {
		return loginTime;
	}

	public String getLoginTimeServerTime() {
		return CdTimeUtils.formatServerTime( loginTime );
	}

	public Date getLastUsedTime() {
		return lastUsedTime;
	}

	public String getLastUsedTimeServerTime() {
		return CdTimeUtils.formatServerTime( lastUsedTime );
	}

}
