/*
 * Installs a process-wide handler for uncaught throwables: it logs the failure, writes a
 * gzip-compressed report through CrashReport, opens CrashReportActivity in a new task, and then
 * exits the application. The report path and email subject go into the intent only when the report
 * was written, so the activity sees no path otherwise. attach installs the handler, and only its
 * first call has any effect.
 */
package com.zenrelor.maps5.error;

import android.content.Intent;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;

import java.io.File;
import java.io.IOException;

public final class ApplicationUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;	
	
	private ApplicationUncaughtExceptionHandler() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(
		final Thread thread,
		final Throwable throwable
	) {
		final R66Application app = R66Application.getInstance();
		
		R66Log.error(ApplicationUncaughtExceptionHandler.class, "ERROR! UNCAUGHT EXCEPTION " +
				"'" + throwable.getClass().getSimpleName() + "' " +
				"on thread '" + thread.getName() + "' (ID: " + thread.getId() + ") " +
				"!!");
		throwable.printStackTrace();
		
		final String crashReportFileName = AppUtils.getApplicationPublicFilesAbsolutePath("crash_report.txt.gz");
		final File crashReportFile = new File(crashReportFileName);
		
		// Stays false when CrashReport.create throws. The intent then carries no extras, and the
		// activity receives a null file name.
		boolean bCrashReportCreated = false;
		try {
			CrashReport.create(thread, throwable, crashReportFile);
			bCrashReportCreated = true;
		} catch (final Throwable e) {
			R66Log.error(ApplicationUncaughtExceptionHandler.class, "ERROR! Could not create error report!");
			e.printStackTrace();
		}
		
		final Intent showErrorIntent = new Intent(app, CrashReportActivity.class);
		// The Application context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		showErrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (bCrashReportCreated) {
			showErrorIntent.putExtra(CrashReportActivity.EXTRA_CRASH_REPORT_FILE, crashReportFileName);
			showErrorIntent.putExtra(CrashReportActivity.EXTRA_EMAIL_SUBJECT, Native.getEmailSubject("516AAF6", 1));
		}
		
		app.startActivity(showErrorIntent);
		
		try {
			// If the application's own exit path throws, System.exit(0) below still ends the
			// process.
			app.exitApplication();
		} catch (final Throwable t) {
			R66Log.warn(ApplicationUncaughtExceptionHandler.class, "Error while trying to exit the application!.");
			t.printStackTrace();
			
			System.exit(0);
		}
	}
	
	//
	// Singleton ApplicationUncaughtExceptionHandler 
	//
	
	static public ApplicationUncaughtExceptionHandler INSTANCE = null;
	
	/**
	 * The null check turns repeated calls into no-ops. The default handler saved by the
	 * constructor is therefore the one in place before the first call.
	 */
	static public final void attach() {
		if(INSTANCE == null) {
			INSTANCE = new ApplicationUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
		}
	}
}
