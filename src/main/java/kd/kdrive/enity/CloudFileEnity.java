package kd.kdrive.enity;

/**
 * Adds folder_id, pid and dir to the BaseFileEnity fields.
 */
public class CloudFileEnity extends BaseFileEnity{
	
	private String folder_id;
	private String pid;
	private int dir;

	public void setFolder_id(String folder_id) {
		this.folder_id = folder_id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	public void setDir(int dir) {
		this.dir = dir;
	}
	
	public String getFolder_id() {
		return folder_id;
	}

	public String getPid() {
		return pid;
	}
	
	public int getDir() {
		return dir;
	}

	
}
