/*
 * Flat record describing one download: resource type, version, an ID, file size, download path and
 * MD5. Each value is reachable both as a public field and through matching getters and setters.
 */
package com.ha.wb.db.bean;

public class DownLoadingBean {
	public int ResType;
	public String Version;
	public String DiagnosisID;
	public String FileSize;
	public String DownLoadpath;
	public String Md5;

	/**
	 * Leaves every String field null and ResType 0, for filling later through setters or direct
	 * field writes.
	 */
	public DownLoadingBean() {

	}

	/**
	 * Parameter order differs from field order: version comes before resType, so positional calls
	 * must pass the String version first.
	 */
	public DownLoadingBean(String version, int resType, String diagnosisID, String fileSize, String downLoadpath, String md5) {
		this.Version = version;
		this.ResType = resType;
		this.DiagnosisID = diagnosisID;
		this.FileSize = fileSize;
		this.DownLoadpath = downLoadpath;
		this.Md5 = md5;

	}

	public String getDiagnosisID() {
		return DiagnosisID;
	}

	public String getDownLoadpath() {
		return DownLoadpath;
	}

	public String getFileSize() {
		return FileSize;
	}

	public String getMd5() {
		return Md5;
	}

	public int getResType() {
		return ResType;
	}

	public String getVersion() {
		return Version;
	}

	public void setDiagnosisID(String diagnosisID) {
		this.DiagnosisID = diagnosisID;
	}

	public void setDownLoadpath(String downLoadpath) {
		this.DownLoadpath = downLoadpath;
	}

	public void setFileSize(String fileSize) {
		this.FileSize = fileSize;
	}

	public void setMd5(String md5) {
		this.Md5 = md5;
	}

	public void setResType(int resType) {
		this.ResType = resType;

	}

	public void setVersion(String version) {
		this.Version = version;
	}

}
