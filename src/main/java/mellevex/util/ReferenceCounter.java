package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * References held on a resource of a repository, e.g. the peers ("child_&lt;host&gt;") that hold
 * a copy of a study of STUDYDIR. They stand one a line in the file "references" in the
 * resource's folder; the repository's folder is the setting of its name.
 */
public class ReferenceCounter
{
	private static File getFile(String repository, String resource)
	{
		return new File(IMEnvBase.getEnv(repository) + "/" + resource + "/references");
	}

	public static synchronized List<String> getReferences(String repository, String resource)
	{
		List<String> list = new ArrayList<String>();
		String text = Helper.readTextFile(getFile(repository, resource).getPath());
		if (text != null)
			for (String line : text.split("\n"))
				if (line.trim().length() > 0)
					list.add(line.trim());
		return list;
	}

	/** drops the reference; false when it wasn't held */
	public static synchronized boolean removeReference(String repository, String resource, String reference)
	{
		List<String> list = getReferences(repository, resource);
		if (!list.remove(reference))
			return false;
		StringBuilder text = new StringBuilder();
		for (String s : list)
			text.append(s).append('\n');
		return Helper.writeTextFile(getFile(repository, resource).getPath(), text.toString());
	}
}
