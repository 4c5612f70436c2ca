package mellevex.types.enumeration;

import mellevex.types.IMType;
import mellevex.util.Helper;

import java.util.Properties;

/**
 * A type whose values are one of a list, entered with a select.
 */
public abstract class IMTypeEnum extends IMType
{
	public abstract String[] enumValues();

	/** the text for a single-quoted JavaScript string */
	protected static String jsConvert(String s)
	{
		if (s == null)
			return "";
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("<", "\\x3c");
	}

	/**
	 * A select "qe_&lt;field&gt;" of the values with the value selected; multiple allows several,
	 * and an empty first option is added when asked or when props holds "EmptyInit".
	 */
	protected static StringBuffer inputSelect(String fieldName, String value, String[] values, Properties props, boolean multiple, boolean empty)
	{
		StringBuffer b = new StringBuffer("<SELECT name='qe_" + fieldName + "'" + (multiple ? " multiple" : "") + ">\n");
		if (empty || (props != null && props.containsKey("EmptyInit")))
			b.append("<OPTION value=''").append(value == null || value.length() == 0 ? " selected" : "").append(">\n");
		for (String v : values)
			b.append("<OPTION value='").append(Helper.htmlEncode(v)).append("'").append(v.equals(value) ? " selected" : "").append(">")
					.append(Helper.htmlEncode(v)).append('\n');
		return b.append("</SELECT>\n");
	}
}
