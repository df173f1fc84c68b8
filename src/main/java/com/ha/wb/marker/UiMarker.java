package com.ha.wb.marker;

/**
 * UIGeneral标识
 */
public interface UiMarker {
}
