/*
 * Holds child layout parts in the order they were added and passes checkProperties and init on to
 * each of them. getHtml wraps the visible children, each one indentation step deeper, in a DIV
 * whose id is collID_ followed by the encoded part id.
 */
package mellevex.layout;

import mellevex.exception.IMException;
import mellevex.layout.datasource.LayoutDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of parts shown together; with the property "collapsable" it can be folded away.
 */
public class AreaGroup extends LayoutPart
{
	private final List<LayoutPart> m_parts = new ArrayList<LayoutPart>();

	public AreaGroup(LayoutPart parent)
	{
		super(parent);
	}

	public void add(LayoutPart part)
	{
		m_parts.add(part);
	}

	public void checkProperties() throws IMException
	{
		for (LayoutPart p : m_parts)
			p.checkProperties();
	}

	public void init() throws IMException
	{
		for (LayoutPart p : m_parts)
			p.init();
	}

	public String getHtml(String indent, OperatingMode mode, LayoutDataSource data, String shtmlID)
	{
		StringBuilder b = new StringBuilder(indent + "<DIV id=\"collID_" + mellevex.util.Helper.encodeByRty(getID()) + "\">\n");
		for (LayoutPart p : m_parts)
			if (p.isVisible(mode, data))
				b.append(p.getHtml(indent(indent), mode, data, shtmlID)).append('\n');
		// No newline follows the closing tag; a parent group appends one itself.
		return b.append(indent).append("</DIV>").toString();
	}
}
