package mellevex.layout.datasource;

import mellevex.imsession.IMSession;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.layout.datasource.pointer.SourcePointer;

/**
 * The data a layout shows, for a session: values of fields, and the position while a part
 * repeats over the records of a source.
 */
public abstract class LayoutDataSource
{
	private final IMSession m_session;

	public LayoutDataSource(IMSession session)
	{
		m_session = session;
	}

	public IMSession getSession()
	{
		return m_session;
	}

	public abstract Object getValue(FieldPointer field);

	public abstract boolean isEditable(FieldPointer field);

	/** the name of the field's input in the page's form */
	public abstract String getFormInputName(FieldPointer field);

	/** the index of the current record of the source */
	public abstract int getRepeatPointer(SourcePointer source);

	/** the number of records of the source */
	public abstract int getRepeatCount(SourcePointer source);
}
