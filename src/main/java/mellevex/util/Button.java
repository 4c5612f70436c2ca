package mellevex.util;

/**
 * A button of a message box: the JavaScript it runs and the keys of its label and tooltip.
 */
public class Button
{
	private final String m_action;
	private final String m_label;
	private final String m_title;

	public Button(String action, String label, String title)
	{
		m_action = action;
		m_label = label;
		m_title = title;
	}

	public String getHtml()
	{
		return "<INPUT type=button value=\"" + Helper.htmlEncode(LocalizedMessage.getSimpleMessage(m_label)) + "\" title=\""
				+ Helper.htmlEncode(LocalizedMessage.getSimpleMessage(m_title)) + "\" onClick=\"" + Helper.htmlEncode(m_action) + "\">";
	}
}
