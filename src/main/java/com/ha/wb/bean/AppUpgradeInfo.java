/*
 * Pairs a RequestInfo with an UpdateInfo. Both start null and can only be filled through the
 * setters, so a caller must set each one before reading it.
 */
package com.ha.wb.bean;

public class AppUpgradeInfo {
    private RequestInfo REQUESTINFO;
    private UpdateInfo UPDATEINFO;

    public RequestInfo getREQUESTINFO() {
        return REQUESTINFO;
    }
    public UpdateInfo getUPDATEINFO() {
        return UPDATEINFO;
    }

    public void setREQUESTINFO(RequestInfo requestInfo){
        this.REQUESTINFO = requestInfo;
    }

    public void setUPDATEINFO(UpdateInfo updateInfo){
        this.UPDATEINFO = updateInfo;
    }
}
