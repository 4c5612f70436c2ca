package mellevex.layout.macro.input;

import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;

/**
 * A macro of a layout that shows a field: its value when viewing, an input when editing.
 */
public abstract class InputMacro extends LayoutPart
{
	public InputMacro(LayoutPart parent)
	{
		super(parent);
	}

	protected abstract String getFieldName();

	protected abstract String getValue(LayoutDataSource ds);

	public abstract FieldPointer getFieldPointer();

	/** the id of the input that takes the focus, or null */
	public abstract String getFocusID(DBLayoutDataSource dbLDS);
}
