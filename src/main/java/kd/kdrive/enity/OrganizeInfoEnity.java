/*
 * Holds an organization's tid, cname, description, sn, add type, creation time, admin list,
 * creator, avatar and QR url as a mutable bean whose setters and getters store and return values
 * unchanged.
 */
package kd.kdrive.enity;

import java.util.ArrayList;

public class OrganizeInfoEnity {
	private String tid;
	private String cname;
    private String description;
    private String sn;
    private String add_type;
    private String ctime;
    /**
     * Declared as ArrayList rather than List, so setAdmin accepts only that implementation.
     */
    private ArrayList<String> admin;
    private String creator;
    private String avatar;
    private String qr_url;
    
    public void setTid(String tid) {
		this.tid = tid;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setAdd_type(String add_type) {
		this.add_type = add_type;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so changes made through the caller's reference
	 * or through getAdmin affect this object.
	 */
	public void setAdmin(ArrayList<String> admin) {
		this.admin = admin;
	}
	
	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setQr_url(String qr_url) {
		this.qr_url = qr_url;
	}
	
	public String getTid() {
		return tid;
	}
	
	public String getCname() {
		return cname;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getSn() {
		return sn;
	}
	
	public String getAdd_type() {
		return add_type;
	}
	
	public String getCtime() {
		return ctime;
	}
	
	public String getCreator() {
		return creator;
	}
	
	public String getAvatar() {
		return avatar;
	}
	
	public String getQr_url() {
		return qr_url;
	}
	
	public ArrayList<String> getAdmin() {
		return admin;
	}
	
	
	
	
}
