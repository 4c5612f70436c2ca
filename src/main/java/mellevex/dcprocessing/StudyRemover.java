package mellevex.dcprocessing;

import mellevex.dotcom.Dotcom;
import mellevex.imsession.IMEnv;
import mellevex.taskd.IMScriptContext;
import mellevex.util.Helper;
import mellevex.util.ReferenceCounter;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * Removes studies: from this server (its rows in the study, object and report tables and its
 * folder in STUDYDIR; the archive's record of its copies stays), or from the whole hierarchy,
 * that is first from each peer that holds a copy (the "child_&lt;host&gt;" references of the
 * study) and then from here.
 */
public class StudyRemover
{
	/** lowest MAINST of a completed (final) study */
	static final int COMPLETED = 80;

	/**
	 * Removes the study here; with onlyCompleted a study that isn't completed stays and the
	 * result is false. exceptHost is for nukeStudy's signature and not used here.
	 */
	public static boolean removeStudy(IMScriptContext context, String study, String exceptHost, String user, boolean onlyCompleted) throws Exception
	{
		Connection db = IMEnv.getDB();
		if (onlyCompleted)
		{
			PreparedStatement ps = db.prepareStatement("select MAINST from " + IMEnv.getEnv("STUDYTBL") + " where STYIUID=?");
			ps.setString(1, study);
			ResultSet rs = ps.executeQuery();
			boolean completed = !rs.next() || rs.getInt(1) >= COMPLETED;
			rs.close();
			ps.close();
			if (!completed)
			{
				Helper.INFOLOG("StudyRemover: " + study + " is not completed, kept");
				return false;
			}
		}
		for (String table : new String[] { "OBJECTTBL", "REPORTTBL", "STUDYTBL" })
		{
			PreparedStatement ps = db.prepareStatement("delete from " + IMEnv.getEnv(table) + " where STYIUID=?");
			ps.setString(1, study);
			ps.executeUpdate();
			ps.close();
		}
		delete(new File(IMEnv.getEnv("STUDYDIR"), study));
		Helper.INFOLOG("StudyRemover: " + study + " removed" + (user == null ? "" : " by " + user));
		return true;
	}

	private static void delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/**
	 * Removes the study from every peer that holds it, except exceptHost, then from here. A peer
	 * that fails keeps its reference and the study stays here; the result is then false.
	 */
	public static boolean nukeStudy(IMScriptContext context, String study, String exceptHost, String user, boolean onlyCompleted)
	{
		boolean ok = true;
		Properties jobContext = new Properties();
		if (context != null)
			context.addJobContextTo(jobContext);
		for (String ref : ReferenceCounter.getReferences("STUDYDIR", study))
		{
			if (!ref.startsWith("child_") || ref.substring(6).equals(exceptHost))
				continue;
			String host = ref.substring(6);
			String answer = null;
			try
			{
				String params = "study=" + Helper.URLEncode(study) + "&oper=nuke" + (onlyCompleted ? "&completed=true" : "")
						+ (user == null ? "" : "&user=" + Helper.URLEncode(user));
				answer = Dotcom.getHttpPage(host, "/cases/changestudyprp.jsp", params, jobContext, null);
			}
			catch (Exception e)
			{
				Helper.ERRORLOG("StudyRemover", "nuke of " + study + " on " + host + ": " + e);
			}
			if ("true".equals(answer) || "nosuchstudy".equals(answer))
				ReferenceCounter.removeReference("STUDYDIR", study, ref);
			else
				ok = false;
		}
		if (!ok)
			return false;
		try
		{
			return removeStudy(context, study, exceptHost, user, onlyCompleted);
		}
		catch (Exception e)
		{
			Helper.ERRORLOG("StudyRemover", "removing " + study + ": " + Helper.throwable2String(e));
			return false;
		}
	}
}
