package mellevex.types;

import javax.servlet.http.HttpServletRequest;

/**
 * A type of the fields of the data dictionary: how a value is shown, entered and read back from
 * a form, whose inputs of a field are named "qe_&lt;field&gt;" (with "_&lt;part&gt;" for a
 * value entered in parts).
 */
public abstract class IMType
{
	/** the value of a part of a field's input, "" when it wasn't sent */
	public static String getParameterValue(HttpServletRequest request, String name, String part)
	{
		String value = request.getParameter("qe_" + name + "_" + part);
		return value == null ? "" : value;
	}
}
