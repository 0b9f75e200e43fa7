/*
 * Holds the attributes of one file as a mutable Serializable bean: ids, name, mtime, skey,
 * extension, download and collect counters, size, share data, path, icon, dir, folder id and pid.
 * It is marked deprecated. Callers set each field through its setter and read it through its
 * getter; the class does no checks and derives no values.
 */
package kd.kdrive.enity;

import java.io.Serializable;

/**
 * 文件類
 *
 */
@Deprecated
public class FileEnity implements Serializable{
	/**
	 * Because the class is Serializable and no field is transient, every field here is written
	 * when an instance is serialized.
	 */
	private String file_id;
	private String name;
	private String mtime;
	private String skey;
	private String ext;
	/**
	 * The two counters are plain ints that stay 0 until set.
	 */
	private int download_count;
	private int collect_count;
	/**
	 * Size is a long, so values beyond the int range fit without overflow.
	 */
	private long size;
	private String sharename;
	private String share_id;
	private String path;
	/**
	 * icon and dir are ints like the counters and start at 0, while every String field starts as
	 * null.
	 */
	private int icon;
	private int dir;
	private String folder_id;
	private String pid;
	private int share_status;
	public void setFile_id(String file_id) {
		this.file_id = file_id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setMtime(String mtime) {
		this.mtime = mtime;
	}
	public void setSkey(String skey) {
		this.skey = skey;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setDownload_count(int download_count) {
		this.download_count = download_count;
	}
	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setSharename(String sharename) {
		this.sharename = sharename;
	}
	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
	public void setDir(int dir) {
		this.dir = dir;
	}
	public void setFolder_id(String folder_id) {
		this.folder_id = folder_id;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getFile_id() {
		return file_id;
	}
	public String getName() {
		return name;
	}
	public String getMtime() {
		return mtime;
	}
	public String getSkey() {
		return skey;
	}
	public String getExt() {
		return ext;
	}
	public int getDownload_count() {
		return download_count;
	}
	public int getCollect_count() {
		return collect_count;
	}
	public long getSize() {
		return size;
	}
	public int getIcon() {
		return icon;
	}
	public String getPath() {
		return path;
	}
	public String getSharename() {
		return sharename;
	}
	public String getShare_id() {
		return share_id;
	}
	public int getDir() {
		return dir;
	}
	public String getFolder_id() {
		return folder_id;
	}
	public String getPid() {
		return pid;
	}
	public int getShare_status() {
		return share_status;
	}
}
