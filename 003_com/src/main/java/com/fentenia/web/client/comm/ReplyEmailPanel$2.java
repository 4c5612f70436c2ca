package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.grid.ColumnData;
import com.extjs.gxt.ui.client.widget.grid.Grid;
import com.extjs.gxt.ui.client.widget.grid.GridCellRenderer;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.data.ModelReplyEmail;

class ReplyEmailPanel$2 implements GridCellRenderer<BeanModel>
{
  final ReplyEmailPanel this$0;

  ReplyEmailPanel$2(ReplyEmailPanel panel)
  {
    this.this$0 = panel; } 
  public Object render(BeanModel model, String property, ColumnData config, int rowIndex, int colIndex, ListStore<BeanModel> store, Grid<BeanModel> grid)
  {
    // marks the default reply e-mail
    return ((ModelReplyEmail)model.getBean()).getReplyEmail().isDefault() ? "<b>" + AppGlobal.getAppConstants().txtDefault() + "</b>" : "&nbsp;";
  }
}
