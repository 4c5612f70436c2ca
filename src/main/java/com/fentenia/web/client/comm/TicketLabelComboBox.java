package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboBox2;
import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.store.ListStore;
import com.fentenia.data.TicketCustomerLabel;
import com.fentenia.data.TicketLabel;
import com.fentenia.data.TicketUserLabel;
import com.fentenia.data.User;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelTicketLabel;

import java.util.ArrayList;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.web.client.AppGlobal;
import java.util.Iterator;

/**
 * The labels of one scope: the customer's global labels, or those of the user set by
 * setTicketUser. LabelService.getLabels is the only call that lists labels; it answers the
 * signed-in user's labels and the global ones, of which those of the scope are offered.
 */
public class TicketLabelComboBox extends SimpleComboBox2<TicketLabel>
{
	private TicketLabel _pendingValue;

	private int _labelRequest;

	public TicketLabelComboBox()
	{
		setDisplayField("name");
		setTicketUser(null);
	}

	public void setTicketUser(final User user)
	{
		final int request = ++_labelRequest;
		getStore().removeAll();
		setValue(null);
		ServiceProvider.getInstance().getLabelService().getLabels(new BaseAsyncCallback<ArrayList<TicketLabel>>()
		{
			public void onSuccess(ArrayList<TicketLabel> result)
			{
				if (request != _labelRequest)
				{
					return;
				}
				ArrayList<ModelTicketLabel> models = new ArrayList<ModelTicketLabel>();
				for (int i = 0; result != null && i < result.size(); i++)
				{
					TicketLabel label = result.get(i);
					boolean inScope = user == null ? label instanceof TicketCustomerLabel
							: label instanceof TicketUserLabel && user.equals(((TicketUserLabel) label).getUser());
					if (inScope)
					{
						ModelTicketLabel model = new ModelTicketLabel();
						model.setTicketLabel(label);
						models.add(model);
					}
				}
				new LabelsCallback(TicketLabelComboBox.this).onSuccess(models);
			}
		});
	}

	public TicketLabel getTicketLabel()
	{
		return getSimpleValue();
	}

	public void setTicketLabel(TicketLabel label)
	{
		_pendingValue = label;
		setSimpleValue(label);
	}

	static ListStore<SimpleComboStore<TicketLabel>> getLabelStore(TicketLabelComboBox box)
	{
		return box.getStore();
	}

	static TicketLabel getPendingValue(TicketLabelComboBox box)
	{
		return box._pendingValue;
	}

	/**
	 * Callback that fills the owning combo's label store from the service result, then applies any
	 * value that was set before the labels arrived.
	 */
	static class LabelsCallback implements AsyncCallback<ArrayList<ModelTicketLabel>> {
	   final TicketLabelComboBox box;

	   LabelsCallback(TicketLabelComboBox box) {
	      this.box = box;
	   }

	   public void onFailure(Throwable caught) {
	      AppGlobal.handleRequestException(caught);
	   }

	   public void onSuccess(ArrayList<ModelTicketLabel> result) {
	      Iterator iterator = result.iterator();

	      while(iterator.hasNext()) {
	         ModelTicketLabel label = (ModelTicketLabel)iterator.next();
	         TicketLabelComboBox.getLabelStore(this.box).add(new SimpleComboStore(label.getName(), label.getTicketLabel(), "name"));
	      }

	      // Applied after the loop so the pending value can match an entry that is now in the store.
	      if(TicketLabelComboBox.getPendingValue(this.box) != null) {
	         this.box.setSimpleValue(TicketLabelComboBox.getPendingValue(this.box));
	      }

	   }
	}
}
