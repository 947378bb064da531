/*
 * Builds a fixed UTF-8 HTML page with the title in an h3 element. The ad tests look for the title
 * there in the error page.
 */
package com.ralnevan.android.utils;

/**
 * HTML pages that the SDK shows in its web views.
 */
public class TextUtils {
	/**
	 * A small page with a title and a message. Unless isHtml, both are escaped first.
	 */
	public static String buildMessageHtml(String title, String message, boolean isHtml) {
		// With isHtml true, both strings go into the page as markup, so the caller must pass them
		// already escaped.
		if (!isHtml) {
			title = android.text.TextUtils.htmlEncode(title);
			message = android.text.TextUtils.htmlEncode(message);
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><p>"
				+ message + "</p></body></html>";
	}
}
