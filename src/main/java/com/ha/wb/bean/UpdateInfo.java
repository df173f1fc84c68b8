/*
 * Holds one TYPE string, which stays null until setTYPE stores a value.
 */
package com.ha.wb.bean;

public class UpdateInfo {

    private String TYPE;

    public String getTYPE() {
        return TYPE;
    }
    
    public void setTYPE(String type){
        this.TYPE = type;
    }
}
