/*
 * Builds a styled box with the id "box" and one button for each Effects.Effect constant. Each
 * button is labelled with its constant's name and also takes that name as its id. Clicking a
 * button hands its effect to a TypedCommand, which calls Effects.applyEffect on the box. The
 * buttons are added to the root panel first, in enum order, and the box is added after them.
 */
package com.telnonix.gwtbliss.client.effect;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.telnonix.gwtbliss.client.TypedCommand;

/**
 * Example of Effects and TypedCommand (host page effects.html): a button per effect hands it to a
 * TypedCommand, which applies it to the box.
 */
public class EffectsExample implements EntryPoint {

	public void onModuleLoad() {
		final Label box = new Label("Faded by GwtQuery");
		box.getElement().setId("box");
		box.getElement().getStyle().setProperty("background", "#99CCEE");
		box.getElement().getStyle().setProperty("padding", "30px");
		box.getElement().getStyle().setProperty("width", "200px");

		// The command captures the final box, so every button acts on the same label.
		final TypedCommand<Effects.Effect> apply = new TypedCommand<Effects.Effect>() {
			public void execute(Effects.Effect effect) {
				Effects.applyEffect(box, effect);
			}
		};
		// The loop variable is final so that each anonymous handler keeps its own constant.
		for (final Effects.Effect effect : Effects.Effect.values()) {
			Button button = new Button(effect.name(), new ClickHandler() {
				public void onClick(ClickEvent event) {
					apply.execute(effect);
				}
			});
			button.getElement().setId(effect.name());
			RootPanel.get().add(button);
		}
		RootPanel.get().add(box);
	}
}
