package mellevex.imsession;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The request of a session's page: its parameters, and properties that one step of the request's
 * handling leaves for the later ones.
 */
public class IMRequest
{
	private final HttpServletRequest m_request;
	private final Map<String, Object> m_properties = new HashMap<String, Object>();

	public IMRequest(HttpServletRequest request)
	{
		m_request = request;
	}

	public String getVal(String name)
	{
		return m_request.getParameter(name);
	}

	public String[] getVals(String name)
	{
		return m_request.getParameterValues(name);
	}

	public void setProperty(String name, Object value)
	{
		m_properties.put(name, value);
	}

	public Object getProperty(String name)
	{
		return m_properties.get(name);
	}
}
