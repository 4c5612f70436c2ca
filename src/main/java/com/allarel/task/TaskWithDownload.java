/*
 * Abstract command task that also carries a string-to-string download map, empty by default; the
 * setter replaces it with the caller's map.
 */
package com.allarel.task;

import java.util.HashMap;
import java.util.Map;

public abstract class TaskWithDownload extends CmdTask {
	private Map<String,String> _downloadList = new HashMap<String,String>();
	
	public Map<String,String> getDownloadList(){
		return _downloadList;
	}
	
	public void setDownloadList(Map<String,String> downloadList){
		_downloadList = downloadList;
	}
	
}
