/*
 * Manages files and packages for the current customer: it tracks upload progress in the HTTP
 * session, checks and deletes custom script files under the customer's scripts directory, and
 * stores, lists and removes software packages and scripts through the customer's FileDao. Progress
 * entries are keyed by upload ID; initUploadProcessData seeds them with 0 and
 * getUploadProgressByID reads them, dropping an entry once it reaches 100. Both methods that touch
 * script files on disk check each path with isWithinDir first. Package and listing methods log
 * failures and return false or null rather than throw.
 */
package com.allarel.web.server;

import com.allarel.server.DaoManager;
import com.allarel.server.ServerConfig;
import com.allarel.server.file.FileDao;
import com.allarel.task.EXEPackage;
import com.allarel.task.FileInfo;
import com.allarel.task.MSIPackage;
import com.allarel.task.RemoteScript;
import com.allarel.task.SoftwarePackage;
import com.allarel.web.client.FileUploadService;
import com.extjs.gxt.ui.client.data.PagingLoadConfig;
import com.extjs.gxt.ui.client.data.PagingLoadResult;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class FileUploadServiceImpl extends RemoteServiceBase implements FileUploadService {
	static Log _logger = LogFactory.getLog(FileUploadServiceImpl.class);
	
    /**
     * Reads the session entry for the ID and reports a missing entry or a value of 0 as 100.
     * Example: "42" returns 42, while "100" returns 100 and removes the entry, so later calls
     * return 100 through the null branch.
     */
    public double getUploadProgressByID(String id) {
        Serializable value = (Serializable) getThreadLocalRequest().getSession().getAttribute(id);
        if (value == null) {
        	return 100;
        }

        // The stored value must be numeric in its string form; the Integer 0 set by
        // initUploadProcessData becomes "0" here.
        double newValue = Double.valueOf(value.toString());
        
        if (newValue == 0)
        	return 100;
        
        if (newValue >= 100) {
        	getThreadLocalRequest().getSession().removeAttribute(id);
        }
        
        return newValue;
    }

    /**
     * Needs an existing session, because getSession(false) returns null when there is none.
     */
    public boolean initUploadProcessData(List<String> uploadIDs) {
		for (String uploadID : uploadIDs) {
			// Seeds each ID with 0, which getUploadProgressByID reports as 100.
			getThreadLocalRequest().getSession(false).setAttribute(uploadID, 0);
		}
		
		return true;
    }
    
    public void removeUploadProcessData(String uploadID) {
    	getThreadLocalRequest().getSession(false).removeAttribute(uploadID);
    }
    
    /**
     * Returns the subset of names that already exist as files inside the customer's scripts
     * directory.
     */
    public List<String> isUploadCustomScriptFileExists(List<String> fileNames) {
        List<String> exists = new ArrayList<String>();
        
		for (String filename : fileNames) {
			String scriptsDir = ServerConfig.getInstance().getCustomScriptsDir(getCustomerID());
			StringBuffer filePath = new StringBuffer();
			// The name is appended with no separator added, so the path is exactly scriptsDir
			// followed by filename.
			filePath.append(scriptsDir).append(filename);
			
			File f = new File(filePath.toString());
			// A name that resolves outside the directory, such as one with "../", is left out even
			// if that file exists.
			if (isWithinDir(scriptsDir, f) && f.exists()) {
				exists.add(filename);
			}
		}
    	
    	return exists;
    }
    
    /**
     * For each script, only its first file is handled: its script and file records are removed,
     * then the file on disk. Any exception ends the loop and returns false, and scripts already
     * processed stay removed.
     */
    public boolean removeCustomScripts(List<RemoteScript> scriptNameList) {
    	try {
    		FileDao dao = DaoManager.getInstance().getFileDao(getCustomerID());
    		
    		for (RemoteScript script : scriptNameList) {
    			// A script with no files throws here, which is caught below and returns false.
    			FileInfo file = script.getFiles().get(0);
    			
    			dao.removeScript(file);
    			dao.removeFile(file);
            	
    			String scriptsDir = ServerConfig.getInstance().getCustomScriptsDir(getCustomerID());
    			String filePath = scriptsDir + file.getDirectory() + file.getName();
            	File f = new File(filePath);
            	if (isWithinDir(scriptsDir, f)) {
            		// The delete result is ignored, and the records are already gone at this
            		// point.
            		f.delete();
            	}
    		}
    		
    		return true;
    	} catch (Exception exc) {
    		_logger.error("", exc);
    	}
    	
    	return false;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * keeps a sibling such as "/data/scripts2" from matching base "/data/scripts", and it also
     * makes the base directory itself count as outside. An IOException yields false.
     */
    private static boolean isWithinDir(String baseDir, File file) {
    	try {
    		String base = new File(baseDir).getCanonicalPath();
    		String path = file.getCanonicalPath();
    		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    		return path.startsWith(prefix);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
	@Override
	public boolean addSoftwarePackage(SoftwarePackage pack) throws Exception {
		try {
			pack.setCreator((String) getSession().getAttribute("USER_NAME"));
			// For customer 7 and package 15 this gives "7/packages/15/".
			String dir = getCustomerID() + "/packages/" + pack.getId() + "/";
	    	// An MSI package gets the directory on its single MSI file, an EXE package on every
	    	// remote file, and any other type is stored unchanged.
	    	if (pack instanceof MSIPackage) {
				((MSIPackage)pack).getMsiFile().setDirectory(dir);
	    	} else if (pack instanceof EXEPackage) {
	    		List<FileInfo> files = pack.getRemoteFiles();
	    		for (FileInfo f : files) {
	    			f.setDirectory(dir);
	    		}
	    	}
	    	
	    	return DaoManager.getInstance().getFileDao(getCustomerID())
	    			.addSoftwarePackage(pack);
		} catch (Exception e) {
			_logger.error("", e);
		}
		
		return false;
	}

	@Override
	public boolean modifySoftwarePackage(SoftwarePackage pack) throws Exception {
		try {
			pack.setCreator((String) getSession().getAttribute("USER_NAME"));
			// Same directory rule as addSoftwarePackage, reapplied so edited files land under the
			// package's directory.
			String dir = getCustomerID() + "/packages/" + pack.getId() + "/";
	    	if (pack instanceof MSIPackage) {
				((MSIPackage)pack).getMsiFile().setDirectory(dir);
	    	} else if (pack instanceof EXEPackage) {
	    		List<FileInfo> files = pack.getRemoteFiles();
	    		for (FileInfo f : files) {
	    			f.setDirectory(dir);
	    		}
	    	}
	    	
	    	return DaoManager.getInstance().getFileDao(getCustomerID())
	    			.modifySoftwarePackage(pack);
		} catch (Exception e) {
			_logger.error("", e);
		}
		
		return false;
	}
    
	@Override
	public PagingLoadResult<SoftwarePackage> getSoftwarePackages(
			PagingLoadConfig config) {
		try {
	    	return DaoManager.getInstance().getFileDao(getCustomerID())
	    			.getSoftwarePackages(config);
		} catch (Exception e) {
			_logger.error("", e);
		}
		
		return null;
	}
	
	/**
	 * Only SQLException and IOException are caught; any other exception reaches the caller.
	 */
	public boolean removeSoftwarePackages(List<Long> ids) {
		try {
			return DaoManager.getInstance().getFileDao(getCustomerID())
					.removeSoftwarePackage(ids);
		} catch (SQLException e) {
			_logger.error("", e);
		} catch (IOException e) {
			_logger.error("", e);
		}
		
		return false;
	}
	
    @Override
	public PagingLoadResult<RemoteScript> getRemoteScripts(PagingLoadConfig config) {
		try {
	    	return DaoManager.getInstance().getFileDao(getCustomerID())
	    			.getRemoteScripts(config);
		} catch (Exception e) {
			_logger.error("", e);
		}
		
		return null;
	}
    
    @Override
	public PagingLoadResult<FileInfo> getScriptFiles(
			PagingLoadConfig pagingLoadConfig) {
		try {
	    	return DaoManager.getInstance().getFileDao(getCustomerID())
	    			.getScriptFiles(pagingLoadConfig);
		} catch (Exception e) {
			_logger.error("", e);
		}
		
		return null;
	}
}
