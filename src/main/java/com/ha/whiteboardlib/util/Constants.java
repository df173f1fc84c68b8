/*
 * Holds two static, non-final settings that any code may read or reassign.
 */
package com.ha.whiteboardlib.util;

public class Constants {

    public static int sampleCount = 3;
    public static int rotationStep = 45;

}
