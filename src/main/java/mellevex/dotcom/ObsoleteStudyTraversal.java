/*
 * Splits a study off to another patient: it copies the study's STUDYTBL row under a new uid with
 * the given patient id and name and an empty FOLDER, marks the old row's FOLDER "Obsolete", then
 * moves each object not in the exception set to the new study. doAndCall reports the outcome as a
 * "#RESULT:" line instead of throwing.
 */
package mellevex.dotcom;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Set;

/**
 * Makes a study obsolete (its FOLDER becomes "Obsolete") and puts its objects, except the ones
 * named, into a new study of the patient given. The answer is "#RESULT: OK" or
 * "#RESULT: ERROR ...".
 */
public class ObsoleteStudyTraversal
{
	private final String m_study, m_newStudy, m_patientId, m_patientName;
	private final Set<String> m_except;

	public ObsoleteStudyTraversal(String study, String newStudy, String patientId, String patientName, Set<String> exceptImages)
	{
		m_study = study;
		m_newStudy = newStudy;
		m_patientId = patientId;
		m_patientName = patientName;
		// A null set means that every object moves.
		m_except = exceptImages;
	}

	private static int update(Connection db, String sql, String... values) throws Exception
	{
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		int n = ps.executeUpdate();
		ps.close();
		return n;
	}

	public String doAndCall(IMSession session)
	{
		String study = IMEnv.getEnv("STUDYTBL"), objects = IMEnv.getEnv("OBJECTTBL");
		try
		{
			Connection db = IMEnv.getDB();
			// insert ... select copies the old row; zero rows inserted means the old study doesn't
			// exist, and nothing has changed yet.
			if (update(db, "insert into " + study + " (STYIUID, PID, PNAME, MODALITY, MAINST, RCVDATE, THEDATE, FOLDER) select ?, ?, ?, MODALITY, MAINST, RCVDATE, THEDATE, '' from "
					+ study + " where STYIUID=?", m_newStudy, m_patientId, m_patientName, m_study) == 0)
				return "#RESULT: ERROR no study " + m_study + "\n";
			// Runs only after the copy exists, so the old study is not marked without a
			// replacement.
			update(db, "update " + study + " set FOLDER='Obsolete' where STYIUID=?", m_study);
			PreparedStatement ps = db.prepareStatement("select SOPIUID from " + objects + " where STYIUID=?");
			ps.setString(1, m_study);
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next())
				if (m_except == null || !m_except.contains(rs.getString(1)))
					update(db, "update " + objects + " set STYIUID=? where STYIUID=? and SOPIUID=?", m_newStudy, m_study, rs.getString(1));
			rs.close();
			ps.close();
			Helper.INFOLOG(m_study + " made obsolete by " + m_newStudy + " (" + session.regID + ")");
			return "#RESULT: OK\n";
		}
		catch (Exception e)
		{
			// Steps done before the failure remain in the database.
			return "#RESULT: ERROR " + e + "\n";
		}
	}
}
