package mellevex.types.string;

import mellevex.types.IMType;
import mellevex.util.Helper;

/**
 * The person name type: DICOM's "family^given^middle^prefix^suffix".
 */
public class IMTypePN extends IMType
{
	/** the name as read, "Prefix Given Middle Family, Suffix", HTML-encoded */
	public static String displayOrdinaryText(String pn)
	{
		if (pn == null)
			return "";
		String[] p = (pn + "^^^^").split("\\^", -1);
		StringBuilder b = new StringBuilder();
		for (String s : new String[] { p[3], p[1], p[2], p[0] })
			if (s.trim().length() > 0)
				b.append(b.length() > 0 ? " " : "").append(s.trim());
		if (p[4].trim().length() > 0)
			b.append(", ").append(p[4].trim());
		return Helper.htmlEncode(b.toString());
	}
}
