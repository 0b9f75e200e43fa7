package kd.kdrive.enity;

/**
 * One organization of the user, as listed under "organizations".
 */
public class OrganizationEnity {
	private String tid;
	private String name;
	private String avatar;

	public String getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
