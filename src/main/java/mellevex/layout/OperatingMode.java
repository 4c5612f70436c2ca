package mellevex.layout;

/**
 * How a layout is shown: for reading or for editing.
 */
public enum OperatingMode
{
	VIEWING, EDITING
}
