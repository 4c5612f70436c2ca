package mellevex.exception;

/**
 * A failure of an operation of the system, with a message for the log or the user.
 */
public class IMException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IMException(String message)
	{
		super(message);
	}
}
