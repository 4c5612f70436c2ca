package mellevex.taskd;

import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A task-daemon script: its arguments are parsed into parameters, then the command runs and
 * returns 0 on success. The main method is the runner: it runs the script class it is given.
 *
 * <pre>java mellevex.taskd.IMScript cases.NukeStudy -s 1.2.3</pre>
 */
public abstract class IMScript
{
	protected abstract boolean parseArguments(String[] args, Properties params);

	protected abstract int runCommand(Properties params, int logfd, IMScriptContext context);

	/** the task's name as the daemon shows it; the script's class name unless told otherwise */
	protected String getDisplayName(Properties params)
	{
		return getClass().getSimpleName();
	}

	/** a property of the task for its display, e.g. "1PST" (the study) */
	protected String getProperty(String propname, Properties props)
	{
		return props.getProperty(propname);
	}

	/** the resources the task holds while it runs */
	protected List<String> getResources(Properties params)
	{
		return new ArrayList<String>();
	}

	/**
	 * Parses the arguments into params (a new set when null) and runs the command: its result,
	 * or -2 when the arguments are wrong.
	 */
	public int run(String[] args, int logfd, IMScriptContext context, Properties params)
	{
		if (params == null)
			params = new Properties();
		if (!parseArguments(args, params))
		{
			Helper.ERRORLOG(getClass().getName(), "Invalid arguments: " + Arrays.toString(args));
			return -2;
		}
		Helper.INFOLOG(getDisplayName(params) + " " + params);
		return runCommand(params, logfd, context);
	}

	/** runs the script class with the arguments */
	public static int runScript(String className, String[] args, IMScriptContext context) throws Exception
	{
		IMScript script = (IMScript) Class.forName(className).getDeclaredConstructor().newInstance();
		return script.run(args, 0, context, null);
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: IMScript <script class> [arguments]");
			System.exit(2);
		}
		IMScriptContext context = new IMScriptContext();
		context.setProperty("JOB", args[0] + "@" + ProcessHandle.current().pid());
		int ret = runScript(args[0], Arrays.copyOfRange(args, 1, args.length), context);
		System.out.println(args[0] + " returned " + ret);
		System.exit(ret);
	}
}
