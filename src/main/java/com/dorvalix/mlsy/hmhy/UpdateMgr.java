/*
 * Compares the version code the server announces with the installed one, asks the user, then
 * downloads update.apk into the app's external files folder on a worker thread and starts the
 * package installer. The worker thread and the UI share progress, cancelUpdate and apkFile. The
 * worker reports only through mHandler, which runs on the main looper, so the progress bar, the
 * dialog dismissal and installApk all happen on the UI thread. showDownloadDialog must create
 * mProgress and mDownloadDialog before it starts the thread, because the handler uses both.
 */
package com.dorvalix.mlsy.hmhy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Updates the game's APK. checkUpdate compares the version the game's server announces with the
 * installed versionCode; when it is newer the user is asked, and the APK is downloaded and handed
 * to the installer. updatetype 1 is a forced update: the question has no "later" and can't be
 * dismissed; any other value lets the user put it off.
 */
public class UpdateMgr {
	/**
	 * Message what-codes the download thread sends to mHandler: one per chunk written, and one
	 * when the whole file is written without a cancel.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private File apkFile;
	/**
	 * Percent of the content length written so far. The download thread sets it before each
	 * DOWNLOAD message, and the handler reads it.
	 */
	private int progress;
	/**
	 * Volatile so the download loop sees the cancel button's write, which is made on the UI
	 * thread.
	 */
	private volatile boolean cancelUpdate = false;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateMgr(Context context) {
		this.mContext = context;
	}

	public int getVersionCode(Context context) {
		try {
			// If the package is not found this returns 0, so any announced version above 0 then
			// counts as newer.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void checkUpdate(int updatetype, String downloadurl, int clientversion) {
		// Example: installed 1 and announced 2 shows the question; announced 1 only shows the "no
		// update" toast.
		if (clientversion > getVersionCode(mContext)) {
			showNoticeDialog(updatetype, downloadurl);
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
		}
	}

	private void showNoticeDialog(int updatetype, final String downloadurl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(downloadurl);
			}
		});
		// With type 1 there is no negative button and back or outside taps do nothing, so the user
		// must update. Any other type adds "later", whose null listener just closes the dialog.
		if (updatetype == 1) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton(R.string.soft_update_later, null);
		}
		builder.create().show();
	}

	private void showDownloadDialog(String downloadurl) {
		// mProgress is set here, before the thread starts, so the first DOWNLOAD message finds the
		// bar.
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog button also closes the dialog. The thread stops at its next loop
				// check and then sends no DOWNLOAD_FINISH.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Cleared so that a cancel from an earlier download does not stop this one at once.
		cancelUpdate = false;
		new DownloadApkThread(downloadurl).start();
	}

	private class DownloadApkThread extends Thread {
		private String downloadurl;

		DownloadApkThread(String downloadurl) {
			this.downloadurl = downloadurl;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downloadurl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(mContext.getExternalFilesDir(null), "update.apk");
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int count = 0;
				int numread;
				// The cancel flag is checked before each read, so at most the chunk already read
				// is written after a cancel.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// Float division avoids integer truncation to 0: 512000 of 1024000 bytes gives
					// 50.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				// Only a download that was not cancelled reaches the installer; a cancelled
				// partial file stays on disk as update.apk.
				if (!cancelUpdate) {
					apkFile = file;
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (IOException e) {
				// An I/O failure is only printed: no DOWNLOAD_FINISH is sent, so the installer is
				// not started.
				e.printStackTrace();
			}
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
