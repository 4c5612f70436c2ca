package mellevex.taskd;

import mellevex.util.DrWatson;

import java.util.Properties;

/**
 * A script that works on a peer server: the task daemon shows it by its peer and its text, and
 * reports its failures as DrWatson messages.
 */
public abstract class IMNetScript extends IMScript
{
	protected abstract String getPeer(Properties params);

	protected String toPrintString(Properties params)
	{
		return getDisplayName(params) + " on " + getPeer(params);
	}

	/** the report for a failed run (iRet) after the retries so far, or null for none */
	protected DrWatson getWatsonMessage(Properties params, int retry, int iRet)
	{
		return null;
	}
}
