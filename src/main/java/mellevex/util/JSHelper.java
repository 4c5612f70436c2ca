package mellevex.util;

import mellevex.imsession.IMSession;

/**
 * Buttons of the pages that run JavaScript.
 */
public class JSHelper
{
	/**
	 * An image link that runs the script on a click; the script stands in a double-quoted
	 * attribute. The image is /images/&lt;image&gt;.gif.
	 */
	public static String getJsButtonLink(IMSession session, String script, String image, int width, int height, String title)
	{
		return "<A HREF=\"javascript:void(0)\" onClick=\"" + script + "\"><IMG src=\"/images/" + image + ".gif\" width=" + width + " height=" + height
				+ " border=0 alt=\"" + Helper.htmlEncode(title) + "\" title=\"" + Helper.htmlEncode(title) + "\"></A>";
	}

	/** a button with the texts of the label and title keys; disabled when asked */
	public static String getJsLocalizedButton(String labelKey, String titleKey, boolean disabled)
	{
		return "<INPUT type=button value=\"" + Helper.htmlEncode(LocalizedMessage.getSimpleMessage(labelKey)) + "\" title=\""
				+ Helper.htmlEncode(LocalizedMessage.getSimpleMessage(titleKey)) + "\"" + (disabled ? " disabled" : "") + ">";
	}
}
