/*
 * Holds a result string and one FuctionItem through plain getters and setters that assign and
 * return references without checks.
 */
package com.ha.wb.db.bean;

public class ALLResBean {
	private FuctionItem CLIENTVERSIONINFO;
	private String RESULT;
	public FuctionItem getCLIENTVERSIONINFO() {
		return CLIENTVERSIONINFO;
	}
	public String getRESULT() {
		return RESULT;
	}
	public void setCLIENTVERSIONINFO(FuctionItem cLIENTVERSIONINFO) {
		CLIENTVERSIONINFO = cLIENTVERSIONINFO;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	
}
