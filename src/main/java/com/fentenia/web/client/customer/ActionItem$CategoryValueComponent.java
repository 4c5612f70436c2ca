package com.fentenia.web.client.customer;

import com.extjs.gxt.ui.client.data.BeanModel;
import com.extjs.gxt.ui.client.data.BeanModelTag;
import com.extjs.gxt.ui.client.event.SelectionChangedEvent;
import com.extjs.gxt.ui.client.event.SelectionChangedListener;
import com.fentenia.data.Ticket;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategorySet;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.web.client.comm.BeanModelComboBox;
import com.fentenia.web.client.comm.ConditionComboBoxFactory;
import com.fentenia.web.client.comm.SubCategoryComboBox;
import com.fentenia.web.client.data.ModelCategory;

/**
 * Edits SET_CATEGORY as a category plus an optional subcategory. Only the category is required;
 * validate never checks the subcategory.
 */
class CategoryValueComponent extends ActionItem.ValueComponent<TicketCategorySet> {
	
	private BeanModelComboBox<BeanModelTag> _categoryCombo =
			ConditionComboBoxFactory.createConditionValueComboBox(Ticket.Property.CATEGORY);
	
	private SubCategoryComboBox _subCategoryCombo;
	
	public CategoryValueComponent
	() {
		super();
		
		_categoryCombo.setAllowBlank(false);
		_categoryCombo.setWidth(200);
		_categoryCombo.setForceSelection(true);
		_categoryCombo.setEditable(false);
		add(_categoryCombo);
		
		_subCategoryCombo = new SubCategoryComboBox();
		_subCategoryCombo.setEditable(false);
		_subCategoryCombo.setWidth(200);
		_subCategoryCombo.setForceSelection(true);
		add(_subCategoryCombo);
		
		// Keeps the subcategory choices tied to the selected category by passing it on as the
		// primary category.
		_categoryCombo.addSelectionChangedListener(new SelectionChangedListener<BeanModel>() {
			@Override
			public void selectionChanged(SelectionChangedEvent<BeanModel> se) {
				ModelCategory mc = (ModelCategory) _categoryCombo.getBeanValue();
				_subCategoryCombo.setPrimaryCategory((TicketCategory) mc.getTicketCategory());
			}
		});
	}
	
	@Override
	TicketCategorySet getValue() {
		TicketCategorySet set = new TicketCategorySet();
		
		ModelCategory mc = (ModelCategory) _categoryCombo.getBeanValue();
		TicketCategory tc = (TicketCategory) mc.getTicketCategory();
		set.setTicketCategory(tc);
		
		// A blank subcategory stays unset in the returned set.
		mc = (ModelCategory) _subCategoryCombo.getBeanValue();
		if (mc != null) {
			TicketSubCategory tsc = (TicketSubCategory) mc.getTicketCategory();
			set.setTicketSubCategory(tsc);
		}
		
		return set;
	}
	@Override
	void setValue(TicketCategorySet s) {
		// The category is applied before the subcategory. If the set has no subcategory, the
		// subcategory combo keeps whatever it already held.
		TicketCategory tc = s.getTicketCategory();
		ModelCategory mc = new ModelCategory();
		mc.setTicketCategory(tc);
		_categoryCombo.setBeanValue(mc);
		
		TicketSubCategory tsc = s.getTicketSubCategory();
		if (tsc != null) {
			mc = new ModelCategory();
			mc.setTicketCategory(tsc);
			_subCategoryCombo.setBeanValue(mc);
		}
	}
	
	@Override
	boolean validate() {
		return _categoryCombo.validate();
	}
}
