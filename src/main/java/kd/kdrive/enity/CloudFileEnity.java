/*
 * Extends the shared file fields of BaseFileEnity with a folder id, a pid and an integer dir, and
 * lets all of them travel through an Android Parcel.
 */
package kd.kdrive.enity;

import android.os.Parcel;

public class CloudFileEnity extends BaseFileEnity{
	
	private String folder_id;
	private String pid;
	private int dir;

	public CloudFileEnity() {
	}

	/**
	 * Reads the parent's fields first and then the three local ones, in exactly the order
	 * writeToParcel writes them; changing either order alone garbles every object read back from a
	 * Parcel.
	 */
	private CloudFileEnity(Parcel in) {
		super(in);
		folder_id = in.readString();
		pid = in.readString();
		dir = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild single instances and arrays
	 * from a Parcel.
	 */
	public static final Creator<CloudFileEnity> CREATOR = new Creator<CloudFileEnity>() {
		@Override
		public CloudFileEnity createFromParcel(Parcel in) {
			return new CloudFileEnity(in);
		}

		@Override
		public CloudFileEnity[] newArray(int size) {
			return new CloudFileEnity[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(folder_id);
		dest.writeString(pid);
		dest.writeInt(dir);
	}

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
