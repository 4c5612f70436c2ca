package com.common.utils;

/**
 * Relative paths of the data directory. Files named by an id are spread over directories of two
 * digits taken from the end of the id, so that no directory gets too many entries.
 */
public class FilePath
{
	/**
	 * The directory of an object, named by its id: "1234".
	 */
	public static String getBaseDirectory(long id)
	{
		return String.valueOf(id);
	}

	/**
	 * The directory of an object one or more levels down: level 3 gives "03/40/1322972623694003"
	 * for the id 1322972623694003.
	 */
	public static String getBaseDirectory(long id, int level)
	{
		StringBuilder sb = new StringBuilder();
		long rest = id;
		for (int i = 1; i < level; i++)
		{
			sb.append(String.format("%02d", Math.abs(rest % 100))).append('/');
			rest /= 100;
		}
		return sb.append(id).toString();
	}

	/**
	 * The directory, with a leading slash, that holds the files named by the id: "/03/40" for the
	 * id 1322972623694003.
	 */
	public static String getFileDirectory(long id)
	{
		return "/" + String.format("%02d/%02d", Math.abs(id % 100), Math.abs(id / 100 % 100));
	}
}
