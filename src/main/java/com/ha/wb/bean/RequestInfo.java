package com.ha.wb.bean;

import com.ha.wb.dialog.StorageConfig;

import java.io.Serializable;

public class RequestInfo implements Serializable{
    /**
     * Read from StorageConfig.clientName at construction. Later changes to that field don't reach
     * existing objects.
     */
    private String CLIENT = StorageConfig.clientName;
    private String SERVICE;

    public String getCLIENT() {
        return CLIENT;
    }

    public String getSERVICE() {
        return SERVICE;
    }

    public void setSERVICE(String service){
        this.SERVICE = service;
    }
}
