package mellevex.types.date;

import mellevex.util.Helper;

/**
 * The time type (hhmmss).
 */
public class IMTypeTM extends IMTypeDate
{
	/**
	 * A two-digit field as entered: longer input is cut, one digit gets a leading zero, other
	 * short input is padded with spaces; empty input gives the fill value when fillIn is set,
	 * else "".
	 */
	public static String checkAndFill(String input, String fill, boolean fillIn)
	{
		if (input != null && !"".equals(input))
		{
			if (input.length() >= 2)
				return input.substring(0, 2);
			return (Helper.containsOnly(input, "0..9") ? "0" : " ") + input;
		}
		return fillIn ? fill : "";
	}
}
