/*
 * Same per-customer cached recorder as for program files, but for custom scripts, with Records.xml
 * in the customer's custom scripts directory from ServerConfig.
 */
package com.allarel.server.records;

import com.allarel.server.ServerConfig;
import com.allarel.web.common.UploadFileRecord;

import java.io.File;
import java.util.HashMap;

public class UploadScriptFileRecorder extends UploadFileRecorder {
	public static final String RECORD_FILE_NAME = "Records.xml";
	private static HashMap<Long, UploadScriptFileRecorder> _uploadFileRecorders = new HashMap<Long, UploadScriptFileRecorder>();
	private long _customerID;

	private UploadScriptFileRecorder(String scriptDir, long customerID) {
		// Set before init, because init reaches getRecordSavePath, which reads it.
		this._customerID = customerID;
		init();
	}

	/**
	 * A recorder is created on the first request for a customer and stays cached in the static
	 * map.
	 */
	public synchronized static UploadScriptFileRecorder getInstance(String scriptDir, long customerID) {
		if (_uploadFileRecorders.containsKey(customerID)) {
			return _uploadFileRecorders.get(customerID);
		} else {
			UploadScriptFileRecorder uif = new UploadScriptFileRecorder(scriptDir, customerID);
			_uploadFileRecorders.put(customerID, uif);
			return uif;
		}
	}

	@Override
	public String getRecordSavePath() {
		String folder = ServerConfig.getInstance().getCustomScriptsDir(_customerID);
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The file name is appended without adding a separator.
		return folder + RECORD_FILE_NAME;
	}

	@Override
	public Class getFileRecordClass() {
		return UploadFileRecord.class;
	}
}
