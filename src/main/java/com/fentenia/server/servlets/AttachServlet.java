/*
 * Serves stored attachment files to a logged-in user and takes multipart uploads into the session.
 * A GET either zips every attachment of a ticket or comment into one response, or streams a single
 * ticket, comment, draft or temp attachment from under the server data path. A gzip-stored file is
 * sent with a gzip Content-Encoding header. A POST hands each uploaded file to TicketFile as a
 * draft, temp or ticket attachment, then stores the resulting list in the session under "attaches"
 * or "attaches_<index>". Temp uploads that carry an index also get an AttachProgress object in the
 * session under "attach_<index>", and the same object is passed to createTempFile.
 */
package com.fentenia.server.servlets;

import com.common.server.CommonServlet;
import com.common.server.Dao;
import com.common.utils.FilePath;
import com.fentenia.data.Attach;
import com.fentenia.data.AttachProgress;
import com.fentenia.data.DraftAttach;
import com.fentenia.data.TempAttach;
import com.fentenia.data.TicketAttach;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerConfig;
import com.fentenia.server.ServerSettings;
import com.fentenia.server.TicketFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.CharUtils;

public class AttachServlet extends ServletBase {

  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    
    // isIE is true only when the agent contains "MSIE" and not "Opera". It is read only for single
    // ticket and comment downloads, where it picks the form of the filename header.
    String agent = req.getHeader("user-agent");
    boolean isIE = false;
    if (agent != null && agent.contains("MSIE") && !agent.contains("Opera")){
      isIE = true;
    }
    
    // With no user, doGet returns without writing any body itself.
    User u = getUser(req);
    if (u == null) {
      return;
    }

    String attachType = req.getParameter("attachType");

