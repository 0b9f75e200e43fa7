/*
 * Extends the common file fields from BaseFileEnity with a share name and two int counters for
 * downloads and collections, each stored and returned unchanged; the counters stay 0 until set.
 */
package kd.kdrive.enity;

public class OrganizationFileEnity extends BaseFileEnity{
	private String sharename;
	private int download_count;
	private int collect_count;

	public void setSharename(String sharename) {
		this.sharename = sharename;
	}

	public void setDownload_count(int download_count) {
		this.download_count = download_count;
	}

	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}

	public String getSharename() {
		return sharename;
	}

	public int getDownload_count() {
		return download_count;
	}
	
	public int getCollect_count() {
		return collect_count;
	}

}
