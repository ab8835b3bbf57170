/*
 * Gathers the constants used to read SMS and MMS data: broadcast actions, message codes, content
 * URIs, MIME types, table column layouts and charset codes. Each group sits in its own nested
 * class. Private constructors on the outer class and every nested class mean these classes only
 * hold static members and are never instantiated.
 */
package com.zenrelor.maps5.sendreceive.mms;

import android.net.Uri;

import java.util.HashMap;

@SuppressWarnings("javadoc")
public class Constants {

	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String ACTION_WAP_PUSH_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";

	public static final int MMS_TYPE_NOTIFICATION_IND = 0x82;
	public static final int MMS_TYPE_RETRIEVE_CONF = 0x84;
	public static final byte MMS_MESSAGE_BOX_ALL = 0;
	public static final byte MMS_MESSAGE_BOX_INBOX = 1;
	public static final byte MMS_SENT = 2;
	public static final byte MMS_DRAFTS = 3;
	public static final byte MMS_OUTBOX = 4;

	private Constants() {
		// Empty constructor
	}

	public static final class Uris {

		public static final Uri SMS = Uri.parse("sms:");
		public static final Uri CONTENT_SMS = Uri.parse("content://sms");
		public static final Uri CONTENT_SMS_INBOX = Uri.withAppendedPath(Uris.CONTENT_SMS, "inbox");

		public static final Uri MMS = Uri.parse("mms:");
		public static final Uri CONTENT_MMS = Uri.parse("content://mms");
		public static final Uri CONTENT_MMS_INBOX = Uri.withAppendedPath(Uris.CONTENT_MMS, "inbox");
		public static final Uri CONTENT_MMS_SMS = Uri.parse("content://mms-sms");
		public static final Uri CONTENT_MMS_SMS_CONVERSATIONS = Uri
				.withAppendedPath(Uris.CONTENT_MMS_SMS, "conversations");
		public static final Uri CONTENT_MMS_SMS_THREAD_ID = Uri.parse("content://mms-sms/threadID");

		private Uris() {
			// Empty constructor
		}
	}

	public static final class MimeType {

		public static final String TEXT_PLAIN = "text/plain";
		public static final String IMAGE_JPEG = "image/jpeg";
		public static final String ANDROID_WAP_MULTIPART = "application/vnd.wap.multipart.related";
		public static final String ANDROID_WAP_MMS = "application/vnd.wap.mms-message";
		public static final String ANDROID_MMS_SMS = "vnd.android-dir/mms-sms";
		public static final String EMAIL = "message/rfc822";

		private MimeType() {
			// Empty constructor
		}
	}

	public static final class SQLite {

		/**
		 * Each index points into MMS_TABLE_COLUMNS, for example MMS_COLUMN_SUBJECT = 3 picks
		 * "sub"; reordering that array means updating these values.
		 */
		public static final byte MMS_COLUMN_ID = 0;
		public static final byte MMS_COLUMN_THREAD_ID = 1;
		public static final byte MMS_COLUMN_DATE = 2;
		public static final byte MMS_COLUMN_SUBJECT = 3;
		public static final byte MMS_COLUMN_SUBJECT_CHARSET = 4;
		public static final byte MMS_COLUMN_MSG_TYPE = 5;

		/**
		 * Each index points into MMS_PART_PROJECTION, for example MMS_PART_COLUMN_CONTENT_TYPE = 3
		 * picks "ct"; the two must change together.
		 */
		public static final byte MMS_PART_COLUMN_ID = 0;
		public static final byte MMS_PART_COLUMN_CHARSET = 1;
		public static final byte MMS_PART_COLUMN_CONTENT_LOCATION = 2;
		public static final byte MMS_PART_COLUMN_CONTENT_TYPE = 3;
		public static final byte MMS_PART_COLUMN_FILE_NAME = 4;

		/**
		 * Used as a query projection, a cursor's columns come back in this order, so the
		 * MMS_COLUMN_* indexes can be passed directly to the cursor getters.
		 */
		public static final String[] MMS_TABLE_COLUMNS = { "_id", "thread_id", "date", "sub", "sub_cs", "m_type" };
		public static final String[] MMS_PART_PROJECTION = { "_id", "chset", "cl", "ct", "fn" };

		private SQLite() {
			// Empty constructor
		}
	}

	public static final class Charsets {

		public static final int DEFAULT = 0;
		public static final int ISO_8859_1 = 4;
		public static final int UTF_8 = 106;
		public static final int UTF_16 = 1015;

		/**
		 * Maps numeric charset codes to charset name strings. It is filled once by the static
		 * block below and stays publicly mutable. A code that is not listed, such as 3, gives null
		 * from get.
		 */
		public static final HashMap<Integer, String> MAP = new HashMap<Integer, String>();

		static {
			MAP.put(DEFAULT, "");
			MAP.put(ISO_8859_1, "ISO_8859_1");
			MAP.put(UTF_8, "UTF-8");
			MAP.put(UTF_16, "UTF-16");
		}

		private Charsets() {
			// Empty constructor
		}
	}
}
