/*
 * Mutable, serializable record for one item: display text, version strings, file paths, checksum,
 * sizes and several int codes, plus two callback references of types UiMarker and ServiceMarker.
 * Every accessor reads or writes one field directly with no validation. Callers therefore own any
 * consistency between fields such as state and versionState. The STATE_ constants define int
 * codes, but no setter limits an int field to them.
 */
package com.ha.wb.db.bean;

import com.ha.wb.marker.UiMarker;
import com.ha.wb.marker.ServiceMarker;

import java.io.Serializable;

public class DiagnosisBean implements Serializable {


	/**
	 * Codes run 0 to 5 without gaps. A new bean's state defaults to 0, which already equals
	 * STATE_UPDATE.
	 */
	public static final int STATE_UPDATE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_INSTALL = 2;
	public static final int STATE_NEWEST = 3;
	public static final int STATE_PAUSE = 4;
	public static final int STATE_DOWNLOAD_FAIL = 5;

	private String caption;
	/**
	 * Starts at -1 rather than Java's default 0, so a bean whose icon was never set reads as -1
	 * and can be told apart from one set to 0.
	 */
	private int icon = -1;
	private int type;
	private String description;
	private String currentVerion;
	private String newVerion;
	private int updateType;
	private String number;
	private String id;
	/**
	 * Sizes are kept as strings, as is downLoadSize below. Nothing here parses or compares them,
	 * so any arithmetic must convert them first.
	 */
	private String size;
	private int deleteFlag;
	private String srcPath;
	private String unzipPath;
	private String md5;
	private int versionState;
	private boolean isFold;
	private int state;

	/**
	 * Both callbacks are instance fields of a Serializable class. Serializing a bean whose
	 * callback is non-null therefore needs that object's runtime class to be serializable too;
	 * otherwise Java throws NotSerializableException.
	 */
	private UiMarker mProgressCallback;
	private ServiceMarker mCallBack;
	private String downLoadSize;

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCurrentVerion() {
		return currentVerion;
	}

	public void setCurrentVerion(String currentVerion) {
		this.currentVerion = currentVerion;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownLoadSize() {
		return downLoadSize;
	}

	public void setDownLoadSize(String downLoadSize) {
		this.downLoadSize = downLoadSize;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getNewVerion() {
		return newVerion;
	}

	public void setNewVerion(String newVerion) {
		this.newVerion = newVerion;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUnzipPath() {
		return unzipPath;
	}

	public void setUnzipPath(String unzipPath) {
		this.unzipPath = unzipPath;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public int getVersionState() {
		return versionState;
	}

	public void setVersionState(int versionState) {
		this.versionState = versionState;
	}
	 
	/**
	 * The accessor names drop the field's "is" prefix: isFold() and setFold(boolean) follow the
	 * JavaBeans boolean pattern, so introspection sees a property named "fold".
	 */
	public boolean isFold() {
		return isFold;
	}

	public void setFold(boolean isFold) {
		this.isFold = isFold;
	}

	public UiMarker getmProgressCallback() {
		return mProgressCallback;
	}

	public void setmProgressCallback(UiMarker mProgressCallback) {
		this.mProgressCallback = mProgressCallback;
	}

	public ServiceMarker getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(ServiceMarker mCallBack) {
		this.mCallBack = mCallBack;
	}
}
