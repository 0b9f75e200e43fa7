/*
 * Parcelable record of a file's id, name, modification time, skey, extension, size and path, so it
 * can travel in an Intent or Bundle. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. The protected constructor lets a subclass read these fields first and
 * then its own.
 */
package kd.kdrive.enity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields that every kind of file record shares. Subclasses add their own fields and must not
 * declare these again, because Gson refuses a field name that occurs twice.
 */
public class BaseFileEnity implements Parcelable {
	private String file_id;
	private String name;
	private String mtime;
	private String skey;
	private String ext;
	private long size;
	private String path;

	public BaseFileEnity() {
	}

	/**
	 * Must stay in step with writeToParcel: a field added to one and not the other shifts every
	 * later read.
	 */
	protected BaseFileEnity(Parcel in) {
		file_id = in.readString();
		name = in.readString();
		mtime = in.readString();
		skey = in.readString();
		ext = in.readString();
		size = in.readLong();
		path = in.readString();
	}

	/**
	 * Required by Parcelable; it only ever builds a BaseFileEnity, so a subclass needs its own
	 * CREATOR to come back as its own type.
	 */
	public static final Creator<BaseFileEnity> CREATOR = new Creator<BaseFileEnity>() {
		@Override
		public BaseFileEnity createFromParcel(Parcel in) {
			return new BaseFileEnity(in);
		}

		@Override
		public BaseFileEnity[] newArray(int size) {
			return new BaseFileEnity[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(file_id);
		dest.writeString(name);
		dest.writeString(mtime);
		dest.writeString(skey);
		dest.writeString(ext);
		dest.writeLong(size);
		dest.writeString(path);
	}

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

	public void setSize(long size) {
		this.size = size;
	}

	public void setPath(String path) {
		this.path = path;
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

	public long getSize() {
		return size;
	}

	public String getPath() {
		return path;
	}
}
