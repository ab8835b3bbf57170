/*
 * Builds a plain-text crash report in a StringBuilder and writes it gzip-compressed to a given
 * file. The report holds a format version, build, device and memory details, the crashing thread
 * and throwable, the stack with its cause chain, and a logcat dump. Only create is used from
 * outside. Each print helper appends a section headed by "===" rules and ends with a blank line,
 * so the call order in create sets the section order in the file. The whole text is built in
 * memory and then written with one write call.
 */
package com.zenrelor.maps5.error;

import android.os.Build;
import android.os.Debug;

import com.zenrelor.maps5.app.R66Application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

public final class CrashReport {
	
	private final File crashReportFile;
	
	/**
	 * Platform line separator, used for every line break in the report.
	 */
	private final static String NEW_LINE = System.getProperty("line.separator");
	
	private CrashReport(final File crashReportFile) {
		this.crashReportFile = crashReportFile;
	}
	
	static public final void create(
		final Thread thread,
		final Throwable throwable,
		final File crashReportFile
	) throws IOException {
		// Either branch is followed by a FileOutputStream on the same path, which creates the file
		// or truncates it.
		if(crashReportFile.exists()) {
			crashReportFile.delete();
		}
		else {
			crashReportFile.createNewFile();
		}
		
		FileOutputStream fos = null;
		GZIPOutputStream zos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		// Write chain: BufferedWriter, then OutputStreamWriter in the platform default charset,
		// then GZIPOutputStream, then the file.
		try {
			fos = new FileOutputStream(crashReportFile);
			zos = new GZIPOutputStream(fos);
			osw = new OutputStreamWriter(zos);
			bw = new BufferedWriter(osw);
			
			final StringBuilder crashReportSb = new StringBuilder();
			
			printVersion(crashReportSb);
			printApplicationInfo(crashReportSb);
			printHostInfo(crashReportSb);
			printMemoryInfo(crashReportSb);
			printCrashInfo(crashReportSb, thread, throwable);
			printCrashStackInfo(crashReportSb, throwable);
			printLogInfo(crashReportSb);
			
			bw.write(crashReportSb.toString());
			// flush pushes the buffered text into the compressor. finish then writes the remaining
			// compressed data and the gzip trailer.
			bw.flush();
			
			zos.finish();
		}
		finally {
			// Each stream is closed in its own try with errors swallowed, so one failing close
			// does not skip the rest. An exception from the try body still reaches the caller.
			if(fos != null) {
				try {
					fos.close();
				} catch (final Throwable t) {
				}
			}
			if(zos != null) {
				try {
					zos.close();
				} catch (final Throwable t) {
				}
			}
			if(osw != null) {
				try {
					osw.close();
				} catch (final Throwable t) {
				}
			}
			if(bw != null) {
				try {
					bw.close();
				} catch (final Throwable t) {
				}
			}
		}
	}
	
	private static final void printVersion(final StringBuilder sb) {
		sb	.append("[version 1.0]").append(NEW_LINE)
			.append(NEW_LINE)
		;
	}
	
	private static final void printApplicationInfo(final StringBuilder sb) {
		final R66Application app = R66Application.getInstance();
		
		sb	.append("===========================").append(NEW_LINE)
			.append("# Build info").append(NEW_LINE)
			.append("===========================").append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		// VERSION_STRING and VERSION_CODE are literals written into this method, not values read
		// at run time.
		sb	.append("APPLICATION_NAME: ").append(app.APPLICATION_NAME).append(NEW_LINE)
			.append("APPLICATION_DISPLAY_NAME: ").append(app.APPLICATION_DISPLAY_NAME).append(NEW_LINE)
			.append("VERSION_STRING: ").append("7.1.17.35.516AAF6.588A1D9").append(NEW_LINE)
			.append("VERSION_CODE: ").append(2017082916).append(NEW_LINE)
			.append("API_CONSTRAINT: ").append(16).append(NEW_LINE)
			.append("VARIANT: ").append(R66Application.VARIANT).append(NEW_LINE)
			.append(NEW_LINE)
		;
	}
	
