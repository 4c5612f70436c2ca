/*
 * Fills a compiled JasperReports file with the set data source and parameters, then writes the
 * result through the exporter given at construction. The setters must run before export.
 */
package com.allarel.server.export;

import java.io.OutputStream;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

/**
 * Fills a compiled report (.jasper file) with a data source and parameters, and writes it out
 * through a JasperReports exporter (PDF, CSV...).
 */
public class Exporter {
	private String _jasperFile;
	private JRExporter _exporter;
	private JRDataSource _dataSource;
	/**
	 * Empty until setParameters replaces it; the map passed in is kept as the same object.
	 */
	private HashMap<String, Object> _parameters = new HashMap<String, Object>();

	public Exporter(String jasperFile, JRExporter exporter) {
		_jasperFile = jasperFile;
		_exporter = exporter;
	}

	public void setDataSource(JRDataSource dataSource) {
		_dataSource = dataSource;
	}

	public void setParameters(HashMap<String, Object> parameters) {
		_parameters = parameters;
	}

	public void export(OutputStream out) throws JRException {
		// The filled print and the output stream are handed to the exporter as parameters before
		// exportReport writes to out.
		JasperPrint print = JasperFillManager.fillReport(_jasperFile, _parameters, _dataSource);
		_exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		_exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
		_exporter.exportReport();
	}
}
