package mellevex.dotcom.multihub;

/**
 * An object (image or report) of a study, by the name it has in the study.
 */
public class ObjectData
{
	private final String m_name;

	public ObjectData(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}
}