	private static final void printHostInfo(final StringBuilder sb) {
		sb	.append("===========================").append(NEW_LINE)
			.append("# Host info").append(NEW_LINE)
			.append("===========================").append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		sb
			.append("MANUFACTURER: ").append(Build.MANUFACTURER).append(NEW_LINE)
			.append("MODEL: ").append(Build.MODEL).append(NEW_LINE)
			.append("DEVICE: ").append(Build.DEVICE).append(NEW_LINE)
			.append("PRODUCT: ").append(Build.PRODUCT).append(NEW_LINE)
				.append("BRAND: ").append(Build.BRAND).append(NEW_LINE)
			.append("VERSION.SDK_INT: ").append(Build.VERSION.SDK_INT).append(NEW_LINE)
			.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append(NEW_LINE)
			.append("VERSION.CODENAME: ").append(Build.VERSION.CODENAME).append(NEW_LINE)
			.append("VERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL).append(NEW_LINE)
			.append("CPU_ABI: ").append(Build.CPU_ABI).append(NEW_LINE)
			.append("CPU_ABI2: ").append(Build.CPU_ABI2).append(NEW_LINE)
			.append("ID: ").append(Build.ID).append(NEW_LINE)
			.append("TAGS: ").append(Build.TAGS).append(NEW_LINE)
			.append("TYPE: ").append(Build.TYPE).append(NEW_LINE)
			.append(NEW_LINE)
		;
	}
	
	private static final void printMemoryInfo(final StringBuilder sb) {
		sb	.append("===========================").append(NEW_LINE)
			.append("# Memory info").append(NEW_LINE)
			.append("===========================").append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		sb
			.append("GLOBAL_ALLOC_COUNT: ").append(Debug.getGlobalAllocCount()).append(NEW_LINE)
			.append("GLOBAL_ALLOC_SIZE: ").append(Debug.getGlobalAllocSize()).append(NEW_LINE)
			.append("GLOBAL_FREED_COUNT: ").append(Debug.getGlobalFreedCount()).append(NEW_LINE)
			.append("GLOBAL_FREED_SIZE: ").append(Debug.getGlobalFreedSize()).append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		sb
			.append("NATIVE_HEAP_SIZE: ").append(Debug.getNativeHeapSize()).append(NEW_LINE)
			.append("NATIVE_HEAP_FREE_SIZE: ").append(Debug.getNativeHeapFreeSize()).append(NEW_LINE)
			.append("NATIVE_HEAP_ALLOCATED_SIZE: ").append(Debug.getNativeHeapAllocatedSize()).append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		// Debug.getMemoryInfo fills the PSS and dirty fields in kilobytes, for the Dalvik heap,
		// the native heap and other memory.
		final Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		
		sb
			.append("DALVIK_PSS: ").append(memInfo.dalvikPss).append(NEW_LINE)
			.append("DALVIK_PRIVATE_DIRTY: ").append(memInfo.dalvikPrivateDirty).append(NEW_LINE)
			.append("DALVIK_SHARED_DIRTY: ").append(memInfo.dalvikSharedDirty).append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		sb
			.append("NATIVE_PSS: ").append(memInfo.nativePss).append(NEW_LINE)
			.append("NATIVE_PRIVATE_DIRTY: ").append(memInfo.nativePrivateDirty).append(NEW_LINE)
			.append("NATIVE_SHARED_DIRTY: ").append(memInfo.nativeSharedDirty).append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		sb
			.append("OTHER_PSS: ").append(memInfo.otherPss).append(NEW_LINE)
			.append("OTHER_PRIVATE_DIRTY: ").append(memInfo.otherPrivateDirty).append(NEW_LINE)
			.append("OTHER_SHARED_DIRTY: ").append(memInfo.otherSharedDirty).append(NEW_LINE)
			.append(NEW_LINE)
		;
	}
	
	private static final void printCrashInfo(
		final StringBuilder sb,
		final Thread thread,
		final Throwable throwable
	) {
		sb	.append("===========================").append(NEW_LINE)
			.append("# Crash info").append(NEW_LINE)
			.append("===========================").append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		// A throwable without a message appears as "THROWABLE_MESSAGE: null", because
		// StringBuilder appends a null String as the text "null".
		sb	.append("THREAD_NAME: ").append(thread.getName()).append(NEW_LINE)
			.append("THREAD_ID: ").append(thread.getId()).append(NEW_LINE)
			.append("THROWABLE_CLASS: ").append(throwable.getClass().getName()).append(NEW_LINE)
			.append("THROWABLE_MESSAGE: ").append(throwable.getMessage()).append(NEW_LINE)
			.append(NEW_LINE);
		;
	}
	
	private static final void printCrashStackInfo(
		final StringBuilder sb,
		final Throwable throwable
	) {
		sb	.append("===========================").append(NEW_LINE)
			.append("# Crash Stack info").append(NEW_LINE)
			.append("===========================").append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		StackTraceElement stack[] = throwable.getStackTrace();
		// A throwable may carry an empty stack, for example when its trace was cleared. A
		// placeholder line keeps the section from looking cut off.
		if(stack == null || stack.length == 0) {
			sb.append("STACK NOT AVAILABLE !").append(NEW_LINE);
		}
		else {
			for(final StackTraceElement stackElement : stack) {
				sb.append(stackElement.toString()).append(NEW_LINE);
			}
		}
		sb.append(NEW_LINE);
		
		// Walks the getCause chain. Each cause gets a "Caused by: class (message)" line followed
		// by its own frames. An IllegalStateException caused by an IOException gives the top
		// trace, then one "Caused by: java.io.IOException (...)" block, and the loop stops when
		// that cause's getCause is null.
		Throwable nestedThrowable = throwable.getCause();
		while(nestedThrowable != null) {
			sb	.append(String.format("Caused by: %1$s (%2$s)",
							nestedThrowable.getClass().getName(),
							nestedThrowable.getMessage()
						)
					)
					.append(NEW_LINE)
					;
			stack = nestedThrowable.getStackTrace();
			if(stack == null || stack.length == 0) {
				sb.append("STACK NOT AVAILABLE !").append(NEW_LINE);
			}
			else {
				for(final StackTraceElement stackElement : stack) {
					sb.append(stackElement.toString()).append(NEW_LINE);
				}
			}
			
			nestedThrowable = nestedThrowable.getCause();
			
			sb.append(NEW_LINE);
		}
	}
	
	private static final void printLogInfo(final StringBuilder sb) {
		sb	.append("===========================").append(NEW_LINE)
			.append("# Log info").append(NEW_LINE)
			.append("===========================").append(NEW_LINE)
			.append(NEW_LINE)
		;
		
		// Logcat.getLog appends straight into sb. If reading the log fails it returns null, and
		// this section holds only its header and a blank line.
		Logcat.getLog(sb);
		
		sb.append(NEW_LINE);
	}
	
	public final void sendByMail() {
		
	}
}
