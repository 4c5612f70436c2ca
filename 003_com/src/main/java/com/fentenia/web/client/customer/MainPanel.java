/*
 * Puts a MainTabs, with a one-pixel margin, in the center region of the base panel, and starts
 * setup dialogs after rendering. When both the customer and the current user are validated and the
 * initial data has no site, the site dialog opens, and its callback then opens the SMTP dialog.
 */
package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.Style.LayoutRegion;
import com.extjs.gxt.ui.client.util.Margins;
import com.extjs.gxt.ui.client.widget.layout.BorderLayoutData;
import com.google.gwt.user.client.Element;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.HelpDesk;
import com.fentenia.web.client.comm.MainPanelBase;

public class MainPanel extends MainPanelBase
{
    
    public MainPanel()
    {
        BorderLayoutData layoutData;

        layoutData = new BorderLayoutData(LayoutRegion.CENTER);
        layoutData.setMargins(new Margins(1));

        _mainTabs = new MainTabs();
        add(_mainTabs, layoutData);
    }
    
    @Override
    public void onRender(Element target, int index)
    {
        super.onRender(target, index);
        
        // An unvalidated customer or user gets no setup dialogs at all.
        if (!AppGlobal.getCustomer().validated() 
                || !AppGlobal.getCurrentUser().isValidated())
            return;
        if (HelpDesk.getInitialData().site == null)
        {
            showConfigSiteDialog();
        }
    }
    
    /**
     * Runs after the site dialog finishes, which chains the SMTP setup straight after the site
     * setup.
     */
    @Override
    protected void configureSiteCallback()
    {
        showConfigSMTPDialog();
    }
}
