/*
 * Matches by name suffix alone, case-sensitively and with no dot required, so a directory named
 * that way passes too.
 */
package com.ha.wb.annotation.whiteboard;

import java.io.File;
import java.io.FileFilter;

/** Accepts the pages' files, whose names end in "pathinfo". */
public class PageFileFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		return file.getName().endsWith("pathinfo");
	}
}
