package mellevex.layout.datasource.pointer;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Points at a field of one record: table, the record's ID values and field. Its form input
 * name is "table~id1,id2~field" with each part URL-encoded.
 */
public class FieldInstancePointer extends FieldPointer
{
	public final List<String> m_rowIDs;

	public FieldInstancePointer(String table, List<String> rowIDs, String fieldID)
	{
		super(table, fieldID);
		m_rowIDs = rowIDs;
	}

	public String composeFormInputName()
	{
		List<String> encodedIDs = new ArrayList<String>();
		for (String id : m_rowIDs)
			encodedIDs.add(encodeID(id));
		return SourcePointer.join(m_source.m_stable, String.join(",", encodedIDs), m_sfieldID);
	}

	private static String encodeID(String id)
	{
		try
		{
			return URLEncoder.encode(id, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** the pointer of a form input name, or null when it is none */
	public static FieldInstancePointer decomposeFormInputName(String name)
	{
		String[] parts = name.split("~", -1);
		if (parts.length != 3)
			return null;
		try
		{
			String ids = URLDecoder.decode(parts[1], "UTF-8");
			List<String> rowIDs = new ArrayList<String>();
			if (ids.length() != 0)
				for (String id : ids.split(",", -1))
					rowIDs.add(URLDecoder.decode(id, "UTF-8"));
			return new FieldInstancePointer(URLDecoder.decode(parts[0], "UTF-8"), rowIDs, URLDecoder.decode(parts[2], "UTF-8"));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String toString()
	{
		return composeFormInputName();
	}
}
