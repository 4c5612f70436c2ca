/*
 * Submits the profile panel's picture upload form when the button is clicked. It does nothing if
 * the demo check fails or no file is chosen, and it adds a user-picture marker to the form action
 * before submitting.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;

class ProfilePanel$3 extends SelectionListener<ButtonEvent>
{
  final ProfilePanel this$0;

  ProfilePanel$3(ProfilePanel panel)
  {
    this.this$0 = panel; } 
  public void componentSelected(ButtonEvent ce) {
    if (!ClientState.getInstance().demoCheck()) {
      return;
    }
    if (ProfilePanel.getUploadField(this.this$0).getValue() == null) {
      return;
    }
    // mark the upload as a user picture before submitting
    if (!ProfilePanel.getUploadForm(this.this$0).getAction().contains("?_utp=user_picture")) {
      // The contains check stops repeated clicks from appending the same query parameter again and
      // again.
      ProfilePanel.getUploadForm(this.this$0).setAction(new StringBuilder().append(ProfilePanel.getUploadForm(this.this$0).getAction())
        .append("?").append("_utp").append("=").append("user_picture").toString());
    }
    ProfilePanel.getUploadForm(this.this$0).submit();
  }
}
