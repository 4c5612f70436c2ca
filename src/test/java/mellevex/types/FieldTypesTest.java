/*
 * IMTypeDA and IMTyped3 read a new value from request parameters named qe_ plus the field; a date
 * uses the three inputs ending _mo, _dy and _yr. request() answers any call with the map's value
 * for its first argument, so getParameter gives the value or null.
 */
package mellevex.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import mellevex.exception.IMException;
import mellevex.types.date.IMTypeDA;
import mellevex.types.enumeration.IMTyped3;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class FieldTypesTest
{
	private static HttpServletRequest request(String... params)
	{
		final Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> map.get(args[0]));
	}

	/** a date is entered as month, day and year and stored as yyyymmdd */
	@Test
	public void dateIsReadFromItsInputs() throws Exception
	{
		IMTypeDA da = new IMTypeDA();
		// Month 3, day 07 and year 2024 give 20240307, with the month padded to two digits.
		assertEquals("20240307", da.convertNewValue(request("qe_f_mo", "3", "qe_f_dy", "07", "qe_f_yr", "2024"), "f"));
		assertEquals("", da.convertNewValue(request(), "f"));
		// With only day 1 given, the month becomes 01 and the year comes from yearCheckAndFill("",
		// true).
		assertEquals(IMTypeDA.yearCheckAndFill("", true) + "0101", da.convertNewValue(request("qe_f_dy", "1"), "f"));
		try
		{
			da.convertNewValue(request("qe_f_mo", "13", "qe_f_dy", "x", "qe_f_yr", "2024"), "f");
			fail();
		}
		catch (IMException e)
		{
			// Both errors come in one message, one per line.
			assertEquals("Invalid month: 13\nInvalid day:  x\n", e.getMessage());
		}
	}

	@Test
	public void enumerationIsASelect() throws Exception
	{
		IMTyped3 t = new IMTyped3();
		// A hidden qo_acc field carries the old value next to the select of Default, Yes and No.
		assertEquals("\n<INPUT type=hidden name='qo_acc' value='Yes'>\n<SELECT name='qe_acc'>\n<OPTION value='Default'>Default\n"
				+ "<OPTION value='Yes' selected>Yes\n<OPTION value='No'>No\n</SELECT>\n", t.inputField("acc", "Yes", null, null, false, null));
		assertEquals("Yes", t.convertNewValue(request("qe_acc", "Yes"), "acc"));
	}
}
