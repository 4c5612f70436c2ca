/*
 * Builds a popup that shows an HTML hint beside or below an arrow image. The constructor takes the
 * arrow images from a shared image bundle. It places the message panel and the arrows at absolute
 * pixel offsets inside an AbsolutePanel, which is as wide as the given width and 300px high. The
 * width arithmetic reserves room for the arrow graphics, so the width must exceed those margins
 * for the text to get a positive size.
 */
package com.valdevel.appcore.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;

public class HintPopup extends PopupPanel {
	
	public enum Arrow {
		LEFT, RIGHT, BOTH, UP
	}	
	
	public interface Arrows extends ClientBundle {
		@Source("arrow_left.png") ImageResource left();
		@Source("arrow_right.png") ImageResource right();
		@Source("arrow_up.png") ImageResource up();
		@Source("arrow_down.png") ImageResource down();
		@Source("exmark.png") ImageResource mark();
	}
	
	/**
	 * Created once and shared by all popups.
	 */
	private static final Arrows arrows = (Arrows)GWT.create(Arrows.class);
	
	
	public HintPopup(Arrow arrow, String hint, int width) {
		// Neither auto-hides nor is modal, so it stays until hide() is called.
		super(false, false);
		setStyleName("hint-popup");
		setWidth(width + "px");
		AbsolutePanel hintLayout = new AbsolutePanel();
		hintLayout.setSize(width + "px", "300px");

		SimplePanel messagePanel = new SimplePanel();
		HTML html = new HTML(hint, true);
		html.setStyleName("hint-message");
		messagePanel.add(html);
		messagePanel.setStyleName("hint-message-panel");

		if (arrow == Arrow.LEFT) {
			Image arrowImage = new Image(arrows.left());
			// Example with width 300: the message panel is 268px wide starting at x 29, the text
			// 243px, and the arrow sits at the left edge.
			int messageWidth = width - 32;
			html.setSize((messageWidth - 25) + "px", "100%");
			messagePanel.setWidth(messageWidth + "px");

			hintLayout.add(messagePanel, 29, 0);
			hintLayout.add(arrowImage, 0, 1);		
		} else if (arrow == Arrow.RIGHT) {
			Image arrowImage = new Image(arrows.right());
			// Example with width 300: the message is 270px wide from x 0, the text 245px, and the
			// arrow is placed at x 269.
			int messageWidth = width - 30;
			html.setSize((messageWidth - 25) + "px", "100%");
			messagePanel.setWidth(messageWidth + "px");

			hintLayout.add(messagePanel, 0, 0);
			hintLayout.add(arrowImage, width - 31, 0);					
		} else if (arrow == Arrow.BOTH) {
			Image leftImage = new Image(arrows.left());
			Image rightImage = new Image(arrows.right());
			// Arrows on both sides: the message keeps the room taken by each single arrow.
			int messageWidth = width - 32 - 30;
			// Example with width 300: the message is 238px wide and the text 213px.
			html.setSize((messageWidth - 25) + "px", "100%");
			messagePanel.setWidth(messageWidth + "px");

			hintLayout.add(messagePanel, 29, 0);
			hintLayout.add(leftImage, 0, 1);
			hintLayout.add(rightImage, width - 31, 0);
		}  else if (arrow == Arrow.UP) {
			Image arrowImage = new Image(arrows.up());
			// The arrow sits on top at (0, 1) and the message starts 30px lower, spanning almost
			// the full width.
			html.setSize((width - 25) + "px", "100%");
			messagePanel.setWidth((width - 5)+ "px");
			hintLayout.add(messagePanel, 1, 30);
			hintLayout.add(arrowImage, 0, 1);		
		}
		setWidget(hintLayout);
	}	
}
