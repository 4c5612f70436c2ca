/*
 * Runs the daily purge of old stored studies and orders. runCommand does nothing unless a
 * daily.rec file exists under the CONF directory and the mode argument contains "|Purge|". When
 * both hold, it reads retention settings from that file and calls purge once for each of three
 * MAINST ranges. purge turns a relative day count into a yyyyMMdd cutoff through getAbsoluteDate
 * and getDateFromCalendar, then selects unfoldered rows older than that cutoff. It deletes each
 * row as an order or as a study and writes an operator log entry for each one it removes.
 */
package cases;

import mellevex.dcprocessing.StudyRemover;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.StudyToolbox;
import mellevex.taskd.IMScript;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.OperLogEntry;
import mellevex.util.StoreState;
import mellevex.util.Syslog;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * When daily tasks are enabled, it will be called daily - it should
 * perform all daily cleaning chores like:
 * <ul>
 * <li>Purging studies
 * <li>Purging orders
 * </ul>
 */
public class DailyCleanerTask extends IMScript
{
	/**
	 * Builds an eight-digit yyyyMMdd string, adding 1 because Calendar.MONTH is zero-based, so
	 * month index 2 and day 5 give "03" and "05".
	 */
	String getDateFromCalendar(Calendar cale)
	{
		String year,month;
		year = ""+cale.get(Calendar.YEAR);
		month = year + Helper.getIntWithZeros(cale.get(Calendar.MONTH)+1,2);
		month = month + Helper.getIntWithZeros(cale.get(Calendar.DAY_OF_MONTH),2);
		return month;
	}
	/**
	 * Returns the date that many days before today. "30" and "-30 days" both give a 30-day offset,
	 * because a leading minus is dropped together with everything from the first space. Null
	 * input, or text that does not parse such as "30 days", yields null, and a parse failure is
	 * logged at level 7.
	 */
	String getAbsoluteDate(String relativeDate,Syslog operlog)
	{
		if (relativeDate == null)
			return null;
		String absdate=null;
		try {
			int absDays;
			if (relativeDate.startsWith("-")) {
				// Check for whitespaces
				int sp = relativeDate.indexOf(' ');
				if (sp != -1) {
					relativeDate = relativeDate.substring(1, sp);
				}
				else
					relativeDate = relativeDate.substring(1);
			}
			absDays = Integer.parseInt(relativeDate);
			int fld = Calendar.DAY_OF_YEAR;
			GregorianCalendar cal=new GregorianCalendar();
			// Adding a negative number of days rolls back into earlier months and years as needed.
			cal.add(fld, -absDays);
			absdate = getDateFromCalendar(cal);
		} catch (Throwable e) {
			operlog.syslog(7, "getAbsoluteDate failed: "+Helper.throwable2String(e));
		}
		return absdate;
	}
	/**
	 * performs study purging based on the relative date argument,
	 * applying the min/max number criteria and log the created error
	 * using the operlog
	 */
	void purge(IMScriptContext context,String reldate, int minno, int maxno, String dtFieldname,
		   Syslog operlog)
	{
		String absdate = getAbsoluteDate(reldate, operlog);
		// A null cutoff comes from a missing setting or an unparsable one, so that range is left
		// alone.
		if (absdate == null) {
			// there may be no policy about time/number/protected of stored studies.
			return;
		}

		operlog.syslog(7, "Purge check: " + absdate + " "+minno+"-"+maxno);

		PreparedStatement pstmt=null;
		ResultSet curs=null;
		try {
			// FOLDER='' limits the purge to unfoldered rows. The date test is a string comparison,
			// so it follows chronological order only if the column uses the same fixed-width
			// yyyyMMdd form as the cutoff.
			String qParams=" where FOLDER='' and MAINST>="+minno+" and MAINST<="+maxno+" and "+dtFieldname+" <'"+absdate+"'";
			String q="select PNAME,MODALITY,MAINST,STYIUID,"+dtFieldname+" from "+IMEnvBase.getEnv("STUDYTBL")+qParams;
			operlog.syslog(7, "Purge query: "+q);
			pstmt=IMEnv.getDB().prepareStatement(q);
			curs=pstmt.executeQuery();
			while (curs.next()) {
				String uid=curs.getString("STYIUID");
				String pname=curs.getString("PNAME");
				String modality=curs.getString("MODALITY");
				operlog.syslog(7, "Purge study: " + uid +" "+pname);
				// Each row has its own try block, so a failure on one study is logged and the loop
				// moves on to the next.
				try {
					// An order is deleted only when its StoreState has StudyOwner set to "yes".
					// Otherwise it is skipped and gets no operator log entry.
					if (StudyToolbox.isOrder(uid)) {
						// the order may be owned by another server - check ownership
						StoreState ss=new StoreState(uid);
						ss.load();
						if (!"yes".equals(ss.getAttribute("StudyOwner"))) {
							operlog.syslog(7, "Skipping order owned by another server: " + uid);
							continue;
						}
						operlog.syslog(7, "Purge order: " + uid +" "+pname);
						StudyToolbox.deleteOrder(uid, "system");
					} else {
						operlog.syslog(7, "Purge OK: " + uid +" "+pname);
						StudyRemover.removeStudy(context, uid, null, null, false);
					}
					OperLogEntry e = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "purge");
					e.setField(OperLogEntry.FIELD.USER,"system");
					e.setField(OperLogEntry.FIELD.STUDY, uid);
					e.setField(OperLogEntry.FIELD.PNAME, pname);
					e.setField(OperLogEntry.FIELD.MODALITY, modality);
					e.log(operlog, 6);
				} catch (Throwable e) {
					Helper.ERRORLOG("DailyCleanerTask", "Exception when purging "+uid+": "+Helper.throwable2String(e));
				}
			}
			curs.close();
		} catch (Throwable e) {
			Helper.ERRORLOG("DailyCleanerTask", "Exception: "+Helper.throwable2String(e));
		} finally {
			// The finally block closes both objects on every path, including when the query itself
			// throws.
			try { if (curs != null) curs.close(); } catch (Throwable e) {}
			try { if (pstmt != null) pstmt.close(); } catch (Throwable e) {}
		}
	}
	protected boolean parseArguments(String argv[], Properties oParamProps) {
		// A missing first argument leaves mode empty, which can never match "|Purge|". Parsing
		// never rejects the arguments.
		if ((argv.length > 0) && (argv[0] != null))
			oParamProps.setProperty("mode", argv[0]);
		else
			oParamProps.setProperty("mode","");
		return true;
	}

	protected int runCommand(Properties oParamProps, int iLogfd, IMScriptContext ctx) {
		String TASKNAME = "daily";
		Syslog genlog = new Syslog(TASKNAME, 0, IMEnvBase.getEnv("LOG_FACILITY"));
		Syslog operlog = new Syslog(TASKNAME + ".jsp", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));

		File f=new File(IMEnvBase.getEnv("CONF")+"/daily.rec");
		if (!f.exists()) {
			genlog.syslog(6, "No daily task");
			return 0;
		}
		genlog.syslog(6, "Daily task processing started");
		IMProperties imp=new IMProperties();
		imp.recRead(IMEnvBase.getEnv("CONF")+"/daily.rec");

		String mode=oParamProps.getProperty("mode");
		if (null == mode)
			mode = "";

		// The mode must contain the literal text "|Purge|" with both bars.
		if (mode.indexOf("|Purge|") != -1) {
			// PurgeFinal (or PurgeShort) covers MAINST 80..1000,
			// PurgeStudy (or PurgeLong) covers MAINST 0..79,
			// PurgeOrder covers orders (MAINST -1000..-1)
			String preference = imp.getProperty("PurgeFinal");
			// PurgeFinal takes precedence over PurgeShort, and PurgeStudy over PurgeLong below.
			if (preference == null)
				preference = imp.getProperty("PurgeShort");
			String preference2 = imp.getProperty("PurgeStudy");
			if (preference2 == null)
				preference2 = imp.getProperty("PurgeLong");
			String preference3 = imp.getProperty("PurgeOrder");
			purge(ctx, preference, 80, 1000, "RCVDATE", operlog);
			purge(ctx, preference2, 0, 79, "RCVDATE", operlog);
			// Orders are aged by THEDATE instead of RCVDATE. Any key missing from daily.rec makes
			// its purge call a no-op.
			purge(ctx, preference3, -1000, -1, "THEDATE", operlog);
		}
		genlog.syslog(6, "Daily task processing finished");
		return 0;
	}
}
