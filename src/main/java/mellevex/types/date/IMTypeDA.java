/*
 * Handles dates held as yyyyMMdd strings. displayText renders them through a pattern read from a
 * config file under the user's home directory. canonize pads or cuts them to eight characters for
 * comparison. The input methods emit month/day/year HTML fields or JavaScript assignments.
 * convertInput reads those three parts back, fills gaps from "01" or the current year,
 * range-checks each part, and joins them, throwing one IMException that lists every invalid part.
 */
package mellevex.types.date;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.types.IMType;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class IMTypeDA extends IMTypeDate
{
	/**
	 * Maps "01" to "12" to three-letter month names for the 'M' pattern letter.
	 */
	private static Properties MM2MONTHS;

	/**
	 * Default display pattern, replaced by readFormat when the config file yields text.
	 */
	private static String FORMAT = "M D,Y";
	/**
	 * divideFormatStr looks characters up here. Each letter has its own index, so 'D' and 'd'
	 * count as different. Any other character gets -1.
	 */
	private static String DMY    = "DdMmYy";

	static
	{
		MM2MONTHS = new Properties();

		MM2MONTHS.put("01", "Jan");
		MM2MONTHS.put("02", "Feb");
		MM2MONTHS.put("03", "Mar");
		MM2MONTHS.put("04", "Apr");
		MM2MONTHS.put("05", "May");
		MM2MONTHS.put("06", "Jun");
		MM2MONTHS.put("07", "Jul");
		MM2MONTHS.put("08", "Aug");
		MM2MONTHS.put("09", "Sep");
		MM2MONTHS.put("10", "Oct");
		MM2MONTHS.put("11", "Nov");
		MM2MONTHS.put("12", "Dec");

		// Runs after the month table is filled, so the configured pattern is loaded before the
		// class is first used.
		readFormat();
	}

	public static void readFormat()
	{
		// May be called again to reload the pattern. A null read keeps the current one.
		String newFormat = Helper.readTextFile(System.getProperty("user.home") + "/var/conf/dateformat.cfg");
		if (newFormat != null)
			FORMAT = newFormat;
	}

	public static String getFormat()
	{
		return FORMAT;
	}

	/**
	 * Replaces &, <, >, the double quote and the single quote with entities so the value can sit
	 * inside a quoted HTML attribute.
	 */
	private static String htmlAttr(String s)
	{
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#39;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	private static String jsString(String s)
	{
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == ' ')
				b.append(c);
			else
				b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	public String displayText(String val)
	{
		// Values shorter than eight characters are returned unchanged. Longer ones use only their
		// first eight.
		if (null == val || val.length() == 0)
			return "";

		String y = "", m = "", d = "";

		if (val.length() >= 8)
		{
			y = val.substring(0, 4);
			m = val.substring(4, 6);
			d = val.substring(6, 8);

			StringBuffer out = new StringBuffer(128);

			// Each pattern letter expands: 'Y' gives the four-digit year, 'y' its last two digits,
			// 'M' the month name (three spaces for an unknown month), 'm' the two-digit month, and
			// 'd' or 'D' the day. Any other character is copied as it is.
			for (int i = 0; i < FORMAT.length(); i++)
			{
				char c = FORMAT.charAt(i);
				if (c == 'Y')
					out.append(y);
				else if (c == 'y')
					out.append(y.substring(2, 4));
				else if (c == 'M')
					out.append(MM2MONTHS.getProperty(m, "   "));
				else if (c == 'm')
					out.append(m);
				else if (c == 'd' || c == 'D')
					out.append(d);
				else
					out.append(c);
			}

			return(out.toString());
		}

		return (val);
	}

	/**
	 * Splits a pattern into at most five runs of the same DMY index. For example, "mm/dd/Y" gives
	 * "mm", "/", "dd", "/", "Y". Text after the fifth run is dropped, and unused slots stay empty
	 * strings. Null or empty input gives the default split.
	 */
	public static String[] divideFormatStr(String format)
	{
		if (format==null || format.length()==0)
    		return(new String[] {"M", " ", "d", ",", "Y"});

    	String[] s = new String[] {"", "", "", "", ""};

    	int n = 0;
    	int curVal = DMY.indexOf(format.charAt(0));

    	for (int i=0; i<format.length() && n<5; i++)
    	{
    		s[n] += format.charAt(i);

    		if (i+1 < format.length())
    		{
    			int nextVal = DMY.indexOf(format.charAt(i+1));

    			if (curVal != nextVal)
    			{
    				n++;
    				curVal = nextVal;
    			}
    		}
    	}

    	return(s);
	}

	public String canonize(String input)
	{
		// Null is treated as empty and becomes "00000000".
		if (input == null)
			input = "";

		int len = input.length();

		if (len == 8)
			return(input);

		// Longer input is cut to eight characters. Shorter input is right-padded with '0', so
		// "1999" becomes "19990000".
		if (8 < len)
			return(input.substring(0, 8));

		return (input + ("00000000".substring(0, 8 - len)));
	}

	// generates inline input fields
	public String inputShort (String name, String value, boolean forCreate, Properties attrs) throws IOException
	{
		// The "qi_" prefix is stripped only for element ids and script calls. Field names keep the
		// full name.
		String starts = name;
		if (starts.startsWith("qi_"))
			starts = starts.substring(3);

	    StringBuffer msg = new StringBuffer(512);

		String yr = "";
		String mo = "";
		String dy = "";

		// A part is taken only when the value is long enough: four characters give the year, six
		// add the month, eight add the day. Anything beyond eight is ignored.
		if (value != null)
		{
			int len = value.length();

	        if (3 < len)
			{
    	        yr = value.substring(0, 4);

				if (5 < len)
				{
					mo = value.substring(4, 6);

	                if (7 < len)
       		            dy = value.substring(6, 8);
				}
			}
		}

		// Emits JavaScript that assigns each part to the fields of a form variable f, instead of
		// emitting HTML.
		if (forCreate)
		{
			msg.append("f." + name + "_mo.value='" + jsString(mo) + "';\n");
			msg.append("f." + name + "_dy.value='" + jsString(dy) + "';\n");
			msg.append("f." + name + "_yr.value='" + jsString(yr) + "';");
		}
		else
		{
			// When attrs has refresh=true, each field also gets focus, blur and change handlers
			// that call setDTFocused and setDTAltered.
			boolean flag = attrs!=null && "true".equals(attrs.getProperty("refresh"));

			msg.append("<INPUT type=\"text\" name=\"" + name + "_mo\" id=\"" + starts + "_mo\"");
			if (flag)
			{
				msg.append(" onfocus=\"try {setDTFocused(self.document.saveForm, this, '" + starts + "', true);}catch(e){}\"");
				msg.append(" onblur=\"try {setDTFocused(self.document.saveForm, this, '" + starts + "', false);}catch(e){}\"");
			}

			msg.append(" value=\"" + htmlAttr(mo) + "\" size=2 maxlength=2");
			if (flag)
				msg.append(" onChange=\"try {setDTAltered('" + starts + "');}catch(e){}\"");
			msg.append(">/");

			msg.append("<INPUT type=\"text\" name=\"" + name + "_dy\" id=\"" + starts + "_dy\"");
			if (flag)
			{
				msg.append(" onfocus=\"try {setDTFocused(self.document.saveForm, this, '" + starts + "', true);}catch(e){}\"");
				msg.append(" onblur=\"try {setDTFocused(self.document.saveForm, this, '" + starts + "', false);}catch(e){}\"");
			}
			msg.append(" value=\"" + htmlAttr(dy) + "\" size=2 maxlength=2");
			if (flag)
				msg.append(" onChange=\"try {setDTAltered('" + starts + "');}catch(e){}\"");
			msg.append(">/");

			msg.append("<INPUT type=\"text\" name=\"" + name + "_yr\" id=\"" + starts + "_yr\"");
			if (flag)
			{
				msg.append(" onfocus=\"try {setDTFocused(self.document.saveForm, this, '" + starts + "', true);}catch(e){}\"");
				msg.append(" onblur=\"try {setDTFocused(self.document.saveForm, this, '" + starts + "', false);}catch(e){}\"");
			}
			msg.append(" size=4 maxlength=4 value=\"" + htmlAttr(yr) + "\"");
			if (flag)
				msg.append(" onChange=\"try {setDTAltered('" + starts + "');}catch(e){}\"");
			msg.append(">");
			// Registers the id prefix with the page script as a DA input.
			msg.append("<script language=javascript>registerInput(\"" + starts + "\", \"DA\");</script>\n");
		}

		return msg.toString();
	}

	public String getInputFocusID (String name)
	{
		return name + "_mo";
	}

	public String input (String name, String value, boolean forCreate, IMSession session, Properties attrs) throws IOException
	{
		// Only the HTML form gets the mm/dd/yyyy hint in front. The script form is returned bare.
		if (forCreate)
			return(inputShort(name, value, forCreate, attrs));
		else
			return("<FONT face=\"Arial,Helvetica,Universe\" size=-1><I>mm/dd/yyyy</I></FONT>\n" +
			 	   inputShort(name, value, forCreate, attrs));
	}

	public String convertInput (Properties parms) throws IMException
	{
		String errs = "";

		// a given day fills in the month, a given month fills in the year
		String dy = IMTypeTM.checkAndFill(parms.getProperty("dy", ""), "01", false);
		boolean ei = !"".equals(dy);
		String mo = IMTypeTM.checkAndFill(parms.getProperty("mo", ""), "01", ei);
		ei = !"".equals(mo);
		String yr = yearCheckAndFill(parms.getProperty("yr", ""), ei);

		// An empty part skips its check and adds nothing to the result.
		if (!"".equals(yr))
			try
			{
				int ny = Integer.parseInt(yr);
				// Text that is not a number, such as a space-padded year or "!err", fails parsing
				// and is reported by the same catch.
				if (ny < 1700 || ny > 5000)
					throw new IMException("");
			}
			catch (Throwable ex)
			{ errs += "Invalid year: " + yr + "\n"; }

		if (!"".equals(mo))
			try
			{
				int nm = Integer.parseInt(mo);
				if (nm < 1 || nm > 12)
					throw new IMException("");
			}
			catch (Throwable ex)
			{ errs += "Invalid month: " + mo + "\n"; }

		if (!"".equals(dy))
			try
			{
				int nd = Integer.parseInt(dy);
				if (nd < 1 || nd > 31)
					throw new IMException("");
			}
			catch (Throwable ex)
			{ errs += "Invalid day: " + dy + "\n"; }

		// All errors are gathered first and thrown together, one per line.
		if (!"".equals(errs))
			throw new IMException(errs);

		return(yr + mo + dy);
	}

	public String convertNewValue(HttpServletRequest request, String name) throws IMException
	{
		Properties parms = new Properties();
		// Reads the name's yr, mo and dy request parameters and validates them like any other
		// input.
		parms.setProperty("yr", IMType.getParameterValue(request, name, "yr"));
		parms.setProperty("mo", IMType.getParameterValue(request, name, "mo"));
		parms.setProperty("dy", IMType.getParameterValue(request, name, "dy"));

		return convertInput(parms);
	}

	public static String yearCheckAndFill(String input, boolean fillIn)
	{
		// The current year from Helper.getTimeDate fills in missing leading digits.
		String y = Helper.getTimeDate().substring(0, 4);

		if (input != null && !"".equals(input))
		{
			int len = input.length();

			// Four characters are kept as they are. Longer input is cut to four.
			if (len == 4)
				return (input);
			else if (4 < len)
				return (input.substring(0, 4));
			else if (Helper.containsOnly(input, "0..9"))
			{
				// Digit-only short input (as checked by Helper.containsOnly) takes its leading
				// digits from the current year.
				String s = y.substring(0, 4-len) + input;

				int iCrnt, iDiff;
	   		    try
	       		{
       		    	iCrnt = Integer.parseInt(y);
           			iDiff = Integer.parseInt(s);
       			}
       			catch (Throwable ex)
				{ return("!err"); }

				// A result more than one year past the current year takes its leading digits from
				// "1900" instead, pushing it back a century.
				if (iCrnt + 1 < iDiff)
					return("1900".substring(0, 4-len) + input);

				return (s);
			}
			else
				return ("    ".substring(0, 4-len) + input);
		}
		else if (fillIn)
			return (y);

		return ("");
	}

	public static String getReportDateFormat() throws IOException
	{
		return("<FONT face=\"Arial,Helvetica,Universe\" size=-1><I>mm/dd/yyyy</I></FONT>");
	}

    public static String getReportDateInput(String prefix, String userValue) throws IOException
    {
		String yr = "";
		String mo = "";
		String dy = "";

		if (userValue != null)
		{
			// Splits userValue the same way as inputShort. The fields here are plain, named
			// prefix_mo, prefix_dy and prefix_yr, with no ids or handlers.
			int len = userValue.length();

            if (3 < len)
			{
                yr = userValue.substring(0, 4);

				if (5 < len)
				{
					mo = userValue.substring(4, 6);

        	        if (7 < len)
       		            dy = userValue.substring(6, 8);
				}
			}
		}

		String s = "";

		s += "<INPUT type=\"text\" name=\"" + prefix + "_mo\"";
		s += " value=\"" + htmlAttr(mo) + "\" size=3 maxlength=2>/";

		s += "<INPUT type=\"text\" name=\"" + prefix + "_dy\"";
		s += " value=\"" + htmlAttr(dy) + "\" size=3 maxlength=2>/";

		s += "<INPUT type=\"text\" name=\"" + prefix + "_yr\"";
		s += " value=\"" + htmlAttr(yr) + "\" size=5 maxlength=4>";

		return (s);
	}

    public static int compare (String a, String b)
    {
    	IMTypeDA da = new IMTypeDA();

    	// Null sorts before any non-null value, and two nulls are equal.
    	if (null == a)
    		return (null == b ? 0 : -1);

		if (null == b)
			return(1);

		// Both values are canonized to eight characters before comparing, so "1999" equals
		// "19990000".
		return(da.canonize(a).compareTo(da.canonize(b)));
    }

}
