package mellevex.taskd;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class TaskInfoObject implements TaskInfo
{
	public TaskInfoObject () { }

	/**
	 * Holds the current export so that a failed attempt can unexport it before the next try.
	 */
	static TaskInfoObject m_obj;

	public static void main(String args[])
	{
		boolean ok = false;
		Exception ex = null;
		// Sleeps double after each failure: 1000, 2000, 4000, 8000 and 16000 ms. That makes at
		// most five attempts, because i becomes 32000 after the fifth and the loop ends.
		for (int i = 1000; !ok && i < 16001; i *= 2)
		{
			try
			{
				m_obj = new TaskInfoObject();
				TaskInfo iface = (TaskInfo) UnicastRemoteObject.exportObject(m_obj, 0);
				Registry registry = LocateRegistry.getRegistry("127.0.0.1", Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));
				registry.bind("EradTaskInfo", iface);
				ok = true;
			}
			catch (Exception exception)
			{
				Helper.DEBUG("RMI binding failed, try again i=" + i);
				ex = exception;
				// Releases the failed attempt's export so the next pass can export a fresh object.
				// Errors during unexport are ignored.
				try { UnicastRemoteObject.unexportObject(m_obj, true); } catch (Exception xu) { }
				try { Thread.sleep(i); } catch (InterruptedException xi) { }
			}
		}
		// Only the last attempt's exception is logged.
		if (!ok)
			Helper.ERRORLOG("NewTaskd remote interface (1)", "Exception: " + ex.toString());
	}

	public static void stop()
	{
		try
		{
			Registry registry = LocateRegistry.getRegistry("127.0.0.1", Integer.parseInt(IMEnvBase.getEnv("RMIREGISTRY_PORT")));
			registry.unbind("EradTaskInfo");
		}
		catch (Exception ex)
		{ Helper.ERRORLOG("NewTaskd remote interface stop", "Exception: " + ex.toString()); }
	}

	public boolean writeInfo(String group[], String key, String scope, String data) throws RemoteException
	{
		return Taskd.writeInfo(group, key, scope, data);
	}

	public boolean changeRelPriority(String group, int dlt, String origin, String userDoingThis) throws Throwable
	{
		return Taskd.changeRelPriority(group, dlt, origin, userDoingThis);
	}

	public boolean suspend(String key, String scope, String data) throws Throwable
	{
		return Taskd.suspend(key, scope, data);
	}

	public boolean schedule(String group) throws Throwable
	{
		return Taskd.schedule(group);
	}

	public boolean schedule(String group, String key, String scope) throws Throwable
	{
		return Taskd.schedule(group, key, scope);
	}

	public boolean delete(String group) throws Throwable
	{
		return Taskd.delete(group);
	}

	public boolean delete(String group, String key, String scope) throws Throwable
	{
		return Taskd.delete(group, key, scope);
	}
}
