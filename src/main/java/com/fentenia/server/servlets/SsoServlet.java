/*
 * Logs a user in through a signed request. Parameter c names the customer, parameters holds Base64
 * of key=value pairs joined by &, and hash must equal the SHA-1 hex of the shared secret, username
 * and email joined by "@@". Checks append <error> fragments to one buffer and set a status. The
 * buffer is written and the request ends at each checkpoint, so problems found before one
 * checkpoint are reported together under the status set last. On success the user is found or
 * created, the session is replaced and the browser is redirected.
 */
package com.fentenia.server.servlets;

import com.common.server.CommonServlet;
import com.common.server.Dao;
import com.fentenia.data.Customer;
import com.fentenia.data.SsoSetting;
import com.fentenia.data.User;
import com.fentenia.server.DaoManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Single Sign On servlet
 */
public class SsoServlet extends ServletBase {

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
	    doPost(req, resp);
	}
		
	@SuppressWarnings("deprecation")
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
		        resp.setContentType("text/html");
			StringBuilder errorMessage = new StringBuilder();
			
			String customerUrlTail = req.getParameter("c");
	        String parameters = req.getParameter("parameters");
		    String hash = req.getParameter("hash");

            if (hash == null || hash.trim().length() == 0) {
                _logger.error("SSO error: missing hash value.");
                errorMessage.append("<error>Missing hash value.</error>");
                resp.setStatus(400);
                
            }
            
            if (parameters == null || parameters.trim().length() == 0) {
                _logger.error("SSO error: missing parameters.");
                errorMessage.append("<error>Missing required parameters.</error>");
                resp.setStatus(400);
            }
            
		    if (customerUrlTail == null || customerUrlTail.trim().length() == 0) {
		         _logger.error("SSO error: no customer info.");
		         errorMessage.append("<error>Missing customer info.</error>");
		         resp.setStatus(400);
		    }

            // The lookup runs before the first checkpoint, so an unknown customer is reported in
            // the same response as other missing inputs.
            Customer customer = DaoManager.getInstance().getCustomerDao().getCustomerByURL(customerUrlTail);

            if (customer==null) {
	             _logger.error("SSO error: customer does not exist.");
	             errorMessage.append("<error>Customer does not exist.</error>");
	             resp.setStatus(400);
	        }
		    
		    if(errorMessage.length()>0) {
		    	resp.getWriter().write(errorMessage.toString());
		        return;
		    }
            
		    
		    String decoded = new String(Base64.decodeBase64(parameters.getBytes()));
    	    
			// should not contain & or = character in attribute keys/values
		    if (decoded==null || decoded.trim().length()==0) {
		    	 _logger.error("SSO error: no query params.");
		         errorMessage.append("<error>Missing query parameters.</error>");
		         resp.setStatus(400);
		    }
			// Only pieces with exactly one '=' become pairs: "username=bob&email=b@x" gives two,
			// while "a=b=c" and "key=" (split drops trailing empty strings) are dropped.
			String[] a = decoded.split("&");
			Map<String, String> params = new HashMap<String, String>();
			for (String e : a) {
				String[] split = e.split("=");
				if (split.length==2) {
					params.put(split[0], split[1]);
				}
			}
			
			String name = params.get("username");
			if (name==null || name.trim().length()==0) {
				 _logger.error("SSO error: no username");
		         errorMessage.append("<error>Missing required value.</error>");
		         resp.setStatus(400);
			}
			// A missing email takes part in the hash as an empty string, so the signer must hash
			// secret@@name@@ in that case.
			String emails = params.get("email");
			if (emails==null) {
				emails = "";
			}
			
			SsoSetting ssoSetting =  DaoManager.getInstance().getPrefDao(customer.getId()).getPrefCustomer().getSsoSetting();
			
			if (ssoSetting==null) {
				_logger.error("SSO error: setting not found.");
		        errorMessage.append("<error>No SSO data found.</error>");
		        resp.setStatus(400);
			}
			
			String secret = ssoSetting == null ? null : ssoSetting.getSharedSecret();
		    if (secret==null || secret.trim().length()==0) {
		    	_logger.error("SSO error: shared secret error.");
		        errorMessage.append("<error>Missing required secret.</error>");
		        resp.setStatus(400);
		    }
			// verify request
			// use digest tool to generate hex value
			// sha1 of string secret@@name@@emails
			
			if (!hash.equals(DigestUtils.shaHex(secret+"@@" + name + "@@" + emails))) {
				_logger.error("SSO error: hash not match.");
		        errorMessage.append("<error>Failed to verify request.</error>");
		        resp.setStatus(401);
			}
			if(errorMessage.length()>0) {
		    	resp.getWriter().write(errorMessage.toString());
		        return;
		    }
			
			
			// The IP check runs only when a range is configured, and only after the hash has
			// matched.
			if (ssoSetting.getIpRange()!=null) {
				String remoteIp = req.getRemoteAddr();
				if (!ssoSetting.permitted(remoteIp)) {
					_logger.info("SSO error: remote IP not allowed. Remote IP:"+remoteIp);
					errorMessage.append("<error>IP not allowed.</error>");
		            resp.setStatus(400);
				}
			}
			
			if (errorMessage.length()>0) {
				resp.getWriter().write(errorMessage.toString());
			    return;
			}
			
			// get/create user
			User user = DaoManager.getInstance().getUserDao(customer.getId()).getUser(name);
			// Unknown usernames are created on the spot with role 3, already validated, taking
			// displayName and phone from the decoded pairs, which may be null.
			if (user == null) {
				User newUser = new User();
				newUser.setRole(3);
				newUser.setCustomerID(customer.getId());
				newUser.setValidated(true);
				newUser.setName(name);
				newUser.setEmails(emails);
				newUser.setDisplayName(params.get("displayName"));
				newUser.setPhone(params.get("phone"));
				user = DaoManager.getInstance().getUserDao(
						customer.getId()).addUser(newUser, null);
				if (user==null) {
					_logger.error("SSO error: failed to create user.");
					errorMessage.append("<error>Failed to create user.</error>");
				}
			}
			if(errorMessage.length()>0) {
		    	resp.getWriter().write(errorMessage.toString());
		        return;
		    }
			
			// create new session
			HttpSession session = req.getSession(false);
			if (session != null) {
				// discard any existing session and create a new one.
				session.invalidate();
			}
			session = CommonServlet.createSession(req);
	
			session.setAttribute("CUSTOMER_ID", user.getCustomerID());
			session.setAttribute("USER_CUSTOMER_ID", user.getCustomerID());
			session.setAttribute("USER_NAME", user.getName());
			session.setAttribute("IP_ADDRESS", req.getRemoteAddr());
			
		    String continueUrl = req.getParameter("continue"); //?continue=url
		    
		    // A continue URL is kept only if isSameSiteUrl accepts it; otherwise the default page
		    // below is used.
		    if (continueUrl!=null) {
	                if (!isSameSiteUrl(req, continueUrl)) {
	                	continueUrl = null;
	                }
		    }

		    if (continueUrl==null) {
		    	String serverName = Dao.getProperty("site.server");
		        String serverPort = Dao.getProperty("site.port");
		       // The default page depends on whether both site.server and site.port properties are
		       // set; the customer's URL tail is appended as ?c= when its id is positive.
		       boolean hasServer = (serverName!=null&& serverPort!=null);
		        
			    continueUrl = (hasServer)?"vellelor.html":"helpdesk.html";
			    	
			    if(customer.getId()>0){
			        continueUrl = continueUrl + ("?c="+customer.getUrlTail());
			    }
		    }
		    
			resp.sendRedirect(continueUrl);

		} catch (Exception ex) {
			_logger.error("", ex);
			if (!resp.isCommitted()) {
				resp.sendError(500);
			}
		}
	}

	/**
	 * Relative URLs with no scheme and no authority, like "/tickets?id=5", pass; absolute ones
	 * need http or https and a host equal to the request's server name, ignoring case and port.
	 * "//host/x" has an authority but no scheme and fails, as does any URL that cannot be parsed.
	 */
	private static boolean isSameSiteUrl(HttpServletRequest req, String url) {
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			return false;
		}
		if (uri.getScheme() == null && uri.getRawAuthority() == null) {
			return true;
		}
		String scheme = uri.getScheme();
		return scheme != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& uri.getHost() != null
				&& uri.getHost().equalsIgnoreCase(req.getServerName());
	}

}
