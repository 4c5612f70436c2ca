package com.fentenia.web.client.comm;

import com.fentenia.web.client.AppGlobal;

/**
 * Short messages to the user, shown as the client's alerts are.
 */
public class MsgBox
{
	public static void alert(String msg)
	{
		AppGlobal.alert(msg);
	}
}
