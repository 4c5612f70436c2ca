/*
 * Each method matches a static method of Taskd in name and parameters; only writeInfo limits
 * itself to RemoteException, the rest may throw any Throwable, which callers must catch.
 */
package mellevex.taskd;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The task daemon's remote interface, bound as "EradTaskInfo" by TaskInfoObject.
 */
public interface TaskInfo extends Remote
{
	boolean writeInfo(String group[], String key, String scope, String data) throws RemoteException;

	boolean changeRelPriority(String group, int dlt, String origin, String userDoingThis) throws Throwable;

	boolean suspend(String key, String scope, String data) throws Throwable;

	boolean schedule(String group) throws Throwable;

	/**
	 * This overload and the delete overload take a key and scope for one task of the group.
	 */
	boolean schedule(String group, String key, String scope) throws Throwable;

	boolean delete(String group) throws Throwable;

	boolean delete(String group, String key, String scope) throws Throwable;
}
