/*
 * Sets up the application when the servlet container starts, stops it when the container shuts
 * down, and in between stores uploaded files. At startup it checks for a default customer, starts
 * the ticket and email workers, and seeds global data on first run. It then empties the temporary
 * data directory. Each request is a multipart upload whose kind is read from the "_utp" parameter.
 * Each file part is written to a fixed destination for that kind, and a list of Attach records is
 * left in the session under "attaches".
 */
package com.fentenia.server.servlets;

import com.common.client.data.AppEdition;
import com.common.server.CommonServlet;
import com.common.server.Dao;
import com.common.utils.FilePath;
import com.fentenia.data.Attach;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;
import com.fentenia.server.ServerConfig;
import com.fentenia.server.ServerSettings;
import com.fentenia.server.TicketWorker;
import com.fentenia.server.mail.EmailEngine;
import com.fentenia.util.ImageAdjuster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class MainServlet extends ServletBase {
	
    /**
     * Seeding failures are only logged, so the workers started just above keep running and startup
     * always goes on to clear the temp directory.
     */
    @Override
    public void init() {
    	DaoManager.getInstance().getCustomerDao().checkDefaultCustomer();
    	
		TicketWorker.getInstance().start();
		EmailEngine.getInstance().start();
		
        if (!ServerSettings.getInstance().initialized()){
        	// insert global Notification when server starts first time
			try{
				DaoManager.getInstance().getCustomerDao().initGlobalNotification();
			}catch(NamingException ex){
				_logger.error("", ex);
			}catch(SQLException ex){
				_logger.error("", ex);
			}
	        
	        // Categories and notification rules are seeded for customer id 0, and only when the
	        // edition is STANDARD.
	        if (ServerSettings.getInstance().getEdition() == AppEdition.Edition.STANDARD){
	        	DaoManager.getInstance().getCustomerDao().initCategories(0);
	        	DaoManager.getInstance().getCustomerDao().initNotificationRule(0);
	        }
	        
	        try{
	        	// Set after the seeding steps above have been attempted; a failure to save it is
	        	// logged and not rethrown.
	        	Dao.setProperty("hd_initialized", "true");
	        }catch(Exception ex){
	        	_logger.error("", ex);
	        }
        }
        
        // The whole temporary data directory is removed on every start, not only on first run; an
        // error is logged and init still completes.
        try{
    		// delete all temporary files
    		FileUtils.deleteDirectory(new File(ServerConfig.getInstance().getServerDataTempPath()));
        }catch(Exception ex){
        	_logger.error("", ex);
        }
    }
 
    public MainServlet() {
        super();
    }
 
    @SuppressWarnings("unchecked")
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) {
    	// GET is handled exactly like POST.
    	this.doPost(request, response);
    }
    
    /**
     * Writes no response body; the only result is the "attaches" session attribute. Returns
     * silently when no user can be resolved.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
    	String type = request.getParameter("_utp");
    	
    	User user = null;
		try {
			user = this.getUser(request);
		} catch (UnsupportedEncodingException e1) {
			_logger.error("Encoding not supported", e1);
		}
		
		if (user == null)
			return;
    	
    	long customerId = user.getCustomerID();
    	// In desktop mode the customer id comes from the CUSTOMER_ID session attribute rather than
    	// from the user; getSession(false) is expected to return an existing session here.
    	if(ServerSettings.getInstance().workingWithDesktop())
			customerId = (Long) request.getSession(false).getAttribute("CUSTOMER_ID");
    	
		// Create a factory for disk-based file items
		DiskFileItemFactory factory = new DiskFileItemFactory();
		
		// Create a new file upload handler
		ServletFileUpload upload = new ServletFileUpload(factory);
		// UTF-8 header encoding lets non-ASCII file names in part headers decode correctly.
		upload.setHeaderEncoding("UTF-8");
		try {
			// Parse the request
			List<?> items = upload.parseRequest(request);
			
			// Returning here leaves any earlier "attaches" list in the session untouched.
			if(items == null || items.size() <= 0)
				return;
			
			List<Attach> uploads = new ArrayList<Attach>();
			Iterator<?> i = items.iterator();
			while (i.hasNext()) {
				FileItem fi = (FileItem) i.next();
				
				// Skip normal parameter values.
				if(fi.isFormField())
					continue;
				
				Attach attach = null;
				FileOutputStream out = null;
				String filename = "", item_name = "";
				
				// The stream is opened before the try so the finally block can close it; a
				// continue inside the try still runs that finally.
				InputStream in = fi.getInputStream();
				try {
				item_name = fi.getName();
				
				if(item_name == null || item_name.length() == 0){
					continue;
				}
				
				// Drops any client-supplied directory part, e.g. "C:\pics\me.PNG" becomes "me.PNG"
				// with ext ".PNG"; a name without an extension gets an empty ext.
				item_name = FilenameUtils.getName(item_name);
				String ext = FilenameUtils.getExtension(item_name);
				if(ext != null && ext.length() > 0)
					ext = "." + ext;
				
				// An unrecognised type leaves out and attach null, so the part is neither written
				// nor listed.
				if("logo".equals(type)){
					// The check ignores case, so ".PNG" passes and the stored name keeps it:
					// "logo.PNG".
					if(!isImageExtension(ext))
						continue;
					filename = "logo" + ext;
					out = new FileOutputStream(ServerConfig.getInstance().getCustomWebDataPath(customerId) + "/"  + filename);
				}else if("user_picture".equals(type)){
					if(!isImageExtension(ext))
						continue;
					filename = "thumb" + ext;
					out = new FileOutputStream(ServerConfig.getInstance().getUserWebDataPath(user) + "/"  + filename);
				}else if("upload_license".equals(type)){
					attach = new Attach();
					attach.setID(Dao.nextID());
					filename = "license.txt";
					attach.setName(filename);
					// The upload always lands as license.txt under WEB-INF/conf, whatever its
					// original name.
					out = new FileOutputStream(ServerConfig.getInstance().getWebHome() + "WEB-INF/conf/" + filename);
				}
				
				if (out != null){
					IOUtils.copy(in, out);
				}
				
				// prepare file information
				if("logo".equals(type)){
					attach = new Attach();
					attach.setID(Dao.nextID());
					// The Attach name is a path relative to the customer's base directory, not the
					// absolute path written above.
					attach.setName(FilePath.getBaseDirectory(customerId) + "/" + filename);
				}else if("user_picture".equals(type)){
					attach = new Attach();
					attach.setID(Dao.nextID());
					attach.setName(FilePath.getBaseDirectory(customerId) + "/" + FilePath.getBaseDirectory(user.getId(), 3) + "/" + filename);
					
					// The picture is first converted in place, then the same adjuster writes a
					// 32x32 copy. The extension is re-read without its dot: "me.PNG" gives
					// "thumb_sm.PNG".
					ImageAdjuster adjuster = new ImageAdjuster(ServerConfig.getInstance().getUserWebDataPath(user) + "/"  + filename);
					adjuster.setTargetName(adjuster.getSourceName());
					adjuster.convert();
					
					adjuster.setWidth(32);
					adjuster.setHeight(32);
					
					int i_ext = item_name.lastIndexOf(".") + 1;
					ext = item_name.substring(i_ext);
					adjuster.setTargetName(ServerConfig.getInstance().getUserWebDataPath(user) + "/" + "thumb_sm." + ext);
					adjuster.convert();
				}else if("upload_license".equals(type)){
					CommonServlet.applyLicense();
				}
				
				if(attach != null)
					uploads.add(attach);
				} finally {
					// Nested finally blocks close the input stream even if closing the output
					// stream throws.
					try {
						if (out != null)
							out.close();
					} finally {
						in.close();
					}
				}
				
				// delete the temporary file
				fi.delete();
			}
			
			// A session is created if missing; the new list replaces any previous one and can be
			// empty when every part was skipped.
			HttpSession session = request.getSession(false);
			if(session == null)
				session = CommonServlet.createSession(request);
			session.setAttribute("attaches", uploads);
		} catch (FileUploadException e) {
			_logger.error("FileUploadException", e);
		} catch (IOException e) {
			_logger.error("IO error", e);
		}
    }
    
	/**
	 * Expects the dotted form built in doPost; an empty extension returns false.
	 */
	private static boolean isImageExtension(String ext) {
		String e = ext.toLowerCase(Locale.ENGLISH);
		return ".png".equals(e) || ".jpg".equals(e) || ".jpeg".equals(e) || ".gif".equals(e) || ".bmp".equals(e);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// Stops the two workers started in init.
		TicketWorker.getInstance().stop();
		EmailEngine.getInstance().stop();
	}
}
