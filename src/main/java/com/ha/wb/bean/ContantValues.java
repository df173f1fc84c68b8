/*
 * Keeps shared string constants: one content type, and in REQUETCODE three request codes whose
 * values don't match their constant names, e.g. REGISTER holds YX_SM_CLIENT_DATA.
 */
package com.ha.wb.bean;

public interface ContantValues {
    public static final String CONTENT_TYPE_TEXT_JSON = "text/json";
    public class REQUETCODE{
        public static final String YX_SM_QUERY_VERSION_NEW_SOURCE = "YX_SM_QUERY_VERSION_NO_USER";
        public static final String REGISTER = "YX_SM_CLIENT_DATA";
        public static final String YX_SM_PERSONAL_DOWN_LOAD_FILE = "YX_SM_DOWN_LOAD_FILE_NO_USER";
    }
}