    // Any attachType other than ticket or comment in this branch writes nothing.
    if ("all".equals(req.getParameter("download"))) {

      List<? extends Attach> attaches = null;
      if ("ticket".equals(attachType)) {
        // A missing or non-numeric ticketID makes parseLong throw NumberFormatException, which
        // propagates out of doGet.
        long ticket_id = Long.parseLong(req.getParameter("ticketID"));
        attaches = DaoManager.getInstance().getTicketDao(u.getCustomerID()).getTicketAttaches(ticket_id);
        // The list is copied because zipAttaches takes a List<Attach>, while the DAO result is
        // typed List<? extends Attach>.
        List<Attach> list = new ArrayList<Attach>();
        list.addAll(attaches);

        resp.setContentType("application/octet-stream");
        // For ticket 42 the download is named "42.zip".
        resp.setHeader("Content-Disposition", "attachment; filename=" + FilenameUtils.getName("" + ticket_id + ".zip"));

        OutputStream output = resp.getOutputStream();
        zipAttaches(output, list);
        output.flush();
        output.close();
      } else if ("comment".equals(attachType)) {
        long comment_id = Long.parseLong(req.getParameter("commentID"));
        attaches = DaoManager.getInstance().getTicketDao(u.getCustomerID()).getCommentAttaches(comment_id);

        List<Attach> list = new ArrayList<Attach>();
        list.addAll(attaches);
        resp.setContentType("application/x-zip");
        resp.setHeader("Content-Disposition", "attachment; filename=" + FilenameUtils.getName("" + comment_id + ".zip"));

        OutputStream output = resp.getOutputStream();
        zipAttaches(output, list);
        output.flush();
        output.close();
      }
    } else {
      // A single download needs a numeric attachID, even for draft and temp attachments that are
      // not looked up.
      long attach_id = Long.parseLong(req.getParameter("attachID"));

      Attach attach = null;
      if ("ticket".equals(attachType)) {
        attach = DaoManager.getInstance().getTicketDao(u.getCustomerID()).getTicketAttach(attach_id);
      } else if ("comment".equals(attachType)) {
        attach = DaoManager.getInstance().getTicketDao(u.getCustomerID()).getCommentAttach(attach_id);
      } else if ("draft".equals(attachType)) {
        // Draft and temp attachments come from request parameters, not the DAO. Their name is a
        // URL-decoded path relative to the data path.
        attach = new DraftAttach();
        attach.setID(attach_id);
        attach.setName(URLDecoder.decode(req.getParameter("draft"),"UTF-8"));        
        attach.setDisplayName(req.getParameter("displayName"));
      } else if ("temp".equals(attachType)) {
        attach = new TempAttach();
        attach.setID(attach_id);
        attach.setName(URLDecoder.decode(req.getParameter("temp"),"UTF-8"));        
        attach.setDisplayName(req.getParameter("displayName"));
      }

      // An unknown attachType leaves attach null, so the request ends with no body.
      if (attach == null) {
        return;
      }

      String attachPath = ServerConfig.getInstance().getServerDataPath() + "/" + attach.getName();

      File file = new File(attachPath);
      if (!file.exists()) {
        return;
      }

      // only serve files inside their folder: a draft's in its customer's drafts, a temp upload's in the temp folder
      String folder = "draft".equals(attachType) ? FilePath.getBaseDirectory(u.getCustomerID()) + "/draft" : "temp".equals(attachType) ? "temp" : "";
      // Canonical paths resolve ".." and symbolic links. A name such as "x/../../y" resolves
      // outside the folder and fails the prefix test. Adding the separator stops a sibling folder
      // whose name merely begins with the folder's name from matching. For ticket and comment
      // attachments, folder is empty, so the bound is the data path itself.
      File dataDir = new File(ServerConfig.getInstance().getServerDataPath() + folder).getCanonicalFile();
      if (!file.getCanonicalPath().startsWith(dataDir.getPath() + File.separator)) {
        return;
      }

      resp.setCharacterEncoding("UTF-8");
      String fn = FilenameUtils.getName(attach.getName());
      String ext = FilenameUtils.getExtension(fn);
      // For attachment id 7 these names are "AC_7.gz" and "DR_AC_7.gz".
      String acFileName = "AC_" + attach.getID() + ".gz"; // attach 
      String drFileName = "DR_" + acFileName; // draft
      String displayName = attach.getDisplayName();

      // Only an exact match of those stored names gets gzip Content-Encoding, so the client
      // inflates it; no content type is set in that case. Any other .gz file is sent raw as
      // octet-stream.
      if ("gz".equalsIgnoreCase(ext) && (acFileName.equalsIgnoreCase(fn) || drFileName.equalsIgnoreCase(fn))) {
        resp.addHeader("Content-Encoding", "gzip");
      } else {
        resp.setContentType("application/octet-stream");
      }

      // Temp and draft downloads put displayName into the header unencoded.
      if (("temp".equals(attachType)) || ("draft".equals(attachType))) {
        resp.setHeader("Content-Disposition", "attachment; filename=" + displayName);
      } else {
        String fileName = URLEncoder.encode(displayName, "utf-8");
        if (isIE)
          resp.setHeader("Content-Disposition", "attachment; filename=" + fileName);
        else
          resp.setHeader("Content-Disposition", "attachment; filename=" + new String(displayName.getBytes("UTF-8"), "ISO-8859-1"));
      }
      
      InputStream in = null;

      // The file is copied in 1024-byte chunks. The finally block closes the input even if a write
      // fails; the output is closed only on success.
      try {
        in = new FileInputStream(attachPath);
        byte[] buffer = new byte[1024];
        int len;
        OutputStream out = resp.getOutputStream();
        while ((len = in.read(buffer)) != -1) {
          out.write(buffer, 0, len);
        }

        out.flush();
        out.close();

      } finally {
        if (in != null)
          in.close();
      }
    }
  }

  /**
   * Each attachment becomes one zip entry. Its source path joins the data path and the stored name
   * with no separator between them.
   */
  private void zipAttaches(OutputStream outputStream, List<Attach> attaches) throws IOException {

    ZipOutputStream zipOut = new ZipOutputStream(outputStream);

    List<String> nameList = new ArrayList<String>();
    for (Attach attach : attaches) {
      String fileName = ServerConfig.getInstance().getServerDataPath() + attach.getName();
      String fn = FilenameUtils.getName(attach.getName());
      String ext = FilenameUtils.getExtension(fn);
      String acFileName = "AC_" + attach.getID() + ".gz"; // attach
      String displayName = attach.getDisplayName();
      // Every character that is not printable ASCII becomes "_", so "résumé.pdf" becomes
      // "r_sum_.pdf".
      int len = displayName.length();
      StringBuilder sb = new StringBuilder();
      char c;
      for(int i=0; i<len; i++)
      {
        c = displayName.charAt(i);
        if(CharUtils.isAsciiPrintable(c))
          sb.append(c);
        else
          sb.append("_");
      }
      String entryName = makeUniqueName(nameList, sb.toString());

      // makeUniqueName never returns a name already in the list, so every entry name is recorded
      // here.
      if (!nameList.contains(entryName)) {
        nameList.add(entryName);
      }

      // An "AC_<id>.gz" file is inflated into its entry, so the zip holds the original bytes; any
      // other file is copied as stored.
      if ("gz".equalsIgnoreCase(ext) && acFileName.equalsIgnoreCase(fn)) {

        zipOut.putNextEntry(new ZipEntry(entryName));

        GZIPInputStream gzipIn = new GZIPInputStream(new FileInputStream(fileName));
        try {
          IOUtils.copy(gzipIn, zipOut);
        } finally {
          gzipIn.close();
        }

      } else {
        zipOut.putNextEntry(new ZipEntry(entryName));
        FileInputStream fileInputStream = new FileInputStream(fileName);
        try {
          IOUtils.copy(fileInputStream, zipOut);
        } finally {
          fileInputStream.close();
        }
      }
    }

    // Closing the zip stream writes the zip's central directory and also closes the response
    // stream it wraps.
    zipOut.close();
  }

  /**
   * Appends "_1", "_2" and so on to the base name until the result is not in the list. With
   * "a.txt" taken, the result is "a_1.txt". A name without an extension still gets a trailing dot,
   * so "readme" becomes "readme_1.".
   */
  private String makeUniqueName(List<String> nameList, String orignFile) {
    String newFile = orignFile;
    int i = 0;
    String baseName = FilenameUtils.getBaseName(orignFile);
    String extension = FilenameUtils.getExtension(orignFile);

    while (nameList.contains(newFile)) {
      newFile = baseName + "_" + (++i) + "." + extension;
    }

    return newFile;
  }

  @Override
  public void doPost(HttpServletRequest req, HttpServletResponse rsp) {
    
    // "upload_draft" and "upload_temp" select those kinds of upload; any other value, null
    // included, makes ticket attachments.
    String _utp = req.getParameter("_utp");
    User u = null;
    try {
      u = getUser(req);
    } catch (UnsupportedEncodingException e2) {
      _logger.error("Encoding not supported", e2);
    }

    if (u == null) {
      return;
    }
    
    long cid = u.getCustomerID();
    // In desktop mode this needs an existing session holding a Long under CUSTOMER_ID.
    if(ServerSettings.getInstance().workingWithDesktop()){
      cid = (Long)req.getSession(false).getAttribute("CUSTOMER_ID");
    }
    
    DiskFileItemFactory factory = new DiskFileItemFactory();
    ServletFileUpload fileUpload = new ServletFileUpload(factory);
    fileUpload.setHeaderEncoding("UTF-8");
    try {
      // index, _utp, did and tid are read with getParameter, not from the parsed form fields,
      // which the loop below skips.
      String index = req.getParameter("index");
      List<FileItem> items = fileUpload.parseRequest(req);

      if (items != null && items.size() > 0) {
        // A session is created if absent so the results have somewhere to be stored.
        HttpSession s = req.getSession(false);
        if(s == null)
          s = CommonServlet.createSession(req);

        List<Attach> attaches = new ArrayList<Attach>();

        // tid is shared by every file in the request. The first file fixes it, either from the
        // request or from a new Dao.nextID(), and later files reuse it. newTicket records that a
        // fresh id was allocated.
        boolean newTicket = false;
        long tid = -1;

        for (FileItem item : items) {
          if (item.isFormField())
            continue;

          // The finally block closes the stream and deletes the item's temporary storage for each
          // file, including ones skipped for an empty name, because that continue runs inside the
          // try.
          InputStream is = item.getInputStream();
          try {
          String fullName = item.getName();
          if ((fullName == null) || fullName.length() == 0) {
            continue;
          }
                    
          String name = FilenameUtils.getName(fullName);
          String ext = FilenameUtils.getExtension(name);
          if (ext != null && ext.length() > 0) {
            ext = "." + ext;
          }

          long size = item.getSize();
          Attach attach = null;
          Attach acFile = null;
          
          if ("upload_draft".equals(_utp)) {
            DraftAttach da = new DraftAttach();
            da.setID(Dao.nextID());
            da.setDisplayName(name);

            String did = req.getParameter("did");
            // An unparseable did is logged and treated as absent, so a new ticket id is allocated.
            if((tid==-1) && (did != null)){
              try
              {
              tid = Long.parseLong(did);
              }
              catch (NumberFormatException e) {
                _logger.error("get ticket id from request error", e);
              }
            }
            if(tid==-1){
              newTicket = true;
              tid = Dao.nextID();
            }
            acFile = TicketFile.createDraftFile(cid, da, tid, is);
          } else if ("upload_temp".equals(_utp)) {
            TempAttach da = new TempAttach();
            da.setID(Dao.nextID());
            da.setDisplayName(name);

            if (index != null) {
              AttachProgress ap = new AttachProgress();
              ap.setTotal(size);
              ap.setCompleted(0L);

              // The progress object goes into the session before createTempFile receives it,
              // starting from 0 of the item's size.
              s.setAttribute("attach_" + index, ap);
              acFile = TicketFile.createTempFile(da, is, ap);
            } else {
              acFile = TicketFile.createTempFile(da, is, null);
            }
          } else { // upload attach               
            attach = new TicketAttach();
            attach.setID(Dao.nextID());
            attach.setDisplayName(name);

            String str_tid = req.getParameter("tid");// use to identify newly created ticket
            if((tid==-1) && (str_tid != null)){
              try
              {
                tid = Long.parseLong(str_tid);
              } catch (NumberFormatException e) {
                _logger.error("get ticket id from request error", e);
              }              
            }
            if(tid==-1){
              newTicket = true;
              tid = Dao.nextID();
            }
            ((TicketAttach)attach).setTicketId(tid);
            acFile = TicketFile.createAttachFile(cid, attach, tid, is);
          }

          // A null result from TicketFile is left out of the list.
          if(acFile!=null)
            attaches.add(acFile);

          } finally {
            is.close();
            item.delete();
          }
        }

        // With index "3" the key is "attaches_3". Without an index, when a new ticket id was
        // allocated and at least one file was stored, a bare Attach carrying that id is appended
        // as the last element.
        String key = "attaches";
        if(index!=null)
          key += "_" + index;
        else if(newTicket && tid>0 && attaches.size()>0){
          Attach a = new Attach();
          a.setID(tid);
          attaches.add(a);
        }            
        
        s.setAttribute(key, attaches);
      }

    } catch (FileUploadException e) {
      // Upload and IO errors are only logged; no status or body is written.
      _logger.error("FileUploadException", e);
    } catch (IOException e) {
      _logger.error("IO error", e);
    }

  }
}
