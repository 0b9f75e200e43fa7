/*
 * Read-only record of one user's id, display name, email, avatar address and email_bind value;
 * with no setters, other code can only read these fields.
 */
package kd.kdrive.enity;

/**
 * The "userinfo" object of user/getInfo.
 */
public class UserInfoEnity {
	private String uid;
	private String showname;
	private String email;
	private String avatar;
	private int email_bind;

	public String getUid() {
		return uid;
	}

	public String getShowname() {
		return showname;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getEmail_bind() {
		return email_bind;
	}
}
