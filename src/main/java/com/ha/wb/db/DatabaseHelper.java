/*
 * Keeps upgrade state in a SQLite file through one shared helper whose public methods are all
 * synchronized on it, so calls from several threads run one at a time. Items are added with
 * insertDiagnosis and move between states through setDownloadComplete, resetDiagnosis and clear.
 * isAllFinished and hasFailedItem read totals over those states. The downloading table holds
 * resume records keyed by DiagnosisID and ResType: insertDownloading creates them,
 * updateDownloadSize rewrites them, and deleteDownloading or clearDownloading drops them.
 */
package com.ha.wb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ha.wb.db.bean.DiagnosisBean;
import com.ha.wb.db.bean.DownLoadingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级数据库：diagnosis 表每行一个升级项（DiagnosisBean），downloading 表记录每个下载的断点（DownLoadingBean）。
 * The context is only kept here; the database is opened on first use, so getInstance may be called
 * before an activity is attached.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "upgrade.db";
	/**
	 * Raising this runs onUpgrade, which drops both tables with all their rows.
	 */
	private static final int DB_VERSION = 1;

	private static final String TABLE_DIAGNOSIS = "diagnosis";
	private static final String TABLE_DOWNLOADING = "downloading";
	/**
	 * Both filters take the id first and the type second, the order in which item builds its
	 * arguments.
	 */
	private static final String WHERE_ITEM = "id=? AND type=?";
	private static final String WHERE_DOWNLOADING = "DiagnosisID=? AND ResType=?";

	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Only the first call's context is used; later calls get the same helper whatever they
			// pass.
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key or unique column, so inserting the same id and type twice gives
		// two rows, and the id-and-type updates then change both. Column names must match the
		// ContentValues keys and the getColumnIndexOrThrow lookups exactly, spelling included.
		db.execSQL("CREATE TABLE " + TABLE_DIAGNOSIS + " (caption TEXT, icon INTEGER, type INTEGER,"
				+ " description TEXT, currentVerion TEXT, newVerion TEXT, updateType INTEGER, number TEXT,"
				+ " id TEXT, size TEXT, deleteFlag INTEGER, srcPath TEXT, unzipPath TEXT, md5 TEXT,"
				+ " versionState INTEGER, isFold INTEGER, state INTEGER, downLoadSize TEXT,"
				+ " upgradeFlag INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOADING + " (ResType INTEGER, Version TEXT,"
				+ " DiagnosisID TEXT, FileSize TEXT, DownLoadpath TEXT, Md5 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIAGNOSIS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADING);
		onCreate(db);
	}

	private static String[] item(String id, int type) {
		return new String[] { id, String.valueOf(type) };
	}

	/**
	 * 重新下载前调用：清空断点，校验失败的项恢复为待更新
	 */
	public synchronized void clear() {
		// Resume records are deleted first. Then only rows in STATE_DOWNLOAD_FAIL return to
		// STATE_UPDATE; rows in any other state, and every downLoadSize, stay as they are.
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_DOWNLOADING, null, null);
		ContentValues values = new ContentValues();
		values.put("state", DiagnosisBean.STATE_UPDATE);
		db.update(TABLE_DIAGNOSIS, values, "state=?",
				new String[] { String.valueOf(DiagnosisBean.STATE_DOWNLOAD_FAIL) });
	}

	public synchronized void clearDiagnosis() {
		// Resume records in the downloading table are kept.
		getWritableDatabase().delete(TABLE_DIAGNOSIS, null, null);
	}

	/**
	 * @param flag 0：未升级，1：已升级
	 */
	public synchronized void insertDiagnosis(DiagnosisBean bean, int flag) {
		ContentValues values = new ContentValues();
		values.put("caption", bean.getCaption());
		values.put("icon", bean.getIcon());
		values.put("type", bean.getType());
		values.put("description", bean.getDescription());
		values.put("currentVerion", bean.getCurrentVerion());
		values.put("newVerion", bean.getNewVerion());
		values.put("updateType", bean.getUpdateType());
		values.put("number", bean.getNumber());
		values.put("id", bean.getId());
		values.put("size", bean.getSize());
		values.put("deleteFlag", bean.getDeleteFlag());
		values.put("srcPath", bean.getSrcPath());
		values.put("unzipPath", bean.getUnzipPath());
		values.put("md5", bean.getMd5());
		values.put("versionState", bean.getVersionState());
		// Stored as 1 or 0 and read back as nonzero, since SQLite has no boolean type.
		values.put("isFold", bean.isFold() ? 1 : 0);
		values.put("state", bean.getState());
		values.put("downLoadSize", bean.getDownLoadSize());
		// flag takes the caller's value; markUpgraded later sets it to 1 for an item.
		values.put("upgradeFlag", flag);
		getWritableDatabase().insert(TABLE_DIAGNOSIS, null, values);
	}

	public synchronized List<DiagnosisBean> getDiagnoses() {
		List<DiagnosisBean> list = new ArrayList<DiagnosisBean>();
		// There is no filter and no ORDER BY, so every row comes back in whatever order SQLite
		// gives, and an empty table gives an empty list.
		Cursor c = getReadableDatabase().query(TABLE_DIAGNOSIS, null, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				DiagnosisBean bean = new DiagnosisBean();
				bean.setCaption(c.getString(c.getColumnIndexOrThrow("caption")));
				bean.setIcon(c.getInt(c.getColumnIndexOrThrow("icon")));
				bean.setType(c.getInt(c.getColumnIndexOrThrow("type")));
				bean.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
				bean.setCurrentVerion(c.getString(c.getColumnIndexOrThrow("currentVerion")));
				bean.setNewVerion(c.getString(c.getColumnIndexOrThrow("newVerion")));
				bean.setUpdateType(c.getInt(c.getColumnIndexOrThrow("updateType")));
				bean.setNumber(c.getString(c.getColumnIndexOrThrow("number")));
				bean.setId(c.getString(c.getColumnIndexOrThrow("id")));
				bean.setSize(c.getString(c.getColumnIndexOrThrow("size")));
				bean.setDeleteFlag(c.getInt(c.getColumnIndexOrThrow("deleteFlag")));
				bean.setSrcPath(c.getString(c.getColumnIndexOrThrow("srcPath")));
				bean.setUnzipPath(c.getString(c.getColumnIndexOrThrow("unzipPath")));
				bean.setMd5(c.getString(c.getColumnIndexOrThrow("md5")));
				bean.setVersionState(c.getInt(c.getColumnIndexOrThrow("versionState")));
				bean.setFold(c.getInt(c.getColumnIndexOrThrow("isFold")) != 0);
				bean.setState(c.getInt(c.getColumnIndexOrThrow("state")));
				bean.setDownLoadSize(c.getString(c.getColumnIndexOrThrow("downLoadSize")));
				list.add(bean);
			}
		} finally {
			// The cursor is closed even when a missing column makes getColumnIndexOrThrow throw.
			c.close();
		}
		return list;
	}

	private void setDiagnosis(String id, int type, ContentValues values) {
		// Called only from synchronized methods; it changes every row with that id and type, and
		// none when nothing matches.
		getWritableDatabase().update(TABLE_DIAGNOSIS, values, WHERE_ITEM, item(id, type));
	}

	/**
	 * 下载完成，等待安装
	 */
	public synchronized void setDownloadComplete(String id, int type) {
		ContentValues values = new ContentValues();
		values.put("state", DiagnosisBean.STATE_INSTALL);
		setDiagnosis(id, type, values);
	}

	/**
	 * MD5校验失败：标记下载失败，已下载大小归零
	 */
	public synchronized void resetDiagnosis(String id, int type) {
		ContentValues values = new ContentValues();
		values.put("state", DiagnosisBean.STATE_DOWNLOAD_FAIL);
		// The size is reset as text, matching the column's TEXT type.
		values.put("downLoadSize", "0");
		setDiagnosis(id, type, values);
	}

	public synchronized void markUpgraded(String id, int type) {
		ContentValues values = new ContentValues();
		values.put("upgradeFlag", 1);
		setDiagnosis(id, type, values);
	}

	private long count(String where, String[] args) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_DIAGNOSIS
				+ (where == null ? "" : " WHERE " + where), args);
		try {
			// COUNT(*) yields one row even on an empty table; the 0 fallback only covers a cursor
			// with no rows.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * 是否有校验失败的项
	 */
	public synchronized boolean hasFailedItem() {
		return count("state=?", new String[] { String.valueOf(DiagnosisBean.STATE_DOWNLOAD_FAIL) }) > 0;
	}

	/**
	 * 有升级项且全部下载完成
	 */
	public synchronized boolean isAllFinished() {
		// Needs at least one row and no row outside STATE_INSTALL. With states INSTALL, INSTALL
		// and DOWNLOAD_FAIL, the second count is 1, so the result is false. With no rows, the
		// first count is 0, so the result is also false.
		return count(null, null) > 0
				&& count("state<>?", new String[] { String.valueOf(DiagnosisBean.STATE_INSTALL) }) == 0;
	}

	public synchronized void insertDownloading(DownLoadingBean bean) {
		ContentValues values = new ContentValues();
		values.put("ResType", bean.getResType());
		values.put("Version", bean.getVersion());
		values.put("DiagnosisID", bean.getDiagnosisID());
		values.put("FileSize", bean.getFileSize());
		values.put("DownLoadpath", bean.getDownLoadpath());
		values.put("Md5", bean.getMd5());
		// Nothing checks for an existing record, so calling this twice for one item gives two
		// rows.
		getWritableDatabase().insert(TABLE_DOWNLOADING, null, values);
	}

	/**
	 * @return 断点记录，没有则为 null
	 */
	public synchronized DownLoadingBean getDownloading(String id, int type) {
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOADING, null, WHERE_DOWNLOADING,
				item(id, type), null, null, null);
		try {
			// When several records match, the first row the query returns is used.
			if (!c.moveToFirst()) {
				return null;
			}
			// The arguments follow DownLoadingBean's constructor, with Version before ResType, not
			// the table's column order.
			return new DownLoadingBean(c.getString(c.getColumnIndexOrThrow("Version")),
					c.getInt(c.getColumnIndexOrThrow("ResType")),
					c.getString(c.getColumnIndexOrThrow("DiagnosisID")),
					c.getString(c.getColumnIndexOrThrow("FileSize")),
					c.getString(c.getColumnIndexOrThrow("DownLoadpath")),
					c.getString(c.getColumnIndexOrThrow("Md5")));
		} finally {
			c.close();
		}
	}

	public synchronized void updateDownloadSize(String id, int type, String size) {
		ContentValues values = new ContentValues();
		values.put("FileSize", size);
		// Writes size into the FileSize column. With no record for the item nothing changes, so
		// insertDownloading has to come first.
		getWritableDatabase().update(TABLE_DOWNLOADING, values, WHERE_DOWNLOADING, item(id, type));
	}

	public synchronized void deleteDownloading(String id, int type) {
		getWritableDatabase().delete(TABLE_DOWNLOADING, WHERE_DOWNLOADING, item(id, type));
	}

	public synchronized void clearDownloading() {
		// Unlike clear, leaves the states in the diagnosis table untouched.
		getWritableDatabase().delete(TABLE_DOWNLOADING, null, null);
	}
}
