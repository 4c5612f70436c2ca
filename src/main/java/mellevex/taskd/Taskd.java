package mellevex.taskd;

import mellevex.util.DrWatson;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The task daemon's queue. A task is known by key and scope, belongs to groups and holds as data
 * the script it runs ("cases.NukeStudy -s 1.2.3"). Scheduling runs the tasks through the
 * IMScript runner; a task that succeeds leaves the queue, one that fails stays for a retry.
 */
public class Taskd
{
	static class Task
	{
		String[] groups;
		String key, scope, data;
		boolean suspended;
		int retry;

		boolean inGroup(String group)
		{
			return Arrays.asList(groups).contains(group);
		}
	}

	private static final Map<String, Task> s_tasks = new LinkedHashMap<String, Task>();
	private static final Map<String, Integer> s_priorities = new HashMap<String, Integer>();

	private static String id(String key, String scope)
	{
		return key + "|" + scope;
	}

	private static IMScript script(String data) throws Exception
	{
		return (IMScript) Class.forName(data.trim().split("\\s+")[0]).getDeclaredConstructor().newInstance();
	}

	private static String[] args(String data)
	{
		String[] words = data.trim().split("\\s+");
		return Arrays.copyOfRange(words, 1, words.length);
	}

	/** the duplicate id of a collapsible script, else null */
	private static TaskDuplicate duplicateOf(String data)
	{
		try
		{
			IMScript s = script(data);
			Properties params = new Properties();
			if (s instanceof Collapsible && s.parseArguments(args(data), params))
				return ((Collapsible) s).getDuplicateID(params);
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/** adds or replaces a task; a waiting duplicate of a collapsible one is dropped */
	public static synchronized boolean writeInfo(String group[], String key, String scope, String data)
	{
		if (group == null || key == null || data == null)
			return false;
		TaskDuplicate dup = duplicateOf(data);
		if (dup != null)
			for (Iterator<Task> i = s_tasks.values().iterator(); i.hasNext(); )
				if (dup.equals(duplicateOf(i.next().data)))
					i.remove();
		Task t = new Task();
		t.groups = group;
		t.key = key;
		t.scope = scope;
		t.data = data;
		s_tasks.put(id(key, scope), t);
		return true;
	}

	public static synchronized boolean changeRelPriority(String group, int dlt, String origin, String userDoingThis)
	{
		if (tasks(group).isEmpty())
			return false;
		Integer old = s_priorities.get(group);
		s_priorities.put(group, (old == null ? 0 : old) + dlt);
		Helper.INFOLOG("Taskd: priority of " + group + " changed by " + dlt + " (" + origin + ", " + userDoingThis + ")");
		return true;
	}

	public static synchronized boolean suspend(String key, String scope, String data)
	{
		Task t = s_tasks.get(id(key, scope));
		if (t == null)
			return false;
		t.suspended = true;
		Helper.INFOLOG("Taskd: suspended " + t.data + (data == null ? "" : ": " + data));
		return true;
	}

	/** runs every task of the group that isn't suspended; true when all succeeded */
	public static synchronized boolean schedule(String group)
	{
		boolean ok = true;
		for (Task t : tasks(group))
			if (!t.suspended)
				ok &= run(t);
		return ok;
	}

	/** runs the task now, even a suspended one */
	public static synchronized boolean schedule(String group, String key, String scope)
	{
		Task t = s_tasks.get(id(key, scope));
		if (t == null || !t.inGroup(group))
			return false;
		t.suspended = false;
		return run(t);
	}

	public static synchronized boolean delete(String group)
	{
		List<Task> list = tasks(group);
		for (Task t : list)
			s_tasks.remove(id(t.key, t.scope));
		return !list.isEmpty();
	}

	public static synchronized boolean delete(String group, String key, String scope)
	{
		Task t = s_tasks.get(id(key, scope));
		if (t == null || !t.inGroup(group))
			return false;
		s_tasks.remove(id(key, scope));
		return true;
	}

	private static List<Task> tasks(String group)
	{
		List<Task> list = new ArrayList<Task>();
		for (Task t : s_tasks.values())
			if (t.inGroup(group))
				list.add(t);
		return list;
	}

	private static boolean run(Task t)
	{
		int ret;
		Properties params = new Properties();
		IMScript s = null;
		try
		{
			s = script(t.data);
			IMScriptContext context = new IMScriptContext();
			context.setProperty("JOB", t.key);
			context.setProperty("SCOPE", String.valueOf(t.scope));
			ret = s.run(args(t.data), 0, context, params);
		}
		catch (Exception e)
		{
			Helper.ERRORLOG("Taskd", t.data + ": " + Helper.throwable2String(e));
			ret = -1;
		}
		Helper.INFOLOG("Taskd: " + t.data + " returned " + ret);
		if (ret == 0)
		{
			s_tasks.remove(id(t.key, t.scope));
			return true;
		}
		if (s instanceof IMNetScript)
		{
			DrWatson report = ((IMNetScript) s).getWatsonMessage(params, t.retry, ret);
			if (report != null)
				Helper.ERRORLOG("DrWatson", report.toString());
		}
		t.retry++;
		return false;
	}
}
