/*
 * Turns picked or captured image Uris into file paths through the media content providers, and
 * compares or formats server date strings by calendar day. Every date helper parses through
 * toCalendar, so values compare by date only and never by time of day.
 */
package com.pelvivex.minifisher.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

	/**
	 * File path behind a camera (file://) or picker (content://, document) Uri, or null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids look like "type:rest"; split[0] chooses the volume or media table and
			// split[1] gives the relative path or row id, e.g. "image:42" gives "image" and "42".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the relative path after the colon is kept and put under the external
				// storage directory, e.g. "primary:DCIM/a.jpg" gives that directory plus
				// "/DCIM/a.jpg".
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A downloads document id is read whole as the numeric row id in the public
				// downloads table.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(DocumentsContract.getDocumentId(uri)));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// Images is the default table; a "video" or "audio" type switches it, and split[1]
				// is matched against _id.
				Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		// Any other content Uri, e.g. from a gallery, is asked directly for its _data column.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		// Only the DATA column is requested; with no cursor or no row the result is null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
				selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			return null;
		} finally {
			// The finally block closes the cursor on every return, including when
			// getColumnIndexOrThrow throws.
			cursor.close();
		}
	}

	/**
	 * Server times begin with the date as yyyy-MM-dd (also yyyy/MM/dd); the time part is ignored.
	 */
	private static Calendar toCalendar(String time) {
		// The calendar starts at the current moment, so a string that cannot be parsed leaves it
		// there and compares as today.
		Calendar c = Calendar.getInstance();
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(time.trim().replace('/', '-'));
			c.setTime(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}

	public static boolean isToday(String time) {
		return isSameDay(toCalendar(time), Calendar.getInstance());
	}

	public static boolean isDateSame(String time1, String time2) {
		return isSameDay(toCalendar(time1), toCalendar(time2));
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		// Year plus day of year identifies one calendar day; day of year alone would match the
		// same day in different years.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	// Day of month, two digits, e.g. "05".
	public static String displayDay(String time) {
		return String.format("%02d", toCalendar(time).get(Calendar.DAY_OF_MONTH));
	}

	// Month number 1-12; the caller appends the word for month.
	public static String displayMonth(String time) {
		// Calendar.MONTH counts from 0, hence the +1.
		return String.valueOf(toCalendar(time).get(Calendar.MONTH) + 1);
	}
}
