/*
 * Holds one group's gid, name, description, add type, creation time, admin list, avatar and QR url
 * as a mutable bean whose setters and getters store and return values unchanged.
 */
package kd.kdrive.enity;

import java.util.List;

public class GroupInfoEnity {
	private String gid;
	private String name ;
	private String description;
    private String add_type;
    private String ctime;
    private List<String> admin;
    private String avatar;
    private String qr_url;
    
    public void setGid(String gid) {
		this.gid = gid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAdd_type(String add_type) {
		this.add_type = add_type;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getAdmin; getAdmin also hands out that same list.
	 */
	public void setAdmin(List<String> admin) {
		this.admin = admin;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setQr_url(String qr_url) {
		this.qr_url = qr_url;
	}
	
	public String getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public List<String> getAdmin() {
		return admin;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getAdd_type() {
		return add_type;
	}
	
	public String getCtime() {
		return ctime;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public String getQr_url() {
		return qr_url;
	}
	
	
}
