/*
 * Helpers for local files: choosing an icon by extension, formatting byte counts, finding a path
 * for a Uri, writing bytes to a file and opening a file in another app. Extensions are compared in
 * one normalized form, with no dot and in lower case, so "JPG", ".jpg" and "photo.jpg" all count
 * as pictures. A type that none of the lists names falls back to the generic icon.
 */
package kd.kdrive.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kd.kdrive.R;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * No extension appears in two lists, so the order of the checks below never changes the
	 * result.
	 */
	private static final List<String> PICTURE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "rmvb", "mkv", "mov", "wmv", "flv");
	private static final List<String> MUSIC = Arrays.asList("mp3", "wav", "wma", "aac", "ogg", "flac", "amr", "m4a");
	private static final List<String> DOCUMENT = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
	private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "gz", "tar");

	private FileUtils() {
	}

	/**
	 * The extension without its dot, lower-cased; "" when there is none.
	 */
	private static String normalize(String ext) {
		if (ext == null) {
			return "";
		}
		// Without a dot, lastIndexOf gives -1 and the whole string is kept. Locale.US keeps
		// lower-casing stable under locales such as Turkish.
		return ext.substring(ext.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	/**
	 * 根据扩展名返回文件图标
	 */
	public static int getFileIcon(String ext) {
		String type = normalize(ext);
		if (PICTURE.contains(type)) {
			return R.drawable.icon_file_picture;
		} else if (VIDEO.contains(type)) {
			return R.drawable.icon_file_video;
		} else if (MUSIC.contains(type)) {
			return R.drawable.icon_file_music;
		} else if (DOCUMENT.contains(type)) {
			return R.drawable.icon_file_document;
		} else if (ARCHIVE.contains(type)) {
			return R.drawable.icon_file_archive;
		}
		return R.drawable.icon_file_other;
	}

	/**
	 * 根据扩展名返回圆形文件图标
	 */
	public static int getFileCircleIcon(String ext) {
		String type = normalize(ext);
		if (PICTURE.contains(type)) {
			return R.drawable.icon_circle_picture;
		} else if (VIDEO.contains(type)) {
			return R.drawable.icon_circle_video;
		} else if (MUSIC.contains(type)) {
			return R.drawable.icon_circle_music;
		} else if (DOCUMENT.contains(type)) {
			return R.drawable.icon_circle_document;
		} else if (ARCHIVE.contains(type)) {
			return R.drawable.icon_circle_archive;
		}
		return R.drawable.icon_circle_other;
	}

	/**
	 * 文件大小带单位, 0 gives "0B"
	 */
	public static String getFileSizeUnit(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		// The thresholds are binary, and up to two decimals are shown with trailing zeros dropped:
		// 1,048,576 bytes gives "1MB", and 1,500,000 gives "1.43MB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 文件扩展名, in the server's form: no dot, lower-case
	 */
	public static String getDotType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A name without a dot has no type, and "a.tar.gz" gives "gz", the last part only.
		return dot < 0 ? "" : normalize(name.substring(dot));
	}

	public static File getFile(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A content Uri goes through the media provider to a file path and may yield null; any
		// other Uri is taken as a plain path.
		if ("content".equals(uri.getScheme())) {
			String path = getRealPathFromURI(kd.kdrive.app.MyApp.getInstance(), uri);
			return path == null ? null : new File(path);
		}
		return new File(uri.getPath());
	}

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			// Null when the provider has no DATA column or returns no row.
			return index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 把字节写成文件
	 */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		File file = new File(outputFile);
		// Parent folders are created first, so opening the stream does not fail on a missing
		// directory.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(b);
		} catch (IOException e) {
			Log.e(TAG, "write failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close failed: " + e);
				}
			}
		}
		// The File is returned even when writing failed, so the return value does not tell success
		// from failure.
		return file;
	}

	/**
	 * 用其他应用打开文件
	 */
	public static void previewFile(Context context, String path) {
		File file = new File(path);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getDotType(file));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because context may be an application context, which can only start activities in
		// a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app handles the type, the failure is only logged and the user sees nothing.
			Log.e(TAG, "no app opens " + path);
		}
	}
}
