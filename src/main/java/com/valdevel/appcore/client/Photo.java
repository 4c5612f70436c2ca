/*
 * Wraps a given image in a DecoratorPanel styled from a client bundle, so every photo gets the
 * same framed look. The bundle's CSS is injected once when the class loads, and each instance only
 * assigns the image and decorator class names before making the panel its widget.
 */
package com.valdevel.appcore.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.Image;

public class Photo extends Composite {
	interface PhotoResources extends ClientBundle {
		/**
		 * NotStrict lets photo.css hold selectors that have no matching accessor in
		 * PhotoCssResource.
		 */
		@CssResource.NotStrict
		@Source("photo.css")
		PhotoCssResource css();

		@Source("topLeft.png")
		public ImageResource topLeft();

		/**
		 * The repeat styles mark which pieces may be tiled along one axis: the top and bottom
		 * centre pieces horizontally, the middle row vertically.
		 */
		@Source("topCenter.png")
		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
		public ImageResource topCenter();

		@Source("topRight.png")
		public ImageResource topRight();

		@Source("middleLeft.png")
		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Vertical)
		public ImageResource middleLeft();

		@Source("middleCenter.png")
		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Vertical)
		public ImageResource middleCenter();

		@Source("middleRight.png")
		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Vertical)
		public ImageResource middleRight();

		@Source("bottomLeft.png")
		public ImageResource bottomLeft();

		@Source("bottomCenter.png")
		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
		public ImageResource bottomCenter();

		@Source("bottomRight.png")
		public ImageResource bottomRight();
	}

	interface PhotoCssResource extends CssResource {
		String decorator();

		String image();
	}

	public static final PhotoResources RESOURCE = GWT.create(PhotoResources.class);
	static {
		RESOURCE.css().ensureInjected();
	}

	private Image image;

	public Photo(Image image) {
		this.image = image;
		DecoratorPanel decoratorPanel = new DecoratorPanel();
		image.setStyleName(RESOURCE.css().image());
		decoratorPanel.setStylePrimaryName(RESOURCE.css().decorator());
		decoratorPanel.setWidget(image);
		initWidget(decoratorPanel);
	}

	/**
	 * Returns the same Image passed to the constructor, now carrying the image style name.
	 */
	public Image getImage() {
		return image;
	}
}
