package com.dalvelia.utils.html;

public class XmlConv {

	/**
	 * Escapes text for use in XML content and attribute values.
	 */
	public static String encode(String text) {
		if (text == null)
			return null;
		StringBuilder buf = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&apos;"); break;
			default:
				// Line breaks and tabs as references, so that attribute values keep them
				if (c < ' ')
					buf.append("&#").append((int)c).append(';');
				else
					buf.append(c);
			}
		}
		return buf.toString();
	}
}
