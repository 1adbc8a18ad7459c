/*
 * Copies a file or directory tree in the background, one request at a time, and reports progress,
 * failure and completion as local broadcasts and in one notification. onHandleIntent clears the
 * previous request's failure state, then copyFiles walks the source recursively and hands each
 * file to Util.copy with this service as listener. onProgressUpdate refreshes the notification and
 * the progress broadcast on each callback. CancelCopyBroadcastReceiver stops the service, and
 * onDestroy then sets mDestroyed so the walk skips what is left. Only the first failure is kept,
 * in mFailedFile and mException, and it is reported once the walk returns.
 */
package com.solnefen.filebrowserwidget.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.solnefen.filebrowserwidget.Common;
import com.solnefen.filebrowserwidget.R;
import com.solnefen.filebrowserwidget.Util;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class CopyFileIntentService extends IntentService implements Util.CopyListener {
	
	public static final String EXTRA_SOURCE_FILE = "EXTRA_SOURCE_FILE";
	public static final String EXTRA_DESTINATION_FILE = "EXTRA_DESTINATION_FILE";
	public static final String EXTRA_SRC = "EXTRA_SRC";
	public static final String EXTRA_DST = "EXTRA_DST";
	public static final String EXTRA_CURRENT = "EXTRA_CURRENT";
	public static final String EXTRA_TOTAL = "EXTRA_TOTAL";
	public static final String ACTION_COPY_PROGRESS_UPDATE = "ACTION_COPY_PROGRESS_UPDATE";
	public static final String ACTION_COPY_ERROR = "ACTION_COPY_ERROR";
	public static final String ACTION_COPY_FINISHED = "ACTION_COPY_FINISHED";
	private static final String ACTION_CANCEL_COPY = "com.solnefen.filebrowserwidget.ACTION_CANCEL_COPY";
	/**
	 * Progress and error notifications share this id, so the error notification replaces the
	 * progress one.
	 */
	private static final int NOTIFICATION_ID = R.drawable.ic_folder;
	/**
	 * Volatile because onDestroy sets it on the main thread while onHandleIntent is still running
	 * on the worker thread.
	 */
	private volatile boolean mDestroyed;
	private NotificationManager mNotificationManager;
	private LocalBroadcastManager mManager;
	private Intent mIntent;
	private Notification mNotification;
	/**
	 * Set together with mException by the first failure of the current request.
	 */
	private File mFailedFile;
	private Exception mException;
	
	public static class CancelCopyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stopping the service runs onDestroy, which sets mDestroyed so the running copy stops
			// at its next check.
			Intent serviceIntent = new Intent(context, CopyFileIntentService.class);
			context.stopService(serviceIntent);
		}
	}

	public CopyFileIntentService() {
		super("Copy Files Service");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String src = intent.getStringExtra(EXTRA_SOURCE_FILE);
		String dst = intent.getStringExtra(EXTRA_DESTINATION_FILE);
		Set<File> copiedFiles = new HashSet<File>();
		// A failure of an earlier request must not skip or be reported for this one.
		mFailedFile = null;
		mException = null;
		// Tracking written destinations keeps a copy into its own subtree finite, e.g. copying /a
		// to /a/b creates /a/b first, so when /a is listed its child b is skipped.
		copyFiles(new File(src), new File(dst), copiedFiles);
		if (mException != null) {
			sendErrorBroadcast();
			updateErrorNotification();
		}
		else if (!mDestroyed) {
			sendFinishedBroadcast(src);
		}
	}
	
	private void copyFiles(File src, File dst, Set<File>copiedFiles) {
		Common.logd("Copy src: " + src.getAbsolutePath() + " dst: " + dst.getAbsolutePath());
		// After the first failure or a stop, the rest of the tree is skipped and the first failed
		// file is kept. A destination already written in this run is never copied as a source.
		if (mException != null || mDestroyed || copiedFiles.contains(src))
			return;
		if (src.isDirectory()) {
			dst.mkdirs();
			copiedFiles.add(dst);
			File[] files = src.listFiles();
			// unreadable directory: report it as a failed copy
			if (files == null) {
				mFailedFile = src;
				mException = new IOException("Cannot list " + src.getAbsolutePath());
				return;
			}
			for (File file : files) {
				// Each child keeps its name under the matching destination directory.
				File fileDst = new File(dst.getAbsolutePath() + File.separator + file.getName());
				copyFiles(file, fileDst, copiedFiles);
			}
		}
		else {
			try {
				Util.copy(src, dst, this);
				copiedFiles.add(dst);
			} catch (IOException e) {
				mFailedFile = src;
				mException = e;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// An error notification is left showing, while the progress notification is removed.
		mDestroyed = true;
		if (mException == null)
			mNotificationManager.cancel(NOTIFICATION_ID);
	}

	@Override
	public boolean onProgressUpdate(File src, File dst, long current, long total) {
		if (mManager == null) {
			mManager = LocalBroadcastManager.getInstance(this);
		}
		if (mIntent == null) {
			// One intent is reused for every progress broadcast, and its extras are overwritten on
			// each call.
			mIntent = new Intent();
			mIntent.setAction(ACTION_COPY_PROGRESS_UPDATE);
		}
		updateNotification(src, dst, current, total);
		mIntent.putExtra(EXTRA_SRC, src.getAbsolutePath());
		mIntent.putExtra(EXTRA_DST, dst.getAbsolutePath());
		mIntent.putExtra(EXTRA_CURRENT, current);
		mIntent.putExtra(EXTRA_TOTAL, total);
		mManager.sendBroadcast(mIntent);
		// Returns false once the service has been destroyed, so the caller can tell that the copy
		// was cancelled.
		return !mDestroyed;
	}
	
	private void sendErrorBroadcast() {
		Intent intent = new Intent(ACTION_COPY_ERROR);
		intent.putExtra(EXTRA_SRC, mFailedFile.getAbsolutePath());
		if (mManager == null) {
			mManager = LocalBroadcastManager.getInstance(this);
		}
		mManager.sendBroadcast(intent);
	}
	
	private void sendFinishedBroadcast(String src) {
		Intent intent = new Intent(ACTION_COPY_FINISHED);
		intent.putExtra(EXTRA_SRC, src);
		if (mManager == null) {
			mManager = LocalBroadcastManager.getInstance(this);
		}
		mManager.sendBroadcast(intent);
	}
	
	private void updateNotification(File src, File dst, long current, long total) {
		// No repost after destruction, since that would bring back the notification onDestroy just
		// cancelled.
		if (!mDestroyed) {
			if (mNotification == null) {
				mNotification = new Notification();
				mNotification.icon = R.drawable.ic_folder;
				Intent deleteIntent = new Intent();
				deleteIntent.setAction(ACTION_CANCEL_COPY);
				PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.deleteIntent = deletePendingIntent;
			}
			mNotification.when = System.currentTimeMillis(); 
			// E.g. current 512000 and total 1024000 give 0.5, so progress is 50. When both are 0
			// the result is NaN, which the int cast turns into 0.
			float percentage = (float)current/total;
			int progress = (int)(percentage*100.0f);
			RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.copy_notification);
			mNotification.contentView = remoteViews;
			remoteViews.setProgressBar(R.id.progress, 100, progress, false);
			remoteViews.setTextViewText(R.id.txt_file_name, dst.getName());
			// Integer division truncates, e.g. 1500 bytes shows as 1 kB.
			remoteViews.setTextViewText(R.id.txt_progress, String.format("%d kB / %d kB", current/1024, total/1024));
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}
	
	private void updateErrorNotification() {
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_folder;
		notification.when = System.currentTimeMillis();
		notification.setLatestEventInfo(this, "Copy aborted", "Copy failed on '" + mFailedFile.getName() + "'", null);
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
	
}
