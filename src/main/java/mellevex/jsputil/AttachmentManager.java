package mellevex.jsputil;

/**
 * Attachments of studies; ACCESS is the choice whether a user may see them.
 */
public class AttachmentManager
{
	public enum ACCESS
	{
		DEFAULT("Default"), YES("Yes"), NO("No");

		private final String m_label;

		ACCESS(String label)
		{
			m_label = label;
		}

		public String getLabel()
		{
			return m_label;
		}
	}
}
