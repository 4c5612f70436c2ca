package com.fentenia.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

/**
 * Rewrites an uploaded picture as a clean image file in the format of the target's extension,
 * scaled to the given width and height when they are set (a user photo and its 32x32 thumbnail).
 */
public class ImageAdjuster {
	private final String _sourceName;
	private String _targetName;
	private int _width;
	private int _height;

	public ImageAdjuster(String sourceName) {
		_sourceName = sourceName;
	}

	public String getSourceName() {
		return _sourceName;
	}

	public void setTargetName(String targetName) {
		_targetName = targetName;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public void setHeight(int height) {
		_height = height;
	}

	public void convert() throws IOException {
		BufferedImage source = ImageIO.read(new File(_sourceName));
		if (source == null)
			throw new IOException("Not an image: " + _sourceName);
		int width = _width > 0 ? _width : source.getWidth();
		int height = _height > 0 ? _height : source.getHeight();
		String format = FilenameUtils.getExtension(_targetName).toLowerCase();
		boolean alpha = format.equals("png") || format.equals("gif");
		BufferedImage target = new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		if (!ImageIO.write(target, format, new File(_targetName)))
			ImageIO.write(target, "png", new File(_targetName));
	}
}
