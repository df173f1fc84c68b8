/*
 * Holds one RESULT string, which stays null until setRESULT is called.
 */
package com.ha.wb.bean;

public class RegisterResult {

    private String RESULT;

    public String getRESULT() {
        return RESULT;
    }

    public void setRESULT(String RESULT) {
        this.RESULT = RESULT;
    }
}
