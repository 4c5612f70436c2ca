/*
 * Pairs a thread waiting for an agent's reply with the thread that delivers it, matching them by
 * call ID in a map shared through the single INSTANCE. waitForReturn registers the call and waits
 * on its monitor, and returned looks the call up, hands it the value and removes it. A reply that
 * comes before its call is registered, or after the wait has ended, is logged as lost.
 */
package com.allarel.server;

import com.common.server.Dao;
import com.common.utils.SimpleIDGenerator;

import java.util.Hashtable;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class Synchronized2AgentCallBase 
{
	static Log _logger = LogFactory.getLog(Synchronized2AgentCallBase.class);
	
	public static final Synchronized2AgentCallBase INSTANCE = new Synchronized2AgentCallBase(); 
	
	private Hashtable<String,SyncCall> _map = new Hashtable<String,SyncCall>();
	
	private SimpleIDGenerator _idGenerator = new SimpleIDGenerator();
	
	public void waitForReturn(String callID, SyncCall call, long timeout)
	{
		// The monitor is held from registration until wait() releases it, so returned, which locks
		// the same call, cannot deliver between put and wait.
		synchronized(call)
		{
			_logger.info("add blocking call: " + callID);
			_map.put(callID, call);
			call.preWait();
			try 
			{
				// Wakes on notify, timeout, interruption or a spurious wakeup. A timeout of 0
				// waits indefinitely. The entry is removed from the map once the wait ends.
				call.wait(timeout);
			} 
			catch (InterruptedException e) 
			{
				_logger.error("error", e);
				Thread.currentThread().interrupt();
			}
			// Removes the entry only if the ID still maps to this call, so a newer call registered
			// under the same ID is kept.
			_map.remove(callID, call);
			call.postWait();
		}
	}
	
	public void returned(String callID, Object value)
	{
		SyncCall call = _map.get(callID);
		if (call != null)
		{
			synchronized (call)
			{
				call.notify(value);
				_map.remove(callID);
				_logger.info("remove blocking call: " + callID);
			}			
		}
		else
		{
			_logger.info("lost call: " + callID);
		}
	}
	
	public String generateID()
	{
		// IDs come from Dao.nextID and are turned into a string.
		return "" + Dao.nextID();
	}
}
