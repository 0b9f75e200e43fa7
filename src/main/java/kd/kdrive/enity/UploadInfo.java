/*
 * Adds upload progress to the common file fields: an int state, the completed size and velocity as
 * floats, and a creation time string, each with a plain setter and getter.
 */
package kd.kdrive.enity;

/**
 * 上传类
 * 
 */
public class UploadInfo extends BaseFileEnity {
	private int state;
	/**
	 * completeSize and velocity stay 0 until set; the class computes neither value itself.
	 */
	private float completeSize;
	private float velocity;
	private String ctime;

	public void setState(int state) {
		this.state = state;
	}

	public void setCompleteSize(float completeSize) {
		this.completeSize = completeSize;
	}

	public void setVelocity(float velocity) {
		this.velocity = velocity;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public int getState() {
		return state;
	}

	public float getCompleteSize() {
		return completeSize;
	}

	public float getVelocity() {
		return velocity;
	}

	public String getCtime() {
		return ctime;
	}
}
