/*
 * Builds the manager's main area by placing the tab set in the center border region with a margin
 * of 1 on every side. Rendering opens the site configuration dialog when no site is set, and
 * configureSiteCallback moves on to the SMTP dialog.
 */
package com.fentenia.web.client.mgr;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.google.gwt.user.client.Element;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.comm.MainPanelBase;

public class MainPanel extends MainPanelBase {

  public MainPanel() {
    super();

    BorderLayoutData cData = new BorderLayoutData(Style.LayoutRegion.CENTER);
    cData.setMargins(new Margins(1));

    _mainTabs = new MainTabs();
    add(_mainTabs, cData);
  }

  @Override
  public void onRender(Element target, int index) {
    super.onRender(target, index);
    // If either the customer or the current user is not validated, rendering stops here and no
    // configuration dialog opens.
    if (!AppGlobal.getCustomer().validated()
        || !AppGlobal.getCurrentUser().isValidated()) {
      return;
    }

    if (HelpDesk.getInitialData().site == null) {
      showConfigSiteDialog();
    }

  }

  protected void configureSiteCallback() {
    showConfigSMTPDialog();
  }

}
