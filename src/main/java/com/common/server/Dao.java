package com.common.server;

import com.common.utils.SimpleIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.NamingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Base of the DAOs: the central property store (property_t), ids, and the reversible encryption of
 * stored mail passwords.
 */
public class Dao
{
	static Log _logger = LogFactory.getLog(Dao.class);

	private static final SimpleIDGenerator _idGenerator = new SimpleIDGenerator();
	private static final byte[] PASSWORD_KEY = "ihelpdesk.passwd".getBytes();

	public static long nextID()
	{
		return _idGenerator.nextID();
	}

	/**
	 * The stored value, or null when the name is not stored.
	 */
	public static String getProperty(String name) throws NamingException, SQLException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT value_c FROM property_t WHERE name_c=?");
			ps.setString(1, name);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			DBUtils.close(conn, ps, rs);
		}
	}

	public static void setProperty(String name, String value) throws NamingException, SQLException
	{
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("SELECT name_c FROM property_t WHERE name_c=?");
			ps.setString(1, name);
			rs = ps.executeQuery();
			boolean exists = rs.next();
			DBUtils.close(null, ps, rs);
			rs = null;
			if (exists)
				ps = conn.prepareStatement("UPDATE property_t SET value_c=? WHERE name_c=?");
			else
				ps = conn.prepareStatement("INSERT INTO property_t (value_c, name_c) VALUES(?,?)");
			ps.setString(1, value);
			ps.setString(2, name);
			ps.executeUpdate();
		}
		finally
		{
			DBUtils.close(conn, ps, rs);
		}
	}

	/**
	 * True when the delete went through, whether or not the name was stored; false, logged, when
	 * the database fails.
	 */
	public static boolean deleteProperty(String name)
	{
		Connection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = DBUtils.getConnection();
			ps = conn.prepareStatement("DELETE FROM property_t WHERE name_c=?");
			ps.setString(1, name);
			ps.executeUpdate();
			return true;
		}
		catch (Exception e)
		{
			_logger.error("", e);
			return false;
		}
		finally
		{
			DBUtils.close(conn, ps, null);
		}
	}

	/**
	 * Runs a query whose one column is a count, such as SQL.count(...), and returns the count.
	 */
	protected int getRecordCount(PreparedStatement ps) throws SQLException
	{
		ResultSet rs = ps.executeQuery();
		try
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
		finally
		{
			rs.close();
		}
	}

	public static String encryptPassword(String password)
	{
		if (password == null)
			return null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
			return Base64.encodeBase64String(cipher.doFinal(password.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * A value that does not decrypt is logged with the caller's name and returned as it is.
	 */
	public static String decryptPassword(String encrypted, String caller)
	{
		if (encrypted == null)
			return null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
			return new String(cipher.doFinal(Base64.decodeBase64(encrypted)), "UTF-8");
		}
		catch (Exception e)
		{
			_logger.warn("Couldn't decrypt a password in " + caller + ": " + e.getMessage());
			return encrypted;
		}
	}
}
