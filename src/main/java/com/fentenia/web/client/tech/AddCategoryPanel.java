/*
 * Form panel with a name field and a description area that creates or edits a ticket category or
 * sub-category, depending on an action code and an existing record passed to the constructor. The
 * constructor picks the name label from the action and, for the two edit actions, fills the fields
 * from the record. doAdd checks the name, builds a TicketCategory or TicketSubCategory, copies the
 * needed ID from the stored record and sends it through the ticket service asynchronously. A
 * successful call with a non-null result ends in addCategoryCallback; a null result shows the
 * addFailed alert and a failure goes to the shared request-exception handler.
 */
package com.fentenia.web.client.tech;

import com.extjs.gxt.ui.client.widget.form.FormPanel;
import com.extjs.gxt.ui.client.widget.form.TextArea;
import com.extjs.gxt.ui.client.widget.form.TextField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.TicketCategory;
import com.fentenia.data.TicketCategoryBase;
import com.fentenia.data.TicketSubCategory;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;

public class AddCategoryPanel extends FormPanel {
    private TextField<String> _categoryField;
    private TextArea _descriptionArea;

    /**
     * Record the panel works on: for the edit actions it is the category or sub-category itself
     * and supplies the ID to update; for ACT_ADD_SUB_CATEGORY it is the parent whose ID becomes
     * the new sub-category's category ID.
     */
    private TicketCategoryBase _category;

    public final static int ACT_ADD_CATEGORY = 0;
    public final static int ACT_ADD_SUB_CATEGORY = 1;
    public final static int ACT_EDIT_CATEGORY = 2;
    public final static int ACT_EDIT_SUB_CATEOGYR = 3;

    /**
     * Holds one of the ACT_ constants; the -1 from the no-argument constructor matches no case in
     * initData or doAdd.
     */
    private int _act = -1;

    public AddCategoryPanel() {
        this(null, -1);
    }

    public AddCategoryPanel(TicketCategoryBase category, int act) {
        setHeaderVisible(false);
        setBodyBorder(false);

        setFieldWidth(200);

        _category = category;
        _act = act;

        setStyleName("category-panel");

        _categoryField = new TextField<String>();
        _descriptionArea = new TextArea();
        _descriptionArea.setHeight(80);

        // Any act other than ACT_ADD_CATEGORY or ACT_EDIT_CATEGORY, including -1, gets the
        // sub-category label.
        if (act == ACT_ADD_CATEGORY || act == ACT_EDIT_CATEGORY) {
            _categoryField.setFieldLabel(AppGlobal.getAppConstants()
                    .labelCategory());
        } else {
            _categoryField.setFieldLabel(AppGlobal.getAppConstants()
                    .labelSubCategory());
        }
        _descriptionArea.setFieldLabel(AppGlobal.getAppConstants()
                .labelDescription());

        add(_categoryField);
        add(_descriptionArea);

        // Runs after both fields exist because initData writes into them.
        initData();
    }

    private void initData() {
        switch (_act) {
        case ACT_EDIT_CATEGORY:
        case ACT_EDIT_SUB_CATEOGYR:
            // The edit actions read from _category, so they need a non-null record; the add
            // actions leave both fields empty.
            _categoryField.setValue(_category.getCategory());
            _descriptionArea.setValue(_category.getDescription());
            break;
        }
    }

    private boolean checkFields() {
        String category = _categoryField.getValue();

        // Whitespace-only names fail too, e.g. "  " trims to length 0; the description is not
        // checked and may be null.
        if (category == null || category.trim().length() == 0) {
            AppGlobal.alert(AppGlobal.getAppConstants().categoryRequired());
            return false;
        }

        return true;
    }

    private TicketCategory getCategory() {
        TicketCategory category = new TicketCategory();

        if (!checkFields())
            return null;

        category.setCategory(_categoryField.getValue());
        category.setDescription(_descriptionArea.getValue());

        return category;
    }

    private TicketSubCategory getSubCategory() {
        if (!checkFields())
            return null;

        TicketSubCategory category = new TicketSubCategory();

        category.setCategory(_categoryField.getValue());
        category.setDescription(_descriptionArea.getValue());

        return category;
    }

