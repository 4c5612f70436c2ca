/*
 * Keeps an in-memory list of upload file records mirrored in one XML file on disk; subclasses
 * supply the file path and the record class. init must run first: it creates the file if absent
 * and loads the list, after which the synchronized add and remove methods change the list and
 * persist it through writeRecordData. The file holds each record as a separate XStream document
 * followed by a newline, with no single root element; loading wraps the whole text in a list
 * element so it parses as one list, which lets new records be appended without rewriting the file.
 */
package com.allarel.server.records;

import com.allarel.web.common.UploadFileRecord;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public abstract class UploadFileRecorder {
	static Log _logger = LogFactory.getLog(UploadFileRecorder.class);
	private File _recordFile;
	/**
	 * Null until initRecordDatasFromFile succeeds; every add and remove method dereferences it.
	 */
	private List<UploadFileRecord> _recordData;

	/**
	 * 获取记录文件的保存路径
	 * 
	 * @return
	 */
	public abstract String getRecordSavePath();

	/**
	 * 获取文件实体类
	 * 
	 * @return
	 */
	public abstract Class getFileRecordClass();

	public void init() {
		_recordFile = new File(getRecordSavePath());
		if (!_recordFile.exists()) {
			try {
				_recordFile.createNewFile();
			}
			catch (IOException e) {
				_logger.error("", e);
			}
		}
		// A failed createNewFile is only logged; the load that follows then logs its own failure
		// and the list stays null.
		initRecordDatasFromFile(getFileRecordClass());
	}

	/**
	 * 将实体列表转换为xml格式的字符串，记录多个实体之间用换行分隔开
	 */
	private String toXmlString(List<UploadFileRecord> list, Class cls) {
		StringBuffer toXml = new StringBuffer();
		XStream dom = new XStream(new DomDriver());
		// The alias makes each root element the record class's simple name, the same alias the
		// loader registers.
		dom.alias(cls.getSimpleName(), cls);
		for (UploadFileRecord uploadRecord : list) {
			toXml.append(dom.toXML(uploadRecord)).append("\n");
		}
		return toXml.toString();
	}

	/**
	 * 根据文件名删除对应的上传文件信息记录
	 * 
	 * @param fileName
	 *            与要删除的记录匹配的文件名
	 */
	public synchronized boolean removeRecordDataByFileName(String fileName) {
		Iterator<UploadFileRecord> iterator = _recordData.iterator();
		while (iterator.hasNext()) {
			UploadFileRecord r = iterator.next();
			// Only the first matching record is removed before the whole list is rewritten; if
			// none matches, the file is untouched and true is returned.
			if (r.getFileName().equals(fileName)) {
				iterator.remove();
				return writeRecordData(_recordData, true);
			}
		}
		return true;
	}

	/**
	 * 根据文件名删除对应的上传文件信息记录
	 * 
	 * @param fileNames
	 *            与要删除的记录匹配的文件名
	 */
	public synchronized boolean removeRecordDataByFileName(List<String> fileNames) {
		Iterator<UploadFileRecord> iterator = _recordData.iterator();
		while (iterator.hasNext()) {
			UploadFileRecord r = iterator.next();
			if (fileNames.contains(r.getFileName())) {
				iterator.remove();
			}
		}
		// The file is rewritten even when nothing matched.
		return writeRecordData(_recordData, true);
	}

	/**
	 * 批量删除上传文件信息记录
	 */
	public synchronized boolean removeRecordsData(List<UploadFileRecord> list) {
		_recordData.removeAll(list);
		return writeRecordData(_recordData, true);
	}

	/**
	 * 向现有记录中添加上传文件的信息记录
	 * 
	 * @param records
	 *            要添加的记录
	 */
	public synchronized boolean addRecordsData(List<UploadFileRecord> records) {
		boolean cover = false;
		for (UploadFileRecord f : records) {
			// Matching uses the record's equals. Example: with A and B held, adding B2 equal to B
			// and a new C gives A, B2, C, and because B was replaced the whole file is rewritten;
			// adding only C would just append C.
			if (_recordData.contains(f)) {
				cover = true;
				_recordData.remove(f);
			}
			_recordData.add(f);
		}
		if (cover) {
			return writeRecordData(_recordData, true);
		} else {
			return writeRecordData(records, false);
		}
	}

	/**
	 * 将持久化记录从文件中获取到内存中，以便之后的添加、删除等操作
	 */
	@SuppressWarnings("unchecked")
	public void initRecordDatasFromFile(Class cls) {
		BufferedInputStream reader = null;
		try {
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			reader = new BufferedInputStream(new FileInputStream(_recordFile));
			int num = -1;
			// read returns -1 at end of file, which ends the loop.
			while ((num = reader.read(b)) > 0) {
				sb.write(b, 0, num);
			}
			// Bytes become text with the platform default charset, the same one getBytes uses when
			// writing.
			String xmlInfo = "<list>" + sb.toString() + "</list>";

			XStream dom = new XStream(new DomDriver());
			dom.alias("list", List.class);
			dom.alias(cls.getSimpleName(), cls);
			// XStream's type permissions let the record class be created from the file.
			dom.allowTypes(new Class[] { cls });
			this._recordData = (List<UploadFileRecord>) dom.fromXML(xmlInfo);
		}
		catch (Exception e) {
			_logger.error("", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					_logger.error("", e);
				}
			}
		}
	}

	/**
	 * 将最新的上传文件记录写入到文件中
	 */
	public synchronized boolean writeRecordData(List<UploadFileRecord> records, boolean rewriteAll) {
		if (_recordFile != null && records != null) {
			FileOutputStream output = null;
			try {
				// Append mode is the inverse of rewriteAll: false appends the given records, true
				// replaces the file content with them.
				output = new FileOutputStream(_recordFile, !rewriteAll);
				output.write(toXmlString(records, getFileRecordClass()).getBytes());
				output.flush();
			}
			catch (Exception e) {
				e.printStackTrace();
				// On failure the in-memory list keeps whatever change the caller already made.
				return false;
			} finally {
				if (output != null) {
					try {
						output.close();
					}
					catch (IOException e) {
						_logger.error("", e);
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}
}
