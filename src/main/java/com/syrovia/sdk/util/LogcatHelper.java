/*
 * Appends stamped text to crash.log in getFilesDir, through one shared instance; that instance
 * keeps the Context passed to the first getInstance call.
 */
package com.syrovia.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Appends reports to crash.log in the app's own files folder.
 */
public class LogcatHelper {
	private static LogcatHelper instance;
	private File logFile;

	private LogcatHelper(Context context) {
		logFile = new File(context.getFilesDir(), "crash.log");
	}

	public static LogcatHelper getInstance(Context context) {
		if (instance == null)
			instance = new LogcatHelper(context);
		return instance;
	}

	public void write(String text) {
		try {
			FileOutputStream out = new FileOutputStream(logFile, true);
			// Each entry is a stamp line followed by the text, both ending in CRLF. The file is
			// opened in append mode and closed on every call.
			out.write((DateTools.now() + "\r\n" + text + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			// Write failures are only printed.
			e.printStackTrace();
		}
	}
}
