/*
 * Represents one cloud file as an immutable Serializable value built through its nested Builder.
 * The Builder takes the file id and name up front and collects the other attributes through
 * chained setters. build then copies them into the final fields of a new instance.
 */
package kd.kdrive.enity;

import java.io.Serializable;

public class MyCloudFileEnity implements Serializable
{
	private final String file_id;
	private final String name;
	private final String mtime;
	private final String skey;
	private final String ext;
	private final int dir;
	private final long size;
	private final int icon;
	private final String folder_id;
	private final String fullPath;

	/**
	 * Private, so instances come only from Builder.build. It copies each builder field once, and
	 * the strings and primitives copied are immutable, so later builder calls do not change an
	 * object already built.
	 */
	private MyCloudFileEnity(Builder builder)
	{
		this.file_id = builder.file_id;
		this.name = builder.name;
		this.mtime = builder.mtime;
		this.skey = builder.skey;
		this.ext = builder.ext;
		this.dir = builder.dir;
		this.size = builder.size;
		this.icon = builder.icon;
		this.folder_id = builder.folder_id;
		this.fullPath = builder.fullPath;
	}

	public String getFileId()
	{
		return this.file_id;
	}

	public String getName()
	{
		return name;
	}

	public String getSkey()
	{
		return skey;
	}

	public String getMtime()
	{
		return mtime;
	}

	public String getExt()
	{
		return ext;
	}

	public int getDir()
	{
		return dir;
	}

	public long getSize()
	{
		return size;
	}

	public int getIcon()
	{
		return icon;
	}

	public String getFolderId()
	{
		return folder_id;
	}

	public String getFullPath()
	{
		return fullPath;
	}

	/**
	 * Optional values that are never set keep their defaults: null for strings and 0 for dir, size
	 * and icon. For example, new Builder(id, name).size(10).build() yields size 10, ext null and
	 * dir 0.
	 */
	public static class Builder
	{
		private final String file_id;
		private final String name;
		private String mtime;
		private String skey;
		private String ext;
		private int dir;
		private long size;
		private int icon;
		private String folder_id;
		private String fullPath;

		/**
		 * The id and name are final here, so every object this builder produces has the same id
		 * and name.
		 */
		public Builder(String fileId, String name)
		{
			this.file_id = fileId;
			this.name = name;
		}

		public Builder mTime(String lastChanged)
		{
			this.mtime = lastChanged;
			return this;
		}

		public Builder sKey(String skey)
		{
			this.skey = skey;
			return this;
		}

		public Builder ext(String ext)
		{
			this.ext = ext;
			return this;
		}

		public Builder dir(int isDir)
		{
			this.dir = isDir;
			return this;
		}

		public Builder size(long size)
		{
			this.size = size;
			return this;
		}

		public Builder icon(int icon)
		{
			this.icon = icon;
			return this;
		}

		public Builder folderId(String folderId)
		{
			this.folder_id = folderId;
			return this;
		}

		public Builder fullPath(String fullPath)
		{
			this.fullPath = fullPath;
			return this;
		}

		/**
		 * Each call creates a new instance from the current values, so one builder can produce
		 * several objects, each reflecting the setters called before it.
		 */
		public MyCloudFileEnity build()
		{
			return new MyCloudFileEnity(this);
		}
	}

}
