/*
 * Holds one contact's fields and sorts contacts by the pinyin spelling of the full name, which
 * PingYinUtil produces. The spelling is cached in fullPingYin, and getPinyinletter derives an
 * index letter from the name.
 */
package kd.kdrive.enity;

import kd.kdrive.util.PingYinUtil;

public class ContactsEnity implements Comparable<ContactsEnity>{
	private String id;
	private String fullname;
	private String phone;
	private String email;
	private String added;
	private String uid;
	private String addrbook_id;
	private String pinyinletter;
	private String fullPingYin;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setAdded(String added) {
		this.added = added;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setAddrbook_id(String addrbook_id) {
		this.addrbook_id = addrbook_id;
	}
	
	/**
	 * Recomputes the cached spelling from the current fullname; setFullname does not do this, so
	 * once the cache is filled, compareTo keeps the old spelling until this is called.
	 */
	public void setFullPingYin() {
		fullPingYin = PingYinUtil.getPingYin(fullname);
	} 
	
	/**
	 * Computes the spelling on first use and caches it; later calls return the cached value.
	 */
	public String getFullPingYin() {
		if( null == fullPingYin)
			fullPingYin = PingYinUtil.getPingYin(fullname);
		return fullPingYin;
	}
	
	public String getId() {
		return id;
	}
	
	public String getFullname() {
		return fullname;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getAdded() {
		return added;
	}
	
	public String getAddrbook_id() {
		return addrbook_id;
	}
	
	public String getUid() {
		return uid;
	}
	
	/**
	 * Takes the first character of PingYinUtil.getFirstSpell in upper case and keeps it when it is
	 * a letter from A to Z; anything else becomes #. For example, a first spell starting with w
	 * gives W, and one starting with 3 gives #. The result is also stored in pinyinletter.
	 */
	public String getPinyinletter() {
		String sortString = PingYinUtil.getFirstSpell(fullname).substring(0,1).toUpperCase();
        if (sortString.matches("[A-Z]")) {
        	pinyinletter = sortString.toUpperCase();
		}else{
			pinyinletter = "#";
		}
        return pinyinletter;
    }

	/**
	 * Orders contacts with String.compareTo on the full spellings, which is lexicographic and
	 * case-sensitive.
	 */
	@Override
	public int compareTo(ContactsEnity another) {
		return getFullPingYin().compareTo(another.getFullPingYin());
	}
}
