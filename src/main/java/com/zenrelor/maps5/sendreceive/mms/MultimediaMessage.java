/*
 * Holds one MMS message's header fields and its parts as public fields that callers fill in.
 * toString renders only the header fields, one labelled line each, after a dashed delimiter line.
 */
package com.zenrelor.maps5.sendreceive.mms;

import android.net.Uri;

public class MultimediaMessage {

	public long id;
	public long threadId;
	public long date;
	public String subject;
	public int subjectCs;
	public int type;
	/**
	 * Kept apart from parts, and nothing here keeps the two in step.
	 */
	public int partsCount;
	public Part[] parts;

	@Override
	public String toString() {
		final String delimiter = "------------------------------\n";
		final String id = "Id:                 " + this.id + "\n";
		final String thread = "Thread:             " + this.threadId + "\n";
		final String date = "Date:               " + this.date + "\n";
		final String type = "Type:               " + this.type + "\n";
		final String subject = "Subject:            " + this.subject + "\n";
		final String subjectCharset = "Subject charset:    " + this.subjectCs + "\n";

		// partsCount and parts are left out, so the string never shows any part data.
		return delimiter + id + thread + date + type + subject + subjectCharset;
	}

	public static final class Part {
		
		public long id;
		public int charset;
		public String contentLocation;
		public String contentType;
		public String fileName;
		public Uri uri;
		public byte[] data;
	}
}
