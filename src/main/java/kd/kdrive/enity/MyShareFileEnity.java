/*
 * Adds a share id and an integer share status to the common file fields inherited from
 * BaseFileEnity, each with a plain setter and getter.
 */
package kd.kdrive.enity;

public class MyShareFileEnity extends BaseFileEnity{
	private String share_id;
	private int share_status;

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public void setShare_status(int share_status) {
		this.share_status = share_status;
	}

	public String getShare_id() {
		return share_id;
	}
	
	public int getShare_status() {
		return share_status;
	}
}
