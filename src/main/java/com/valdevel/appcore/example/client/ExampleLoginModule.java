package com.valdevel.appcore.example.client;

import com.valdevel.appcore.client.LoginModule;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SubmitButton;
import com.google.gwt.user.client.ui.TextBox;

/**
 * The example's start page: the menu and a sign-in that reloads the host page with the email given
 * (the host page takes it as the signed-in user; the example has no sign-in service).
 */
public class ExampleLoginModule extends LoginModule {
	@Override
	protected void populateContent() {
		Menu menu = new Menu("&#9776;", "App core example", new String[] { "Help" },
				new String[] { "appcore.html" }, null);
		menu.getLoginForm().setAction(Window.Location.getPath());
		content.add(menu);

		FormPanel signIn = new FormPanel("_self");
		signIn.setAction(Window.Location.getPath());
		signIn.setMethod(FormPanel.METHOD_GET);
		FlowPanel fields = new FlowPanel();
		fields.setStyleName("fs-SignIn");
		fields.add(new Label("Sign in with your email"));
		TextBox email = new TextBox();
		email.setName("email");
		fields.add(email);
		fields.add(new SubmitButton(messages.login()));
		signIn.setWidget(fields);
		content.add(signIn);
	}
}
