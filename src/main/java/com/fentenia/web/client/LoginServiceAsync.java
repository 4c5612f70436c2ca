/*
 * Asynchronous twin of LoginService, called by GWT client code. Each method takes the same
 * arguments plus an AsyncCallback typed with the synchronous method's return type, and returns
 * void. Results arrive later in onSuccess, while thrown exceptions and transport failures arrive
 * in onFailure, so callers such as HelpDesk continue their work inside the callbacks.
 */
package com.fentenia.web.client;

import com.common.client.data.AppEdition;
import com.common.client.data.Site;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Customer;
import com.fentenia.data.InitialData;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.User;

import java.util.Map;

public interface LoginServiceAsync {
  void login(User user, AsyncCallback<String> async);

  void checkLogin(String mail, AsyncCallback<User> async);

  void checkLogin(long id, AsyncCallback<User> async);

  void registerUser(User user, AsyncCallback<User> async);

  void sendValidationMail(boolean fromPersonal, AsyncCallback<String> async);

  void registerCustomer(Customer customer, User user, AsyncCallback<User> async);

  void getInitialData(String c, long cid, String d, AsyncCallback<InitialData> async);

  void getAppEdition(AsyncCallback<AppEdition> async);

  void getCustomer(long cid, AsyncCallback<Customer> async);

  /**
   * Parameter names may differ from LoginService (code here, c there); the pairing goes by method
   * name and parameter order and types.
   */
  void getCustomerByURL(String code, AsyncCallback<Customer> async);

  void getCustomerByHost(String hostname, AsyncCallback<Customer> async);

  void getCustomerPref(long customerId, AsyncCallback<PrefGlobal> async);

  void validateRegisterUser(String validationKey, AsyncCallback<String> async);

  void getEditionInfo(AsyncCallback<Map<String, String>> async);

  void getSite(AsyncCallback<Site> async);

  void setSite(Site site, AsyncCallback<String> async);

  void forgotPassword(String email, long cid, AsyncCallback<String> async);

  void resetPassword(String key, long cid, String password, String confirmPassword,
                     AsyncCallback<Customer> async);

  void checkResetPassword(String key, AsyncCallback<String[]> async);

  void getResetPasswordURL(User user, AsyncCallback<String> async);

  void checkWebClientAccess(String key, AsyncCallback<User> async);

  void webClientAccess(User user, String key, String remoteIP, AsyncCallback<String> async);

  void validateUser(User user, AsyncCallback<String> async);

  void validateEmail(String key, String email, String cid, AsyncCallback<String> async);

  void logout(AsyncCallback<String> async);

  /**
   * Primitive results are boxed in the callback type, so boolean becomes Boolean here and in the
   * next three methods.
   */
  void trialEditionExpired(AsyncCallback<Boolean> async);
  void serviceExpired(AsyncCallback<Boolean> async);

  void updateCustomerEdition(long cid, short edition, AsyncCallback<Boolean> async);

  void storageAvailable(long cid, AsyncCallback<Boolean> async);
}
