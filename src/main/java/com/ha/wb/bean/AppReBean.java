/*
 * Holds five string values (RESULT, VERSION, DESCRIPTION, UpdateType and CLIENTVERSIONINFO), each
 * with a plain getter and setter. All of them start null, and the setters store whatever they are
 * given.
 */
package com.ha.wb.bean;

public class AppReBean {

	private String RESULT;
    private String VERSION;
    private String DESCRIPTION;
    /**
     * Unlike the other four fields, UpdateType is mixed-case, and its accessors follow that
     * spelling as getUpdateType and setUpdateType.
     */
    private String UpdateType;
    private String CLIENTVERSIONINFO;
	public String getCLIENTVERSIONINFO() {
		return CLIENTVERSIONINFO;
	}
	public String getDESCRIPTION() {
		return DESCRIPTION;
	}
	public String getRESULT() {
		return RESULT;
	}
	public String getUpdateType() {
		return UpdateType;
	}
	public String getVERSION() {
		return VERSION;
	}
	public void setCLIENTVERSIONINFO(String cLIENTVERSIONINFO) {
		CLIENTVERSIONINFO = cLIENTVERSIONINFO;
	}
	public void setDESCRIPTION(String dESCRIPTION) {
		DESCRIPTION = dESCRIPTION;
	}
	public void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	public void setUpdateType(String updateType) {
		UpdateType = updateType;
	}
	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}
}
