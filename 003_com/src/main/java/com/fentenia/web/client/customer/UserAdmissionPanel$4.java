/*
 * Receives the white/black list for a UserAdmissionPanel and fills that panel's combo box with it;
 * a failed call goes to the global request-exception handler.
 */
package com.fentenia.web.client.customer;

import com.common.client.ui.SimpleComboStore;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.UserAdmission;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

class UserAdmissionPanel$4
  implements AsyncCallback<ArrayList<UserAdmission.WBData>>
{
  final UserAdmissionPanel panel;

  UserAdmissionPanel$4(UserAdmissionPanel panel)
  {
    this.panel = panel;
  }

  public void onFailure(Throwable caught)
  {
    AppGlobal.handleRequestException(caught);
  }

  public void onSuccess(ArrayList<UserAdmission.WBData> wb)
  {
    if (wb != null)
      for (UserAdmission.WBData data : wb)
      {
        // Each entry shows its value as the label and keeps the whole entry as the data; nothing
        // is cleared first, so the entries are appended to what the store already holds.
        SimpleComboStore store = new SimpleComboStore(data.getValue(), data, "item");
        UserAdmissionPanel.getComboBox(this.panel).getStore().add(store);
      }
    else
      AppGlobal.alert("Failed to get white/black list.");
  }
}
