/*
 * Offers a form for raising the staff limit of the current order. It shows the current edition and
 * staff count, then a spinner that ranges from one above the current count up to the maximum agent
 * count of the current customer's edition. The spinner cannot be typed into, so the value read by
 * getAgents always comes from the spinner buttons.
 */
package com.fentenia.web.client.customer;

import com.common.client.data.HostedEdition;
import com.common.client.ui.ClientState;
import com.extjs.gxt.ui.client.widget.Html;
import com.extjs.gxt.ui.client.widget.Text;
import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.SpinnerField;
import com.fentenia.data.AccountOrder;

public class ChangePlanPanel extends FormPanel
{
	private AccountOrder _order;
	private SpinnerField _agentsField; 
	
	public ChangePlanPanel(AccountOrder order){
		_order = order;
		buildContent();
	}

	private void buildContent(){
		setHeaderVisible(false);
		setFieldWidth(100);
		setLabelWidth(300);
		
		
		String text = "You are using " + _order.getEdition() + " (Max number of staff: " + _order.getAgents() + " )";
		
		add(new Html("<div style='color:blue;font-weight:bold;margin-bottom:10px;'>" + text + "</div>"));
		
		_agentsField = new SpinnerField();
		_agentsField.setFieldLabel("Changed plan to have max number of staff");
		_agentsField.setPropertyEditorType(Integer.class);
		_agentsField.setEditable(false);
		
		// For an order with 5 agents, the spinner starts at 6 and cannot go below it, so the plan
		// can only be raised.
		_agentsField.setMinValue(_order.getAgents() + 1);
		// The upper bound comes from the edition of the current customer in the client state, not
		// from the order.
		int maxStaff = HostedEdition.getEdition(ClientState.getInstance().getCurrentCustomer().getEdition()).getMaxAgentCount();
		_agentsField.setMaxValue(maxStaff);
		_agentsField.setValue(_order.getAgents() + 1);
		add(_agentsField);
		
		text = "Note: All your existing subscriptions will be cancelled first and new subscriptions will start from now.";
		Text htmlText = new Text(text);
		htmlText.setStyleAttribute("color", "blue");
		add(htmlText);
		

	}
	
	
	/**
	 * Returns the spinner value as an int.
	 */
	public int getAgents(){
		return _agentsField.getValue().intValue();
	}
}
