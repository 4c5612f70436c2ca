package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.File;

/**
 * RepositoryHandler handles the mapping of a resource to a location within a
 * repository.
 */
public class RepositoryHandler
{
	/**
	 * Read once at class initialization, so later changes to the environment are not seen.
	 */
	public static final String CACHE     = IMEnvBase.getEnv("REPOSITORY_CACHE");
	public static final String DATA      = IMEnvBase.getEnv("REPOSITORY_DICOM_DATA");
	public static final String PROCESSED = IMEnvBase.getEnv("REPOSITORY_PROCESSED");
	
	private static final boolean DEBUG = false;

    static
    {
        // The native library must be loaded before any native method below is called. Doing it in
        // the static initializer means a bad REPOSITORY_HANDLER_HOME fails class initialization,
        // not a later call.
        System.load(IMEnvBase.getEnv("REPOSITORY_HANDLER_HOME") + "/lib/RepositoryHandler.so");
    }

    /**
     * One cache is shared by every instance and every repository, which is why keys include the
     * repository name. Here maximumSize is 500 and entryTimeToLive is 60000.
     */
    private static RHCache s_LOCATION_CACHE = new RHCache(500,60000);
    /**
     * Joins repository and resource into one cache key, e.g. repository "A" and name "b" give
     * "A#@#b".
     */
    private static final String s_LOCATION_SEPARATOR = "#@#";


