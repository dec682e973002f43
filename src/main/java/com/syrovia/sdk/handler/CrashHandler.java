/*
 * Handles an uncaught exception by writing a plain-text crash report through LogcatHelper and then
 * killing the app's own process. The report joins, with CRLF, the app's version name, every static
 * field of android.os.Build and the stack trace. It acts only once it is set as a thread's
 * uncaught exception handler.
 */
package com.syrovia.sdk.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syrovia.sdk.util.LogcatHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	private LogcatHelper logcatHelper;

	public CrashHandler(Context context) {
		super();
		this.context = context;
		this.logcatHelper = LogcatHelper.getInstance(context);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		String info = "";
		info += getVersionInfo() + "\r\n";
		info += getMobileInfo() + "\r\n";
		info += getErrorInfo(e) + "\r\n";

		// The write must finish before the process is killed below; the throwable is not passed on
		// to any other handler.
		logcatHelper.write(info);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private String getErrorInfo(Throwable e) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		printWriter.flush();
		return result.toString();
	}

	private String getMobileInfo() {
		StringBuffer sb = new StringBuffer();
		try {
			// Dump every static field of Build as name=value lines
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				if (!Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				String name = field.getName();
				String value = null;
				Object objValue = field.get(null);
				if (objValue instanceof String) {
					value = (String) objValue;
				} else if (objValue instanceof String[]) {
					String[] arrs = (String[]) objValue;
					for (int i = 0; i < arrs.length; i++) {
						if (i == 0) {
							value = arrs[i];
						} else {
							value += "," + arrs[i];
						}
					}
				} else {
					value = String.valueOf(objValue);
				}
				sb.append(name + "=" + value);
				sb.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private String getVersionInfo() {
		// This default is kept when the package lookup throws.
		String version = "版本号未知";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
		}
		return version;
	}
}
