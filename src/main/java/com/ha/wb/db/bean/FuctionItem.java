/*
 * Carries eleven String properties, each with a plain getter and setter and no validation or
 * conversion.
 */
package com.ha.wb.db.bean;

public class FuctionItem {
	/**
	 * Even flag- and type-like values are strings here, while DiagnosisBean keeps deleteFlag, type
	 * and updateType as ints. Copying between the two needs parsing: Integer.parseInt("1") gives
	 * 1, and a null or non-numeric string throws NumberFormatException.
	 */
	private String DELETEFLAG;
	private String DESCRIPTION;
	private String DIAGNOSISRESID;
	private String DIAGNOSISRESNAME;
	private String DIAGNOSISRESNUMBER;
	/**
	 * Stays a String, like DownLoadingBean.FileSize and DiagnosisBean.size, so it can be passed
	 * along unparsed.
	 */
	private String FILESIZE;
	private String MD5;

	private String TYPE;
	private String UNZIPPATH;
	private String UPDATETYPE;

	private String VERSION;

	public String getDELETEFLAG() {
		return DELETEFLAG;
	}

	public String getDESCRIPTION() {
		return DESCRIPTION;
	}

	public String getDIAGNOSISRESID() {
		return DIAGNOSISRESID;
	}

	public String getDIAGNOSISRESNAME() {
		return DIAGNOSISRESNAME;
	}

	public String getDIAGNOSISRESNUMBER() {
		return DIAGNOSISRESNUMBER;
	}

	public String getFILESIZE() {
		return FILESIZE;
	}

	public String getMD5() {
		return MD5;
	}

	public String getTYPE() {
		return TYPE;
	}

	public String getUNZIPPATH() {
		return UNZIPPATH;
	}

	public String getUPDATETYPE() {
		return UPDATETYPE;
	}

	public String getVERSION() {
		return VERSION;
	}

	/**
	 * Setters assign the argument as given, so null is accepted and later returned unchanged by
	 * the matching getter.
	 */
	public void setDELETEFLAG(String dELETEFLAG) {
		DELETEFLAG = dELETEFLAG;
	}

	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}

	public void setDIAGNOSISRESID(String dIAGNOSISRESID) {
		DIAGNOSISRESID = dIAGNOSISRESID;
	}

	public void setDIAGNOSISRESNAME(String dIAGNOSISRESNAME) {
		DIAGNOSISRESNAME = dIAGNOSISRESNAME;
	}

	public void setDIAGNOSISRESNUMBER(String dIAGNOSISRESNUMBER) {
		DIAGNOSISRESNUMBER = dIAGNOSISRESNUMBER;
	}

	public void setFILESIZE(String fILESIZE) {
		FILESIZE = fILESIZE;
	}

	public void setMD5(String mD5) {
		MD5 = mD5;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public void setUNZIPPATH(String uNZIPPATH) {
		UNZIPPATH = uNZIPPATH;
	}

	public void setUPDATETYPE(String uPDATETYPE) {
		UPDATETYPE = uPDATETYPE;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}
}