    public void doAdd() {
        switch (_act) {
        case ACT_ADD_CATEGORY:
        case ACT_EDIT_CATEGORY: {
            TicketCategory category = getCategory();
            // Add versus update is decided by whether a record was passed, not by _act, so
            // ACT_ADD_CATEGORY with a record updates it and ACT_EDIT_CATEGORY without one adds. A
            // null category from failed validation reaches addCategory, which returns without a
            // service call.
            if (_category == null) {
                // add
                addCategory(category);
            } else if (category != null) {
                // The edited record's ID tells the service which category to overwrite.
                category.setID(_category.getID());
                // update
                updateCategory(category);
            }
            break;
        }
        case ACT_ADD_SUB_CATEGORY: {
            TicketSubCategory category = getSubCategory();
            if (category != null) {
                // Here _category is the parent category, so its ID links the new sub-category to
                // it.
                category.setCategoryID(_category.getID());
                addSubCategory(category);
            }
            break;
        }
        case ACT_EDIT_SUB_CATEOGYR: {
            TicketSubCategory category = getSubCategory();
            if (category != null) {
                category.setID(_category.getID());
                updateSubCategory(category);
            }
            break;
        }
        }
    }

    private void addCategory(TicketCategory category) {
        // Repeats the name check without an alert, so a null from getCategory exits quietly after
        // checkFields has already alerted.
        if (category == null || category.getCategory() == null
                || category.getCategory().trim().length() == 0)
            return;

        ServiceProvider.getInstance().getTicketService()
                .addCategory(category, new AsyncCallback<TicketCategory>() {
                    public void onFailure(Throwable t) {
                        AppGlobal.handleRequestException(t);
                    }

                    public void onSuccess(TicketCategory result) {
                        // A null result is treated as a failed add and alerted; only a non-null
                        // result reaches the callback hook.
                        if (result == null)
                            AppGlobal.alert(AppGlobal.getAppConstants()
                                    .addFailed());
                        else
                            addCategoryCallback();
                    }

                });
    }

    private void updateCategory(TicketCategory category) {
        if (category == null || category.getCategory() == null
                || category.getCategory().trim().length() == 0)
            return;

        ServiceProvider.getInstance().getTicketService()
                .editCategory(category, new AsyncCallback<TicketCategory>() {
                    public void onFailure(Throwable t) {
                        AppGlobal.handleRequestException(t);
                    }

                    public void onSuccess(TicketCategory result) {
                        // Shows the same addFailed message as adding does.
                        if (result == null)
                            AppGlobal.alert(AppGlobal.getAppConstants()
                                    .addFailed());
                        else
                            addCategoryCallback();
                    }

                });
    }

    private void addSubCategory(TicketSubCategory category) {
        // There is no guard here; doAdd only calls this with a non-null sub-category that passed
        // checkFields.
        ServiceProvider.getInstance().getTicketService()
                .addSubCategory(category, new AsyncCallback<TicketSubCategory>() {
                    public void onFailure(Throwable t) {
                        AppGlobal.handleRequestException(t);
                    }

                    public void onSuccess(TicketSubCategory result) {
                        if (result == null)
                            AppGlobal.alert(AppGlobal.getAppConstants()
                                    .addFailed());
                        else
                            addCategoryCallback();
                    }
                });
    }

    private void updateSubCategory(TicketSubCategory category) {
        ServiceProvider.getInstance().getTicketService()
                .editSubCategory(category, new AsyncCallback<TicketSubCategory>() {
                    public void onFailure(Throwable t) {
                        AppGlobal.handleRequestException(t);
                    }

                    public void onSuccess(TicketSubCategory result) {
                        if (result == null)
                            AppGlobal.alert(AppGlobal.getAppConstants()
                                    .addFailed());
                        else
                            addCategoryCallback();
                    }
                });
    }

    /**
     * Hook run after every successful add or update of a category or sub-category; its body is
     * empty here, so a subclass can override it to react.
     */
    public void addCategoryCallback() {

    }
}
