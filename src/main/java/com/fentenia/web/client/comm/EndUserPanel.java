/*
 * Builds the user form for accounts with the end-user role on top of UserPanelBase, adding an
 * organization picker and email fields, and assembles the edited User from them. The constructor
 * chooses fields by whether a user is being created or edited and by whether the current user is
 * an end user, then calls initData. initOrganizations fills the picker asynchronously. getUser
 * reads the base fields, forces the role and collects organizations from the picker's right-hand
 * list.
 */
package com.fentenia.web.client.comm;

import com.common.client.ui.SimpleComboStore;
import com.extjs.gxt.ui.client.store.ListStore;
import com.extjs.gxt.ui.client.widget.form.DualListField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.fentenia.data.Organization;
import com.fentenia.data.User;
import com.fentenia.web.client.AppGlobal;
import com.fentenia.web.client.ServiceProvider;
import com.fentenia.web.client.data.ModelOrganization;

import java.util.ArrayList;
import java.util.List;

// for end user which role is EndUser
public abstract class EndUserPanel extends UserPanelBase {
    /**
     * Stays null when an end user edits an existing account, since the picker is not created then;
     * getUser checks for that case.
     */
    private DualListField _organizationField;

    /**
     * A new user (null) always gets the organization picker and a single email field. An existing
     * user gets an email grid, plus the picker unless the logged-in user is an end user.
     */
    public EndUserPanel(User user) {
        super(user);

        if (user == null) {
            createOrganizationField();
            createEmailField();
        } else {
            if (!AppGlobal.getCurrentUser().isEndUser())
                createOrganizationField(); // for end user, only allow to edit username and email
            createEmailGrid();
        }
        createValidateCheckBox();
        initData();
    }

    private void createOrganizationField() {
        _organizationField = new DualListField();
        _organizationField.setFieldLabel(AppGlobal.getAppConstants().labelOrganization());
        _organizationField.getFromList().setDisplayField("name");
        ListStore<SimpleComboStore<Organization>> fromStore = new ListStore<SimpleComboStore<Organization>>();
        _organizationField.getFromList().setStore(fromStore);
        _organizationField.getToList().setDisplayField("name");
        ListStore<SimpleComboStore<Organization>> toStore = new ListStore<SimpleComboStore<Organization>>();
        _organizationField.getToList().setStore(toStore);
        _organizationField.setHeight(90);
        add(_organizationField, _formData);

        initOrganizations();
    }

    /**
     * Fills the left-hand list with every organization the edited user does not already belong to,
     * marking shared ones with a public suffix, and fills the right-hand list with the user's
     * current organizations. Only the left list is cleared first. Both lists are filled only
     * inside the branch for a non-null, non-empty reply.
     */
    private void initOrganizations() {
        _organizationField.getFromList().getStore().removeAll();
        ServiceProvider.getInstance().getMainService()
                .getOrganizations(new AsyncCallback<ArrayList<ModelOrganization>>() {
                    public void onFailure(Throwable throwable) {
                        AppGlobal.handleRequestException(throwable);
                    }

                    public void onSuccess(ArrayList<ModelOrganization> modelOrganizations) {
                        if (modelOrganizations != null && modelOrganizations.size() > 0) {
                            for (ModelOrganization md : modelOrganizations) {
                                // Membership is tested with contains on the user's organization
                                // list, so it relies on Organization equality to skip entries
                                // already on the right.
                                if (_user != null && _user.getOrganizations() != null
                                        && _user.getOrganizations().contains(md.getOrganization()))
                                    continue;

                                String lbl = md.getOrganization().getName();
                                if (md.getOrganization().shared())
                                    lbl += "(" + AppGlobal.getAppConstants().txtPublic() + ")";

                                _organizationField.getFromList().getStore()
                                        .add(new SimpleComboStore<Organization>(lbl, md.getOrganization(), "name"));
                            }

                            if (_user != null && _user.getOrganizations() != null) {
                                for (Organization organization : _user.getOrganizations()) {
                                    _organizationField.getToList().getStore()
                                            .add(new SimpleComboStore<Organization>(organization.getName(),
                                                    organization, "name"));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The role is first set to 3, then replaced by the role combo's value when the base form has
     * one. Organizations come from the right-hand list of the picker when it exists; without the
     * picker, the edited user's organizations are carried over unchanged.
     */
    @Override
    public User getUser() {
        User user = super.getUser();

        if (user != null)
            user.setRole(3);

        if (_roleComboBox != null)
            user.setRole(_roleComboBox.getSimpleValue());

        if (_organizationField != null) {
            int n = _organizationField.getToList().getStore().getCount();
            List<Organization> organizations = new ArrayList<Organization>();
            // Each right-hand entry is a SimpleComboStore wrapper, so the Organization is
            // unwrapped with getValue; an empty list yields an empty organization list, not null.
            for (int i = 0; i < n; i++) {
                SimpleComboStore<Organization> m = (SimpleComboStore<Organization>) _organizationField.getToList().getStore().getAt(i);
                organizations.add(m.getValue());
            }
            user.setOrganizations(organizations);
        }

        if (_organizationField == null && _user != null) {
            user.setOrganizations(_user.getOrganizations());
        }

        return user;
    }
}
