/*
 * Customer-side main panel that puts MainTabs in the centre region with a 1-pixel margin. On
 * render, for a validated customer and user whose initial data has no site, it opens the site
 * setup dialog, and completing site setup leads on to the SMTP dialog.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.google.gwt.user.client.Element;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.comm.MainPanelBase;

public class MainPanel extends MainPanelBase {

  public MainPanel() {
    BorderLayoutData cData = new BorderLayoutData(Style.LayoutRegion.CENTER);
    cData.setMargins(new Margins(1));
    _mainTabs = new MainTabs();
    add(_mainTabs, cData);
  }

  @Override
  public void onRender(Element element, int index) {
    super.onRender(element, index);
    if (!AppGlobal.getCustomer().validated() || !AppGlobal.getCurrentUser().isValidated()) return;
    if (HelpDesk.getInitialData().site == null) {
      // no site configured yet
      showConfigSiteDialog();
    }
  }

  @Override
  protected void configureSiteCallback() {
    showConfigSMTPDialog();
  }
}
