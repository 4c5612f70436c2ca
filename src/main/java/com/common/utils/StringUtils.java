package com.common.utils;

/**
 * String helpers of the server.
 */
public class StringUtils
{
	/**
	 * True for a non-empty string of the digits 0-9 only.
	 */
	public static boolean isDigit(String s)
	{
		if (s == null || s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * Replaces every occurrence of from, taken literally. A null s gives null.
	 */
	public static String replaceString(String s, String from, String to)
	{
		if (s == null || from == null || from.length() == 0)
			return s;
		return s.replace(from, to == null ? "" : to);
	}

	/**
	 * Escapes &amp;, &lt;, &gt; and &quot;, so that the text shows as it is in HTML.
	 */
	public static String escapeHtmlSpecialChars(String s)
	{
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The text of HTML: style and script blocks and all tags are removed and the common entities
	 * decoded.
	 */
	public static String stripHtmlTags(String html)
	{
		if (html == null)
			return null;
		String s = html.replaceAll("(?is)<(style|script)[^>]*>.*?</\\1\\s*>", "");
		s = s.replaceAll("(?s)<[^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		return s;
	}
}
