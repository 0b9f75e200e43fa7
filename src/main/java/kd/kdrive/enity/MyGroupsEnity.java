/*
 * Holds the summary of one group: gid, tid, name, description, modification time, avatar, member
 * count and document count, as a mutable bean with plain setters and getters.
 */
package kd.kdrive.enity;

public class MyGroupsEnity {
	private String gid;
	private String tid;
	private String name;
	private String description;
	private String mtime;
	private String gavatar;
	/**
	 * The member count is kept as a String while the document count below is an int, so the two
	 * counts come back with different types.
	 */
	private String membercount;
	private int doccount;
	
	public void setGid(String gid) {
		this.gid = gid;
	}
	
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	
	public void setGavatar(String gavatar) {
		this.gavatar = gavatar;
	}
	
	public void setMembercount(String membercount) {
		this.membercount = membercount;
	}
	
	public void setDoccount(int doccount) {
		this.doccount = doccount;
	}
	
	public String getGid() {
		return gid;
	}
	
	public String getTid() {
		return tid;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getMtime() {
		return mtime;
	}
	
	public String getGavatar() {
		return gavatar;
	}
	
	public String getMembercount() {
		return membercount;
	}
	
	public int getDoccount() {
		return doccount;
	}
	
}
