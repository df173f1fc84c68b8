/*
 * Pairs a RequestInfo, whose CLIENT is fixed from StorageConfig.clientName when it is built, with
 * a PadInfo. Both references start null until set.
 */
package com.ha.wb.bean;

public class RegisterJsonBean {
    private RequestInfo REQUESTINFO;
    private PadInfo PADINFO;

    public PadInfo getPADINFO() {
        return PADINFO;
    }

    public RequestInfo getREQUESTINFO() {
        return REQUESTINFO;
    }

    public void setPADINFO(PadInfo PADINFO) {
        this.PADINFO = PADINFO;
    }

    public void setREQUESTINFO(RequestInfo REQUESTINFO) {
        this.REQUESTINFO = REQUESTINFO;
    }
}
