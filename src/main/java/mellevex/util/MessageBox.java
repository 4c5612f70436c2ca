/*
 * Builds an HTML message box for a JSP page: the caller sets the message and adds buttons, then
 * print writes a one-column table of the title, the message and each button's HTML in the order
 * added.
 */
package mellevex.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspWriter;

/**
 * A box of a page that tells the user something: a title, a message (HTML) and buttons.
 */
public class MessageBox
{
	private final String m_title;
	private final String m_width;
	private String m_message = "";
	private final List<Button> m_buttons = new ArrayList<Button>();

	public MessageBox(String title, String width)
	{
		m_title = title;
		m_width = width;
	}

	public void setMessage(String message)
	{
		m_message = message;
	}

	public void addButton(Button button)
	{
		m_buttons.add(button);
	}

	public void print(JspWriter out) throws IOException
	{
		out.println("<TABLE class=MessageBox width=\"" + m_width + "\">");
		out.println("<TR><TH>" + Helper.htmlEncode(m_title) + "</TH></TR>");
		// The message is written as given, unlike the encoded title, so it may hold markup.
		out.println("<TR><TD>" + m_message + "</TD></TR>");
		out.print("<TR><TD align=center>");
		for (Button b : m_buttons)
			out.print(b.getHtml());
		out.println("</TD></TR></TABLE>");
	}
}
