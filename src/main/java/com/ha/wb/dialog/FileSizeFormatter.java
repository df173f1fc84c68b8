/*
 * Turns a byte count into a one-decimal string in B, KB, MB or GB, using the largest unit whose
 * threshold the size reaches.
 */
package com.ha.wb.dialog;

import java.text.DecimalFormat;

public class FileSizeFormatter {
	public FileSizeFormatter() {

	}

	public static String formatFileSize(float size) {
		DecimalFormat df = new DecimalFormat("##0.0");
		String fileSizeString = "";
		if (size < 1024) {
			fileSizeString = df.format(size) + "B";
		} else if (size < 1024 * 1024) {
			// 1536 bytes lands here: 1536 / 1024 = 1.5, which gives 1.5KB, while 512 stays in the
			// branch above as 512.0B.
			fileSizeString = df.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			fileSizeString = df.format(size / (1024 * 1024)) + "MB";
		} else {
			fileSizeString = df.format(size / (1024 * 1024 * 1024)) + "GB";
		}
		return fileSizeString;
	}
}
