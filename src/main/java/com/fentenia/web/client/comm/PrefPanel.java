/*
 * Base for preference panels: a subclass calls setActionButtons to right-align the buttons from
 * getActionButtons, which by default is one Apply button that runs the subclass's applySettings.
 * applyPersonalSettings and applyGlobalSettings send the personal or customer preferences held by
 * AppGlobal to the preference service, along with a preference type. A null reply alerts the user,
 * while a non-null reply reaches the applyCallback hook.
 */
package com.fentenia.web.client.comm;

import com.extjs.gxt.ui.client.Style;
import com.extjs.gxt.ui.client.event.ButtonEvent;
import com.extjs.gxt.ui.client.event.SelectionListener;
import com.extjs.gxt.ui.client.widget.ContentPanel;
import com.extjs.gxt.ui.client.widget.button.Button;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.PrefGlobal;
import com.fentenia.data.PrefPersonal;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

public abstract class PrefPanel extends ContentPanel
{
	protected static final int labelWidth = 120;
	protected static final int fieldWidth = 250;

	public void setActionButtons()
	{
		setButtonAlign(Style.HorizontalAlignment.RIGHT);

		Button[] buttons = getActionButtons();
		// An override of getActionButtons may return null or an empty array; then no button is
		// added, but the right alignment is still set.
		if(buttons!=null && buttons.length>0)
		{
			for(Button button : buttons)
				addButton(button);
		}
	}

	protected Button[] getActionButtons()
	{
		Button btnApply = new Button(AppGlobal.getAppConstants().apply(), new SelectionListener<ButtonEvent>()
		{
			public void componentSelected(ButtonEvent ce)
			{
				applySettings();
			}});

		return new Button[]{ btnApply };
	}

	public abstract void applySettings();

	/**
	 * Empty hook that runs only after a save returns a non-null result; subclasses override it to
	 * react to a successful save.
	 */
	protected void applyCallback()
	{}

	protected void applyPersonalSettings(int prefType)
	{
		ServiceProvider.getInstance().getPrefService().savePrefPersonal(AppGlobal.getPrefPersonal(), prefType,
				new AsyncCallback<PrefPersonal>()
		{

			public void onFailure(Throwable throwable)
			{
				AppGlobal.handleRequestException(throwable);
			}

			public void onSuccess(PrefPersonal prefPersonal)
			{
				// A null reply counts as a failed save, separate from transport errors, which go
				// to onFailure.
				if(prefPersonal==null)
				{
					AppGlobal.alert(AppGlobal.getAppConstants().applyPreferencesFailed());
				}
				else
				{
					applyCallback();
				}
			}
		});
	}

	protected void applyGlobalSettings(int prefType)
	{
		ServiceProvider.getInstance().getPrefService().savePrefCustomer(AppGlobal.getPrefCustomer(), prefType, new AsyncCallback<PrefGlobal>()
		{

			public void onFailure(Throwable throwable) {
				AppGlobal.handleRequestException(throwable);
			}
			public void onSuccess(PrefGlobal prefGlobal)
			{
				if(prefGlobal==null)
				{
					// handle error
					AppGlobal.alert(AppGlobal.getAppConstants().applyPreferencesFailed());
				}
				else
				{
					applyCallback();
				}
			}
		});
	}
}
