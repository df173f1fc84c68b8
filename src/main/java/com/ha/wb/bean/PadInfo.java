/*
 * Holds nine string properties describing a device, each exposed by a getter and setter of the
 * same name; every field starts null and nothing is checked on set. It is Serializable but
 * declares no serialVersionUID, so Java computes one from the class shape. Adding, removing or
 * renaming a field therefore stops previously serialized objects from reading back.
 * RegisterJsonBean carries one of these next to a RequestInfo.
 */
package com.ha.wb.bean;

import java.io.Serializable;

public class PadInfo implements Serializable {

    /**
     * Each setter's parameter has the same name as its field, which is why the setters assign
     * through this.
     */
    private String PADUUID;
    private String MODEL;
    private String BLUETOOTHVERSION;
    private String PADMAC;
    private String PADVERSION;
    private String KERNELVERSION;
    private String RESOLUTION;
    private String DPI;
    private String ANDROIDVERSION;

    public String getANDROIDVERSION() {
        return ANDROIDVERSION;
    }

    public String getBLUETOOTHVERSION() {
        return BLUETOOTHVERSION;
    }

    public String getDPI() {
        return DPI;
    }

    public String getKERNELVERSION() {
        return KERNELVERSION;
    }

    public String getMODEL() {
        return MODEL;
    }

    public String getPADMAC() {
        return PADMAC;
    }

    public String getPADUUID() {
        return PADUUID;
    }

    public String getPADVERSION() {
        return PADVERSION;
    }

    public String getRESOLUTION() {
        return RESOLUTION;
    }

    public void setANDROIDVERSION(String ANDROIDVERSION) {
        this.ANDROIDVERSION = ANDROIDVERSION;
    }

    public void setBLUETOOTHVERSION(String BLUETOOTHVERSION) {
        this.BLUETOOTHVERSION = BLUETOOTHVERSION;
    }

    public void setDPI(String DPI) {
        this.DPI = DPI;
    }

    public void setKERNELVERSION(String KERNELVERSION) {
        this.KERNELVERSION = KERNELVERSION;
    }

    public void setMODEL(String MODEL) {
        this.MODEL = MODEL;
    }

    public void setPADMAC(String PADMAC) {
        this.PADMAC = PADMAC;
    }

    public void setPADUUID(String PADUUID) {
        this.PADUUID = PADUUID;
    }

    public void setPADVERSION(String PADVERSION) {
        this.PADVERSION = PADVERSION;
    }

    public void setRESOLUTION(String RESOLUTION) {
        this.RESOLUTION = RESOLUTION;
    }
}
