package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModelReader;
import com.extjs.gxt.ui.client.data.ListLoadResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.ReplyEmail;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelReplyEmail;

import java.util.ArrayList;
import java.util.List;

class ReplyEmailPanel$5 implements AsyncCallback<List<ReplyEmail>>
{
  final ReplyEmailPanel this$0;

  ReplyEmailPanel$5(ReplyEmailPanel panel)
  {
    this.this$0 = panel; } 
  public void onFailure(Throwable caught) { AppGlobal.handleRequestException(caught); }

  public void onSuccess(List<ReplyEmail> result)
  {
    if ((result == null) || (result.size() <= 0)) return;
    List<ModelReplyEmail> models = new ArrayList<ModelReplyEmail>();
    for (ReplyEmail replyEmail : result) {
      ModelReplyEmail model = new ModelReplyEmail();
      model.setReplyEmail(replyEmail);
      models.add(model);
    }
    ListLoadResult loadResult = new BeanModelReader().read(null, models);
    ReplyEmailPanel.accessGrid(this.this$0).getStore().add(loadResult.getData());
  }
}
