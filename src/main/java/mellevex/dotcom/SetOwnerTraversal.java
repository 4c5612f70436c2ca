/*
 * Sets OWNER of one STUDYTBL row to the given user and logs who did it; the update's row count
 * tells whether the study exists.
 */
package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.sql.PreparedStatement;

/**
 * Makes a user the owner of a study (OWNER of STUDYTBL).
 */
public class SetOwnerTraversal
{
	private final String m_study;
	private final String m_owner;

	public SetOwnerTraversal(String study, String owner)
	{
		m_study = study;
		m_owner = owner;
	}

	public void doAndCall(IMSession session) throws Exception
	{
		PreparedStatement ps = IMEnv.getDB().prepareStatement("update " + IMEnv.getEnv("STUDYTBL") + " set OWNER=? where STYIUID=?");
		ps.setString(1, m_owner);
		ps.setString(2, m_study);
		int n = ps.executeUpdate();
		ps.close();
		// Zero rows means no row with that STYIUID, reported as an IMException after the statement
		// is closed.
		if (n == 0)
			throw new IMException("No study " + m_study);
		Helper.INFOLOG("Owner of " + m_study + " set to " + m_owner + " by " + session.regID);
	}
}