	/**
	 * Creates a RepositoryHandler that manages a given repository.
	 * @param repository 	name representing the repository. This name is mapped to a directory by
	 * 						the RepositoryHandler.
	 */
	public RepositoryHandler(final String repository)
	{    
		// Every handler needs a non-empty repository name, because it prefixes every cache key and
		// native call.
		if (repository == null || repository.length() == 0)
		{
			// The new Exception is only there to capture the current stack, so the log shows who
			// passed the bad value.
			Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (repository == null? "null" : "empty") + " repository: " + Helper.throwable2String(new Exception()));
        	throw new RuntimeException("Called with " + (repository == null? "null" : "empty") + " repository.");
		}
		this.m_repository = repository;
	}

	
	/**
	 * Returns the status of the repository without checking the physical disk.
	 * @return  always 0.
	 */
	public int getStatus()
	{
	    return status;
	}

    
	/**
	 * Creates a new directory within a repository. 
	 * @param dirName		name of the directory to be created. This name will be mapped and created by the RepositoryHandler.
	 * @param bypassCache	if set to true, the location of the directory is not retrieved from the cache. Should be used
	 * 						when there is a possibility that the directory has been removed by some process external to the
	 * 						repository handler. This slows down the whole process. Use with caution.
	 * @return				the path of the created directory.
	 */
	public String createDirectory(String dirName, boolean bypassCache)
	{
	    if (dirName == null || dirName.length() == 0)
	    {
        	Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (dirName == null? "null" : "empty") + " dir parameter: " + Helper.throwable2String(new Exception()));
        	throw new RuntimeException("Called with " + (dirName == null? "null" : "empty") + " parameter.");
	    }
	    if (!bypassCache)
	    {
	    	// A hit is returned only if the path still exists, so a directory removed elsewhere
	    	// falls through to the native call.
	    	String retStr = s_LOCATION_CACHE.get(m_repository + s_LOCATION_SEPARATOR + dirName);
	    	if (null != retStr)
	    		return retStr;
	    	retStr = createDirectoryNative(m_repository, dirName, bypassCache);
	    	// A null result is not cached, so a failed native call is retried on the next request.
	    	if (null != retStr)
	    		RepositoryHandler.s_LOCATION_CACHE.put(m_repository + s_LOCATION_SEPARATOR + dirName, retStr);
	    	return retStr;
	    }
	    // This path neither reads nor updates the cache. The flag is also passed on to the native
	    // layer.
	    return createDirectoryNative(m_repository, dirName, bypassCache);
	}


	/**
	 * Creates a location for a file within a repository. 
	 * @param fileName		name of the file to make a path for. This name will be mapped and created by the RepositoryHandler.
	 * @param bypassCache	if set to true, the location of the file is not retrieved from the cache. Should be used
	 * 						when there is a possibility that the file has been removed by some process external to the
	 * 						repository handler. This slows down the whole process. Use with caution.
	 * @return				the path of the file location.
	 */
	public String createLocation(String fileName, boolean bypassCache)
	{
	    if (fileName == null || fileName.length() == 0)
	    {
        	Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (fileName == null? "null" : "empty") + " fileName parameter: " + Helper.throwable2String(new Exception()));
        	throw new RuntimeException("Called with " + (fileName == null? "null" : "empty") + " parameter.");
	    }
	    if (!bypassCache)
	    {
	    	// A hit is returned only if the path still exists on disk, as in createDirectory.
	    	String retStr = s_LOCATION_CACHE.get(m_repository + s_LOCATION_SEPARATOR + fileName);
	    	if (null != retStr)
	    		return retStr;
	    	retStr = createLocationNative(m_repository, fileName, bypassCache);
	    	if (null != retStr)
	    		RepositoryHandler.s_LOCATION_CACHE.put(m_repository + s_LOCATION_SEPARATOR + fileName, retStr);
	    	return retStr;
	    }
	    // This path neither reads nor updates the cache.
	    return createLocationNative(m_repository, fileName, bypassCache);
	}


	/**
	 * Returns the physical location of a resource within a repository.
	 * @param resource  name of the resource
	 * @return          the physical location.
	 */
	public String getLocation(String resource)
	{
	    if (resource == null || resource.length() == 0)
	    {
        	Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (resource == null? "null" : "empty") + " resource parameter: " + Helper.throwable2String(new Exception()));
        	throw new RuntimeException("Called with " + (resource == null? "null" : "empty") + " parameter.");
	    }
	    // Unlike the create methods, there is no bypass here. A cached location is always tried
	    // first.
	    String location = s_LOCATION_CACHE.get(m_repository + s_LOCATION_SEPARATOR + resource);
	    if (null != location)
	    	return location;
	    location = getLocationNative(m_repository, resource);
	    if (null != location)
	    	RepositoryHandler.s_LOCATION_CACHE.put(m_repository + s_LOCATION_SEPARATOR + resource, location);
	    return location;
	}


	/**
	 * Returns the status of a repository. More precise than getStatus()
	 * @return  the status code reported by the native layer
	 */
	public int getRepositoryStatus()
	{
	    // Unlike getStatus, this asks the native layer each time and is never cached.
	    return getRepositoryStatusNative(m_repository);
	}

    
	/**
	 * Returns the status of a resource within a repository. 
	 * @param resource  name of the resource
	 * @return 			the status code reported by the native layer
	 */
	public int checkResourceStatus(String resource)
	{
	    if (resource == null || resource.length() == 0)
	    {
        	Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (resource == null? "null" : "empty") + " resource parameter: " + Helper.throwable2String(new Exception()));
        	throw new RuntimeException("Called with " + (resource == null? "null" : "empty") + " parameter.");
	    }
	    return checkResourceStatusNative(m_repository, resource);
	}


	/**
	 * Deletes a resource within a repository.
	 * @param resource  name of the resource to be deleted
	 * @return			the result code reported by the native layer
	 */
	public int removeResource(String resource)
	{
	    if (resource == null || resource.length() == 0)
	    {
        	Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (resource == null? "null" : "empty") + " resource parameter: " + Helper.throwable2String(new Exception()));
        	throw new RuntimeException("Called with " + (resource == null? "null" : "empty") + " parameter.");
	    }
	    // The entry is dropped before the native removal and regardless of its result, so the next
	    // lookup asks the native layer again.
	    s_LOCATION_CACHE.invalidate(m_repository + s_LOCATION_SEPARATOR + resource);
	    return removeResourceNative(m_repository, resource);
	}
    
    
	/**
	 * Return the list of files within a repository.
	 *  
	 * @param recursive goes deeper than the first level.
	 * @return array of file names
	 */
	public String[] listFiles(boolean recursive)
	{
	    return listFilesNative(m_repository, recursive); 
	}


	/**
	 * Return the list of directories within a repository.
	 *  
	 * @param recursive goes deeper than the first level.
	 * @return array of directory names
	 */
	public String[] listDirs(boolean recursive)
	{
	    return listDirsNative(m_repository, recursive); 
	}


	/**
	 * Same than above but non recursive.
	 * @return array of file names
	 */
	public String[] listFiles()
	{
	    return listFilesNative(m_repository, false); 
	}


	/**
	 * Same than above but non recursive.
	 * @return array of directory names
	 */
	public String[] listDirs()
	{
	    return listDirsNative(m_repository, false); 
	}
     

	/**
	 * Returns the time information for a resource in a repository. 
	 * @param resource  name of the resource
	 * @return          array of ints representing the time information.
	 */
	public int[] getTimeProperties(String resource)
	{
	    return getTimePropertiesNative(m_repository, resource);
	}


	/**
	 * Sets the time information for a resource in a repository. Does nothing if timeFields is null.
	 * @param resource  name of the resource
	 * @param timeFields time fields to set
	 */
	public void setTimeProperties(String resource, int[] timeFields)
	{
		// A null timeFields is ignored and never reaches the native layer.
		if (null != timeFields)
	    	setTimePropertiesNative(m_repository, resource, timeFields);
	}
 
    
	// Native methods
	private native String  createDirectoryNative(String pStr, String dir, boolean bypass);
	private native String  createLocationNative(String repository, String dir, boolean bypass);
	private native String  getLocationNative(String repository, String resource);
	private native int     getRepositoryStatusNative(String repository);
	private native int     checkResourceStatusNative(String repository, String resource);
	private native int     removeResourceNative(String repository, String resource);
	private native String[]  listFilesNative(String repository, boolean recursive);
	private native String[]  listDirsNative(String repository, boolean recursive);
	private native int[]    getTimePropertiesNative(String repository, String resource);
	private native void    setTimePropertiesNative(String repository, String resource, int timeFields[]);
    

    
	/*********************************************************************
	************************* Static methods *****************************
	*********************************************************************/   
    
	public static String createDirectory(String repository, String dir, boolean bypass)
	{
	    // Each static helper builds a throwaway handler. The cache is static, so caching still
	    // applies across these calls. A null or empty repository throws from the constructor.
	    return new RepositoryHandler(repository).createDirectory(dir, bypass);
	}
    
	public static String createLocation(String repository, String dir, boolean bypass)
	{
	    return new RepositoryHandler(repository).createLocation(dir, bypass);
	}
    
	public static String getLocation(String repository, String resource)
	{
	    return new RepositoryHandler(repository).getLocation(resource);
	}
	
	public static int  getRepositoryStatus(String repository)
	{
	    return new RepositoryHandler(repository).getRepositoryStatus();
	}
	
	public static int checkResourceStatus(String repository, String resource)
	{
	    return new RepositoryHandler(repository).checkResourceStatus(resource);
	}
	
	public static int removeResource(String repository, String resource)
	{
	    return new RepositoryHandler(repository).removeResource(resource);
	}
    
	public static String[]  listFiles(String repository, boolean recursive)
	{
	    return new RepositoryHandler(repository).listFiles(recursive); 
	}
    
	public static String[]  listDirs(String repository, boolean recursive)
	{
	    return new RepositoryHandler(repository).listDirs(recursive); 
	}
    
	public static String[] listFiles(String repository)
	{
	    return listFiles(repository, false); 
	}


	public static String[] listDirs(String repository)
	{
	    return listDirs(repository, false); 
	}
    
	public static int[] getTimeProperties(String repository, String resource)
	{
	    return new RepositoryHandler(repository).getTimeProperties(resource);
	}
    
	public static void setTimeProperties(String repository, String resource, int timeFields[])
	{
		// The same null check is repeated here, so no handler is built when there is nothing to
		// set.
		if (null != timeFields)
				new RepositoryHandler(repository).setTimeProperties(resource, timeFields);
	}
    
    
	/**
	 * Location cache that only returns a cached location if it still exists
	 * on disk, so that locations removed outside the repository handler are
	 * not returned.
	 */
	static class RHCache extends Cache<String, String>
	{
		public RHCache(int maximumSize, int entryTimeToLive)
		{
			super(maximumSize, entryTimeToLive);
		}
		
		@Override
		public String get(String key)
		{
			// A cached location is only trusted if it still exists on disk. A stale entry yields
			// null here but stays in the cache until it is overwritten or expires.
			String location = super.get(key);
			if (null == location)
				// not in the cache
				return null;
			
			// Check on the disk
			File file = new File(location);
			// Only existence is checked, so a location that exists but has changed type is still
			// returned.
			if (file.exists())
				return location;
			
			return null;
		}
	}

    /**
     * Never changed, so getStatus always returns 0 regardless of the repository's real state.
     */
    private final int status = 0;

    private final String m_repository;
}
