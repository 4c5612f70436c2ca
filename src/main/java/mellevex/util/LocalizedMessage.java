package mellevex.util;

import java.text.Format;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the pages, from mellevex/util/messages.properties; a missing key shows as itself.
 */
public class LocalizedMessage
{
	public static String getSimpleMessage(String key)
	{
		try
		{
			return ResourceBundle.getBundle("mellevex.util.messages").getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * The text with its {n} places filled with the arguments, each through its format (a null
	 * format: as text); with htmlEncode the arguments are HTML-encoded first.
	 */
	public static String getCompoundMessage(String key, Format[] formats, Object[] args, boolean htmlEncode)
	{
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			values[i] = formats != null && i < formats.length && formats[i] != null ? formats[i].format(args[i]) : String.valueOf(args[i]);
			if (htmlEncode)
				values[i] = Helper.htmlEncode((String) values[i]);
		}
		return MessageFormat.format(getSimpleMessage(key).replace("'", "''"), values);
	}
}
