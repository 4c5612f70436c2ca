/*
 * Gives each customer one shared recorder for uploaded install and uninstall programs, kept in a
 * static map by customer ID, with its record file Records.xml in that customer's programs
 * directory. getInstance is synchronized, so concurrent first calls for one customer build and
 * load only one recorder.
 */
package com.allarel.server.records;

import com.allarel.server.ServerConfig;
import com.allarel.web.common.UploadFileRecord;

import java.io.File;
import java.util.HashMap;

public class UploadInstallUninstallProgramFileRecorder extends UploadFileRecorder {
	public static final String RECORD_FILE_NAME = "Records.xml";
	private static HashMap<Long, UploadInstallUninstallProgramFileRecorder> _uploadFileRecorders = new HashMap<Long, UploadInstallUninstallProgramFileRecorder>();
	private long _customerID;

	private UploadInstallUninstallProgramFileRecorder(String scriptDir, long customerID) {
		// Must be set before init, because init calls getRecordSavePath, which reads it.
		this._customerID = customerID;
		init();
	}

	public synchronized static UploadInstallUninstallProgramFileRecorder getInstance(String scriptDir, long customerID) {
		if (_uploadFileRecorders.containsKey(customerID)) {
			return _uploadFileRecorders.get(customerID);
		} else {
			UploadInstallUninstallProgramFileRecorder uif = new UploadInstallUninstallProgramFileRecorder(scriptDir, customerID);
			_uploadFileRecorders.put(customerID, uif);
			return uif;
		}
	}

	@Override
	public String getRecordSavePath() {
		String folder = ServerConfig.getInstance().getProgramsDir(_customerID);
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The file name is appended without adding a separator, and the folder is created first so
		// init can create the file in it.
		return folder + RECORD_FILE_NAME;
	}

	@Override
	public Class getFileRecordClass() {
		return UploadFileRecord.class;
	}
}
