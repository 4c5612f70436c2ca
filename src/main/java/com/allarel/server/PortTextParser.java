/*
 * Loads port definitions from the services file named by ServerConfig into a shared static list of
 * FWPort, and writes that list back in the same column layout. getPorts creates the list and fills
 * it on its first call. contains and addPort use the field directly, so getPorts must run before
 * either, since the field stays null until then. Comment lines read at load are kept in one
 * string, and save writes them at the top of the file, followed by the ports in list order.
 */
package com.allarel.server;

import com.allarel.web.common.FWPort;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class PortTextParser 
{
	static Log _logger = LogFactory.getLog(PortTextParser.class);
	
	/**
	 * Holds each line that starts with "#" after trimming, each ending in a newline, in file
	 * order.
	 */
	private static String _comments = "";
	private static List<FWPort> _ports;

	private static void loadPorts()
	{
		BufferedReader rdr = null;
		try 
		{
			rdr = new BufferedReader(new FileReader(ServerConfig.getInstance().getPortsDefFile()));
			String str;
			while ((str = rdr.readLine()) != null)
			{
				// Blank or whitespace-only lines are dropped and are not kept as comments.
				if (str.trim().length() > 0)
				{
					str = str.replaceAll("^\\s+", "");
					str = str.replaceAll("\\s+$", "");

					if (str.startsWith("#"))
					{
						_comments += str + "\n";
						continue;
					}

					// Runs of whitespace and commas collapse to one space, so "http,  80/tcp"
					// splits into "http" and "80/tcp".
					str = str.replaceAll("[\\s,\\r,\\t]+", " ");				
					String[] pair = str.split("\\s");
					if (pair.length>=2){
	
					// A line counts as a port entry only when its second token is digits, one
					// slash and a non-empty protocol, so a line like "http 80" is skipped
					// silently.
					if (pair[1].matches("^\\d+/{1}[^\\s]+"))
					{
						FWPort port = new FWPort();
						port.setName(pair[0]);
						port.setPort(Integer.parseInt(pair[1].split("/")[0]));
						port.setProtocal(pair[1].split("/")[1].toUpperCase());
						String aliases = "";
						String desc = "";
						for (int i=2; i<pair.length; i++)
						{
							if (pair[i].startsWith("#"))
							{
								// The description is everything after the first "#" on the
								// collapsed line, without the "#", which save adds back; aliases
								// gathered before it are kept.
								desc = str.substring(str.indexOf("#")+1);
								break;
							}
							// Each alias carries a leading space, so a non-empty aliases string
							// starts with a space.
							aliases += " " + pair[i];
						}
						port.setAliases(aliases);
						port.setPortDescription(desc);

						_ports.add(port);
					}
					}
				}
			}
			rdr.close();
		} 
		catch (FileNotFoundException e) 
		{
			// A missing file is only logged and leaves the list empty.
			_logger.error("File not found", e);
		} 
		catch (IOException e) 
		{
			_logger.error("IO error", e);
		}
		finally
		{
			if (rdr != null)
			{
				try
				{
					rdr.close();
				}
				catch (IOException e)
				{
					_logger.error("IO error", e);
				}
			}
		}
	}
	
	public static boolean contains(FWPort port)
	{
		return _ports.contains(port);
	}
	
	/**
	 * Null ports are ignored, and no duplicate check is made here.
	 */
	public static synchronized void addPort(FWPort port)
	{
		if (port != null)
		{
			_ports.add(port);
		}
	}
	
	/**
	 * Overwrites the file with the kept comments and then one line per port; ports with a blank
	 * name or protocol are left out.
	 */
	public static synchronized void save()
	{
		String fileName = ServerConfig.getInstance().getPortsDefFile();
		BufferedWriter wrt = null;
		try
		{
			wrt = new BufferedWriter(new FileWriter(fileName));
			if (_comments != null)
			{
				wrt.write(_comments);
				wrt.write("\n");
			}
			Iterator iter = _ports.iterator();
			while (iter.hasNext())
			{
				FWPort port = (FWPort)iter.next();
				
				if ((port.getName() != null) && (port.getName().trim().length() != 0) &&
					(port.getProtocal() != null) && (port.getProtocal().trim().length() != 0))
				{

					String temp0 = port.getName();
					String temp1 = "" + port.getPort() + "/" + port.getProtocal();

                    String record = "";
					int nlen = temp0.length();
					int plen = temp1.length();
					// Pads the name and port/protocol to 25 characters in all. For "http" and
					// "80/TCP", spaces is 15, the loop adds 14 and the separator adds one more,
					// giving 4+15+6=25. Longer pairs get a single space.
					if (nlen+plen < 25)
					{
						int spaces = 25 - nlen - plen;
						String space = "";
						for (int i=1; i<spaces; i++)
						{
							space += " ";
						}

						record = port.getName() + " " + space + port.getPort() + "/" + port.getProtocal();
					}
					else
					{
						record = port.getName() + " " + port.getPort() + "/" + port.getProtocal();
					}

					boolean hasAlias = false;
					if ((port.getAliases() != null) && (port.getAliases().length() > 0))
					{
						record += "    " + port.getAliases();
						hasAlias = true;
					}
					
					if ((port.getPortDescription() != null) && (port.getPortDescription().length() > 0))
					{
						if (hasAlias)
						{
							// With aliases of 23 or more characters, the description follows
							// after a single space.
							if (port.getAliases().length() < 23)
							{
								String space = "";
								// The loop adds 22 minus the alias length, and the space before
								// "#" adds one more, so aliases and gap fill 23 characters;
								// aliases " www" get 19 spaces.
								for (int i=1; i<(23-port.getAliases().length()); i++)
								{
									space += " ";
								}
								record += " " + space + "#" + port.getPortDescription();
							}
							else
							{
								record += " #" + port.getPortDescription();
							}
						}
						else
						{
							// Without aliases, the description starts after a fixed run of spaces.
							record += "                           #" + port.getPortDescription();
						}
					}

					wrt.write(record + "\n");
				}
			}
			wrt.close();
		}
		catch (IOException e)
		{
			_logger.error("Save error", e);
		}
		finally
		{
			if (wrt != null)
			{
				try
				{
					wrt.close();
				}
				catch (IOException e)
				{
					_logger.error("Save error", e);
				}
			}
		}
	}
	
	public static synchronized List<FWPort> getPorts()
	{
		// The lazy load runs under the class lock, so concurrent first calls read the file only
		// once.
		if (_ports == null)
		{
			_ports = new ArrayList<FWPort>();
			loadPorts();
		}
		return _ports;
	}
}
