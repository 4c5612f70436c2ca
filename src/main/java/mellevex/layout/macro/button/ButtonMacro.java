package mellevex.layout.macro.button;

import mellevex.layout.LayoutPart;

/**
 * A macro of a layout that shows a button.
 */
public abstract class ButtonMacro extends LayoutPart
{
	public ButtonMacro(LayoutPart parent)
	{
		super(parent);
	}
}
