/*
 * Handles the server's reply listing uploaded picture attachments. A failure goes to the shared
 * request-error handler, and a null list alerts that the upload failed. An empty list changes
 * nothing; otherwise the first attachment's name is stored on the panel and shown as the picture.
 */
package com.fentenia.web.client.comm;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Attach;
import com.fentenia.web.client.AppGlobal;

import java.util.ArrayList;

class ProfilePanel$6 implements AsyncCallback<ArrayList<Attach>>
{
  final ProfilePanel this$0;

  ProfilePanel$6(ProfilePanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

  public void onSuccess(ArrayList<Attach> result)
  {
    if (result == null) {
      AppGlobal.alert(AppGlobal.getAppConstants().uploadFileFailed());
      return;
    }

    if (result.size() <= 0) return;

    Attach attach = (Attach)result.get(0);

    ProfilePanel.setUploadedName(this.this$0, attach.getName());
    // The current milliseconds give each URL a distinct query string, so the browser loads the new
    // file rather than a cached image with the same name.
    ProfilePanel.getPictureImage(this.this$0).setUrl("./data/" + attach.getName() + "?time=" + System.currentTimeMillis());

    // Clearing the field leaves the upload listener with nothing to submit until the user picks a
    // new file.
    ProfilePanel.getUploadField(this.this$0).setValue("");
  }
}
