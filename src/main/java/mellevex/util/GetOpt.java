package mellevex.util;

/**
 * Command-line options as getopt(3) reads them: a spec such as "cH:s:u:" names the option
 * letters, and a colon after a letter means that it takes a value ("-s uid" or "-suid").
 * Reading stops at the first argument that is not an option or at "--".
 */
public class GetOpt
{
	private final String[] m_args;
	private final String m_spec;
	private int m_index = 0;
	private String m_argument;
	private int m_error = 0;

	public GetOpt(String[] args, String spec)
	{
		m_args = args;
		m_spec = spec;
	}

	/** the next option letter, "?" for an unknown one or a missing value, null at the end */
	public String getNextOption()
	{
		m_argument = null;
		if (m_index >= m_args.length || !m_args[m_index].startsWith("-") || m_args[m_index].length() < 2)
			return null;
		String arg = m_args[m_index++];
		if ("--".equals(arg))
			return null;
		char c = arg.charAt(1);
		int pos = m_spec.indexOf(c);
		if (c == ':' || pos == -1)
		{
			m_error++;
			return "?";
		}
		if (pos + 1 < m_spec.length() && m_spec.charAt(pos + 1) == ':')
		{
			if (arg.length() > 2)
				m_argument = arg.substring(2);
			else if (m_index < m_args.length)
				m_argument = m_args[m_index++];
			else
			{
				m_error++;
				return "?";
			}
		}
		return String.valueOf(c);
	}

	/** the value of the option last read */
	public String getArgument()
	{
		return m_argument;
	}

	/** the number of errors met so far */
	public int getError()
	{
		return m_error;
	}
}
