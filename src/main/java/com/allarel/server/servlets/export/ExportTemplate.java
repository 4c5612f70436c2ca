/*
 * Base servlet that streams a JasperReports export of request-specific data as a download.
 * Subclasses supply the template path, data source, title and file name. doPost, which GET also
 * uses, checks the template and data, drops the session entry named by the exportDataID parameter,
 * fills fixed report parameters and writes the result in the format given by the exportType
 * parameter. Failures are logged, and an export error becomes a 500 response only if nothing has
 * been sent yet.
 */
package com.allarel.server.servlets.export;

import com.common.server.ServerBundle;
import com.allarel.server.ServiceConstant;
import com.allarel.server.export.Exporter;
import com.allarel.web.common.CommunicateParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public abstract class ExportTemplate extends HttpServlet implements
    CommunicateParameters.ExportParameters, ServiceConstant {
  static Log _logger = LogFactory.getLog(ExportTemplate.class);

  /**
   * Matches pdf and csv in any letter case; any other or missing type gives null, which is passed
   * to Exporter as it is.
   */
  private JRExporter getExporterByExportType(String type) {
    if ("pdf".equalsIgnoreCase(type))
      return new JRPdfExporter();
    else if ("csv".equalsIgnoreCase(type))
      return new JRCsvExporter();
    else
      return null;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) {
    doPost(request, response);
  }

  /**
   * Reads the CUSTOMER_ID session attribute; an absent attribute throws NullPointerException on
   * unboxing, and a non-Long one throws ClassCastException.
   */
  public long getCustomID(HttpServletRequest request) {
    return ((Long)request.getSession().getAttribute("CUSTOMER_ID")).longValue();
  }

  protected String getExportID(HttpServletRequest request) {
    return request.getParameter("exportDataID");
  }

  public abstract String getExportTitle(HttpServletRequest request);

  public abstract JRDataSource getDataSource(HttpServletRequest request);

  /**
   * Fixed values the template may reference; only REPORT_TITLE depends on the request, and
   * CREATE_TIME is the moment of this call.
   */
  private HashMap<String, Object> getParameters(HttpServletRequest request) {
    HashMap<String, Object> parameters = new HashMap<String, Object>();
    parameters.put("TABLE_HEADER", "Report");
    parameters.put("CREATE_TIME", new Date());
    parameters.put("DESCRIPTION", "");
    parameters.put("COPY_RIGHT", "");
    parameters.put("REPORT_TITLE", getExportTitle(request));
    return parameters;
  }

  /**
   * Writes the message as the response body; if writing fails, the error is only logged.
   */
  private void printErrorInfo(HttpServletResponse response, String errorMsg) {
    try {
      response.getWriter().println(errorMsg);
    }
    catch (IOException ioe) {
      _logger.error("error", ioe);
    }
  }

  public abstract String getDownloadFileName(HttpServletRequest request);

  public abstract String getJasperFilePath(HttpServletRequest request);

  public void doPost(HttpServletRequest request, HttpServletResponse response) {
    String exportType = request.getParameter("exportType");
    String jasperFile = null;

    jasperFile = getJasperFilePath(request);
    // The template is checked before the data source, so a missing template skips building the
    // data.
    if (jasperFile == null) {
      printErrorInfo(response, "Can't find template file.");
      return;
    }
    JRDataSource dataSource = getDataSource(request);
    if (dataSource == null) {
      // The charset is set before the localized text is written, because it has no effect once
      // getWriter has been called.
      response.setCharacterEncoding("utf-8");
      printErrorInfo(response, ServerBundle.getMessage(request, "No_Data"));
      return;
    }

    // Removed before exporting, so the session entry is gone even if the export later fails.
    request.getSession().removeAttribute(getExportID(request));

    Exporter exporter = new Exporter(jasperFile,
          getExporterByExportType(exportType));
    exporter.setDataSource(dataSource);
    exporter.setParameters(getParameters(request));
    OutputStream out = null;
    try {
      // Headers are set before the stream is obtained, since changes made after the response
      // commits are ignored.
      response.setContentType("application/octet-stream");
      response.setHeader("Content-Disposition", "inline; filename="
            + getDownloadFileName(request));
      out = response.getOutputStream();
      exporter.export(out);
      out.flush();
      out.close();
    }
    catch (JRException e) {
      _logger.error("error", e);
      try {
        // reset and sendError only work before any bytes are committed; a partly written file is
        // left as it is.
        if (!response.isCommitted()) {
          response.reset();
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Export Error");
        }
      }
      catch (IOException e1) {
        _logger.error("error", e1);
      }
    }
    catch (IOException e) {
      // Stream failures, such as a closed client connection, are only logged.
      _logger.error("error", e);
    }

  }

}
