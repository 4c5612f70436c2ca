package com.common.server;

/**
 * The outcome of MailSender.sendMail: succeeded unless set otherwise, with the reason (a message
 * key or the error's text) when it failed.
 */
public class MailSendResponse
{
	private boolean _succeed = true;
	private String _message;

	public boolean isSucceed()
	{
		return _succeed;
	}

	public void setSucceed(boolean succeed)
	{
		_succeed = succeed;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setMessage(String message)
	{
		_message = message;
	}
}
