/*
 * Records per-customer audit events in daily CSV files and reads a chosen day back as LogEvent
 * beans. One shared EventLogger hands out one Logger per customer ID, creating it on first request
 * and caching it in a map. Each write opens today's file in append mode and adds the header row
 * only when the file has none yet. It then writes one row through the shared header and write
 * processors. Reading parses a day's file with the read processors, which differ from the write
 * ones only in the date column.
 */
package com.fentenia.server;

import java.util.HashMap;
import java.util.Map;

import com.common.utils.FilePath;
import com.fentenia.data.LogEvent;
import com.fentenia.data.Ticket;
import com.fentenia.data.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.util.DateUtil;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.supercsv.cellprocessor.FmtDate;
import org.supercsv.cellprocessor.ParseDate;
import org.supercsv.cellprocessor.ParseLong;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvBeanReader;
import org.supercsv.io.CsvBeanWriter;
import org.supercsv.io.ICsvBeanReader;
import org.supercsv.io.ICsvBeanWriter;
import org.supercsv.prefs.CsvPreference;

public class EventLogger {
	static Log _logger = LogFactory.getLog(TicketWriter.class);
	
	private static EventLogger _instance = new EventLogger();
	/**
	 * Accessed only inside the synchronized getLogger; entries are added but never removed, so a
	 * Logger lives as long as the singleton.
	 */
	private Map<Long, Logger> _map = new HashMap<Long, Logger>();
	
	private EventLogger() {
		
	}
	
	public static EventLogger getInstance() {
		return _instance;
	}
	
	/**
	 * Synchronized so two threads asking for the same customer at once get one shared Logger
	 * instead of each creating and storing its own.
	 */
	public synchronized Logger getLogger(long customerID) {
		Logger logger = _map.get(customerID);
		if(logger == null) {
			logger = new Logger(customerID);
			_map.put(customerID, logger);
		}
		return logger;
	}

	public class Logger {
		private long _customerId = -1;
		
		public Logger(long customerID) {
			this._customerId = customerID;
		}
		
		/**
		 * Returns true only when the file exists and its first line reads as a header; a missing
		 * file, an empty file or any read error gives false.
		 */
		private boolean hasCsvHeader() {
			if(!(new File(getCurrentLogFilePath())).exists()) {
				return false;
			}
			
			ICsvBeanReader csvBeanReader = null;
			try {
				csvBeanReader = new CsvBeanReader(new BufferedReader
						(new FileReader(getCurrentLogFilePath())), 
						CsvPreference.STANDARD_PREFERENCE);
				
				String[] header = null;
				try {
					header = csvBeanReader.getHeader(true);
				} catch (IOException e) {
					_logger.error("", e);
				}
				// Closed before the null check so the reader is released on both the true and
				// false paths; an IOException from close falls through to return false.
				csvBeanReader.close();
				if(header == null) {
					return false;
				}
				return true;
			} catch (FileNotFoundException e1) {
				_logger.error("", e1);
			} catch (IOException e1) {
				_logger.error("", e1);
			}
			
			return false;
		}
		
		public void addTicketLog(String action, Ticket ticket, User user) {
			addTicketLog(action, ticket.getSubject(), user);
		}
		
		public void addTicketLog(String action, String subject, User user) {
			FileWriter writer;
			try {
				writer = new FileWriter(getCurrentLogFilePath(), true);
				
				ICsvBeanWriter beanWriter = new CsvBeanWriter(writer,
						CsvPreference.STANDARD_PREFERENCE);
				
				// FileWriter in append mode has already created the file, but the bean writer has
				// flushed nothing yet, so a new day's file is empty and reads as headerless, and
				// the header is written exactly once.
				if(!hasCsvHeader()) {
					beanWriter.writeHeader(getCsvHeader());
				}
				
				LogEvent event = new LogEvent();
				event.setDate(new Date());
				event.setUser(user);
				event.setAction(action);
				event.setDescription(action+" ticket");
				event.setSummary("Subject: "+subject);
				
				// Properties are taken in csvHeader order and matched by index to the write
				// processors, so both arrays must keep the same length and order.
				beanWriter.write(event, getCsvHeader(), getWriteProcessors());
				
				beanWriter.close();
			} catch (IOException e) {
				_logger.error("", e);
			}		
		}
		
