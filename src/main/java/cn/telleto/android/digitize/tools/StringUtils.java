/*
 * Static string helpers for emptiness checks, a weighted length count, URL encoding, HTML-tag
 * detection and the timestamp format used by AccessLogger.
 */
package cn.telleto.android.digitize.tools;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmptyList(List list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 微博字数：一个汉字计1，两个其他字符计1
	 */
	public static int countLength(String s) {
		int cjk = 0;
		int other = 0;
		// For example, "你好ab c" has 2 Han characters and 3 others, so the result is 2 + (3 + 1) /
		// 2 = 4. An odd count of other characters rounds up.
		for (int i = 0; i < s.length(); i++) {
			if (Character.UnicodeScript.of(s.charAt(i)) == Character.UnicodeScript.HAN) {
				cjk++;
			} else {
				other++;
			}
		}
		return cjk + (other + 1) / 2;
	}

	public static String encode(String s, String charset) {
		try {
			return URLEncoder.encode(s, charset);
		} catch (Exception e) {
			// With an unsupported charset, the input comes back unencoded.
			return s;
		}
	}

	/**
	 * 释义中含有HTML标记时，只能渲染为图片
	 */
	public static boolean needsImageRendering(String definition) {
		// A tag must start with a letter or "/" right after "<", so "<b>" and "</p>" match but "a
		// < b" does not.
		return HTML_TAG.matcher(definition).find();
	}

	public static String currentTime() {
		// A fresh formatter is built on each call, using the default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
