/*
 * Declares the GWT RPC login and account service: sign-in, registration, validation mails,
 * password reset, web client access, customer and site lookup, and edition, service and storage
 * checks. Client code reaches it through LoginServiceAsync, whose methods must mirror these one
 * for one.
 */
package com.fentenia.web.client;

import com.common.client.data.AppEdition;
import com.common.client.data.Site;
import com.google.gwt.user.client.rpc.RemoteService;
import com.fentenia.data.Customer;
import com.fentenia.data.InitialData;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.User;

import java.util.Map;

public interface LoginService extends RemoteService {
  String login(User user) throws Exception;

  User checkLogin(String mail);

  User checkLogin(long id);

  User registerUser(User user) throws Exception;

  String sendValidationMail(boolean fromPersonal) throws Exception;

  User registerCustomer(Customer customer, User user) throws Exception;

  /**
   * HelpDesk passes the raw c and d URL parameters, and cid as 0 when the URL gives none.
   */
  InitialData getInitialData(String c, long cid, String d);

  AppEdition getAppEdition();

  Customer getCustomer(long cid);

  Customer getCustomerByURL(String c);

  Customer getCustomerByHost(String host);

  PrefGlobal getCustomerPref(long customerId);

  String validateRegisterUser(String validationKey) throws Exception;

  Map<String, String> getEditionInfo();

  Site getSite();

  String setSite(Site site);

  String forgotPassword(String email, long cid) throws Exception;

  /**
   * HelpDesk's reset flow treats a null Customer as a failed reset.
   */
  Customer resetPassword(String key, long cid, String password, String confirmPassword);

  String[] checkResetPassword(String key);

  String getResetPasswordURL(User user);

  /**
   * The web client shows a null User, or one without a name, as an invalid password.
   */
  User checkWebClientAccess(String key) throws Exception;

  String webClientAccess(User user, String key, String remoteIP) throws Exception;

  String validateUser(User user) throws Exception;

  String validateEmail(String key, String email, String cid);

  String logout();

  boolean trialEditionExpired();
  boolean serviceExpired();
  boolean updateCustomerEdition(long cid, short edition) throws Exception;
  boolean storageAvailable(long cid);
}