		/**
		 * Nothing is logged when the acting user is null; target is dereferenced unchecked, so it
		 * must not be null.
		 */
		public void addUserLog(String action, User target, User me) {
			if(me == null) {
				return;
			}
			
			FileWriter writer;
			try {
				writer = new FileWriter(getCurrentLogFilePath(), true);
				
				ICsvBeanWriter beanWriter = new CsvBeanWriter(writer,
						CsvPreference.STANDARD_PREFERENCE);
				
				if(!hasCsvHeader()) {
					beanWriter.writeHeader(getCsvHeader());
				}
				
				LogEvent event = new LogEvent();
				event.setDate(new Date());
				event.setUser(me);
				event.setAction(action);
				event.setDescription(action+" user");				
				
				// role codes: 3 end user, 2 technician, 1 admin, 0 root
				String roleName = "";
				// A role outside 0 to 3 leaves roleName empty, so the summary reads "name:x,
				// role:"; role 2 gives "name:x, role:Technician".
				if(target.getRole() == 3) {
					roleName = "End user";
				}
				else if(target.getRole() == 2) {
					roleName = "Technician";
				}
				else if(target.getRole() == 1) {
					roleName = "Admin";
				}
				else if(target.getRole() == 0) {
					roleName = "Root";
				}
				
				event.setSummary("name:"+target.getName()+", role:"+roleName);
				
				beanWriter.write(event, getCsvHeader(), getWriteProcessors());
				
				beanWriter.close();
			} catch (FileNotFoundException e) {
				_logger.error("", e);
			} catch (IOException e) {
				_logger.error("", e);
			}		
		}
		
		/**
		 * The file is chosen by the clock at each call, so a new file starts with each new day.
		 */
		private String getCurrentLogFilePath() {
			Date date = new Date();
			return getLogFilePath(date);
		}
		
		/**
		 * Creates the customer directory when it is missing, even when called only to read; the
		 * file name carries the date in yyyy-MM-dd form.
		 */
		private String getLogFilePath(Date date) {
			String baseDir = ServerConfig.getInstance().getServerDataPath();
			String baseDir2 = FilePath.getBaseDirectory(_customerId);
			File f = new File(baseDir+baseDir2);
			
			if(!f.exists()) {
				_logger.info("Path does not exist:"+f);
				f.mkdirs();
			}
			String logFileName = "events."+DateUtil.formatDate(date, "yyyy-MM-dd")+".csv";
			return baseDir+baseDir2+"/"+logFileName;
		}
		
		/**
		 * Returns an empty list when the day's file is missing or its header cannot be read, and
		 * null only when opening the file throws FileNotFoundException.
		 */
		public List<LogEvent> getEventLogs(Date date) {
			try {
				List<LogEvent> list = new ArrayList<LogEvent>();

				String logFilePath = getLogFilePath(date);
				if(!(new File(logFilePath)).exists()) {
					return list;
				}
				
				ICsvBeanReader beanReader = new CsvBeanReader(new FileReader(logFilePath), 
						CsvPreference.STANDARD_PREFERENCE);
				try {
				
				String[] header = null;
				try {
					header = beanReader.getHeader(true);
				} catch (IOException e) {
					_logger.error("", e);
				}
				
				if(header == null) {
					return list;
				}
				
				// a row that fails to read is logged and reading goes on with the next one
				while(true) {
					LogEvent event;
					try {
						while( (event = beanReader.read(LogEvent.class, header, 
								getReadProcessors())) != null ) {
							list.add(event);
						}
						// Reached when read returns null at end of file; the finally block below
						// still closes the reader.
						return list;
					} catch (Exception e) {
						_logger.error("", e);
					}
				}
				} finally {
					try {
						beanReader.close();
					} catch (IOException ex) {
						_logger.error("", ex);
					}
				}
			} catch (FileNotFoundException e) {
				_logger.error("", e);
			}
			return null;
		}
	}
	
	/**
	 * Used both as the header row text and as the bean property names for reading and writing, so
	 * renaming an entry changes the file format and the LogEvent mapping.
	 */
	private static final String[] csvHeader = {
		"date", "user", "action", "description", "summary"};
	
	static String[] getCsvHeader() {
		return csvHeader;
	}
		
	/**
	 * Formats the date with seconds; the second and third columns use the same processors as the
	 * read array, and the null entries pass description and summary through unchanged.
	 */
	private static final CellProcessor[] processors = new CellProcessor[]{
		new FmtDate("yyyy-MM-dd HH:mm:ss"),
		new PrimitiveWrapper(new ParseLong()),
		new NotNull(),
		null,
		null
	};
		
	/**
	 * Read counterpart of processors: it parses the date text back into a Date using the same
	 * pattern that FmtDate writes.
	 */
	private static final CellProcessor[] processors2 = new CellProcessor[]{
		new ParseDate("yyyy-MM-dd HH:mm:ss"),
		new PrimitiveWrapper(new ParseLong()),
		new NotNull(),
		null,
		null
	};
	
	static CellProcessor[] getWriteProcessors() {
		return processors;
	}
	
	static CellProcessor[] getReadProcessors() {
		return processors2;
	}
}
