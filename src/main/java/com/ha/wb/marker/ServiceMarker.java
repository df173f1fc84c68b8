package com.ha.wb.marker;

/**
 * Service标识
 */
public interface ServiceMarker {
}
