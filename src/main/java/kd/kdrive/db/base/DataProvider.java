/*
 * Exposes three SQLite tables, localfile, uploadfile and kingdeefile, through a content provider
 * under the authority kd.kdrive.provider. Each operation maps the request URI to a table name with
 * getTable and takes the shared DBLOCK monitor. Writes then run inside a transaction on the
 * database opened by DBHelper, and insert, update and delete end by notifying observers of that
 * URI. Cursors from query register the same URI, so those notifications tell them to reload.
 * DBHelper builds the schema when the file is first created and adds a column when an older
 * database is upgraded.
 */
package kd.kdrive.db.base;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class DataProvider extends ContentProvider
{
	/**
	 * Static monitor held by every read and write below, so calls from different threads run one
	 * at a time; Java monitors are reentrant, which lets bulkInsert call insert while it still
	 * holds the lock.
	 */
	static final Object DBLOCK = new Object();

	private static final String TAG = "DataProvider";

	/**
	 * Set in onCreate; the database file itself is opened only on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	private DBHelper mDBHelper;
	/**
	 * Matches only the three bare paths under the authority; a URI with a row id appended, such as
	 * the one insert returns, matches none of them.
	 */
	private static final UriMatcher mUriMatcher;
	private static final String TABLE = "table";

	/** let uri can connect one table */
	private static final int TABLE_LOCALFILE = 0;
	private static final int TABLE_UPLOADFILE = 1;
	private static final int TABLE_KINGDEEFILE = 2;

	static
	{
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI("kd.kdrive.provider", "localfile", TABLE_LOCALFILE);
		mUriMatcher.addURI("kd.kdrive.provider", "uploadfile", TABLE_UPLOADFILE);
		mUriMatcher.addURI("kd.kdrive.provider", "kingdeefile", TABLE_KINGDEEFILE);
	}

	/**
	 * Returns true to report a successful start and does no disk work, since the helper opens the
	 * database on demand.
	 */
	@Override
	public boolean onCreate()
	{
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	/**
	 * Returns the URI with the new row id appended, or null when nothing was written. An exception
	 * inside the transaction is logged and swallowed, so the transaction ends unmarked and rolls
	 * back, and id stays 0. SQLiteDatabase.insert itself returns -1 on error, which the id > 0
	 * check also rejects.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri result = null;
		synchronized (DBLOCK)
		{
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			long id = 0;
			db.beginTransaction();
			try
			{
				id = db.insert(getTable(uri), null, values);
				db.setTransactionSuccessful();
			} catch (Exception e)
			{
				Log.e(TAG, "数据库写入失败");
			} finally
			{
				db.endTransaction();
			}
			// Observers are notified only when a row was actually written; for id 0 or -1 the
			// method returns null and sends no notification.
			if (id > 0)
			{
				result = ContentUris.withAppendedId(uri, id);
				getContext().getContentResolver().notifyChange(uri, null);
				Log.i(TAG, "离线文件数据库写入成功");
			}
		}
		return result;
	}

	/**
	 * Wraps the default ContentProvider.bulkInsert, which calls insert once per value, in one
	 * outer transaction so the rows commit together. Each insert opens a nested transaction, and
	 * Android rolls back the whole outer transaction if any nested one ends without success. The
	 * count returned is what the default implementation reports: the number of values passed in.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		synchronized (DBLOCK)
		{
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			db.beginTransaction();
			try
			{
				int count = super.bulkInsert(uri, values);
				db.setTransactionSuccessful();
				return count;
			} finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns the number of deleted rows, or 0 when an SQLiteException was caught and logged;
	 * observers of the URI are notified after the transaction ends, whatever the count.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		synchronized (DBLOCK)
		{
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int count = 0;
			db.beginTransaction();
			try
			{
				count = db.delete(getTable(uri), selection, selectionArgs);
				db.setTransactionSuccessful();
			} catch (SQLiteException e)
			{
				Log.e(TAG, "数据库写入失败");
			} finally
			{
				db.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	/**
	 * Follows the same pattern as delete: it returns the count from db.update, or 0 after a caught
	 * SQLiteException, and sends a change notification in every case.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		synchronized (DBLOCK)
		{
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			int count = 0;
			db.beginTransaction();
			try
			{
				count = db.update(getTable(uri), values, selection, selectionArgs);
				db.setTransactionSuccessful();
			} catch (SQLiteException e)
			{
				Log.e(TAG, "数据库写入失败");
			} finally
			{
				db.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		}
	}

	/**
	 * Builds a plain SELECT over the mapped table with no grouping or having clause. It ties the
	 * cursor to the request URI, so a later notifyChange on that URI from insert, update or delete
	 * marks the cursor for reload. The cursor reads its rows lazily, after the lock has been
	 * released.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		synchronized (DBLOCK)
		{
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(getTable(uri));
			Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			Log.i(TAG, "数据库查询成功");
			return cursor;
		}
	}

	/**
	 * Reports a directory MIME type for each table; unlike getTable, an unmatched URI throws
	 * IllegalArgumentException instead of yielding null.
	 */
	@Override
	public String getType(Uri uri)
	{
		String result;
		switch (mUriMatcher.match(uri))
		{
		case TABLE_LOCALFILE:
			result = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.kdrive.localfile";
			break;
		case TABLE_UPLOADFILE:
			result = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.kdrive.uploadfile";
			break;
		case TABLE_KINGDEEFILE:
			result = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.kdrive.kingdeefile";
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri" + uri);
		}
		return result;
	}

	public String getTable(Uri uri)
	{
		String table;
		switch (mUriMatcher.match(uri))
		{
		case TABLE_LOCALFILE:
			table = "localfile";
			break;
		case TABLE_UPLOADFILE:
			table = "uploadfile";
			break;
		case TABLE_KINGDEEFILE:
			table = "kingdeefile";
			break;
		default:
			table = null;
		}
		return table;
	}

	/**
	 * Owns the kdrive.db schema; SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
	 * the stored version is below DB_VERSION.
	 */
	static class DBHelper extends SQLiteOpenHelper
	{

		private static final String DB_NAME = "kdrive.db";
		/**
		 * Raising this number is what triggers onUpgrade on databases that are already installed.
		 */
		private static final int DB_VERSION = 5;

		public DBHelper(Context context)
		{
			super(context, DB_NAME, null, DB_VERSION);
			Log.i(TAG, "创建数据库");
		}

		/**
		 * Creates all three tables in their current form, including the state column on
		 * uploadfile, so a fresh install needs no upgrade step.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			Log.i(TAG, "创建local表");
			db.execSQL("CREATE TABLE localfile(_id INTEGER PRIMARY KEY,name TEXT,fileid TEXT,mtime TEXT,path TEXT,ext TEXT,size TEXT,icon TEXT);");
			Log.i(TAG, "创建upload表");
			db.execSQL("CREATE TABLE uploadfile(_id INTEGER PRIMARY KEY,name TEXT,fileid TEXT,mtime TEXT,ctime TEXT,path TEXT,ext TEXT,size TEXT,state INTEGER);");
			db.execSQL("CREATE TABLE kingdeefile(_id INTEGER PRIMARY KEY,name TEXT,dir TEXT,folder TEXT,fileid TEXT,mtime TEXT,skey TEXT,path TEXT,ext TEXT,size TEXT);");
		}

		/**
		 * Keeps existing rows. With DB_VERSION at 5, every upgrade arrives with newVersion 5, so
		 * any older database gets the state column added to uploadfile with a default of 0, and
		 * nothing else changes.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(TAG, "将会删除所有旧表");
			if (newVersion == 5)
			{
				db.execSQL("ALTER TABLE uploadfile ADD COLUMN state INTEGER DEFAULT(0)");
			}
		}

	}
}
