package com.allarel.remote.controller.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ControllerPanel extends JPanel {
    private BufferedImage _captureImage;
    /**
     * -1 makes the first image always count as a size change.
     */
    private int _captureWidth = -1;
    private int _captureHeight = -1;
    private String _infoText = "Waiting for data ...";

    public ControllerPanel() {
        super();
        setOpaque(true);
    }

    public void setInfoText(String text) {
        _infoText = text;
        // Clearing the image makes the next paint show the text instead.
        _captureImage = null;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (_captureImage != null) {
            g.drawImage(_captureImage, 0, 0, this);
        } else {
            g.drawString(_infoText, 30, 30);
        }
    }

    /**
     * Can be called from any thread. The fields, the size and the repaint are all updated on the
     * Swing event thread.
     */
    public void onCaptureUpdated(BufferedImage captureImage) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int captureWidth = captureImage.getWidth();
                int captureHeight = captureImage.getHeight();

                // The size is reset only when the dimensions change, so the scroll pane updates
                // its extent. A frame of the same size leaves the layout alone.
                if (_captureWidth != captureWidth || _captureHeight != captureHeight) {
                    _captureImage = null;
                    _captureWidth = captureWidth;
                    _captureHeight = captureHeight;
                    Dimension size = new Dimension(captureWidth, captureHeight);
                    setSize(size);
                    setPreferredSize(size);
                }

                _captureImage = captureImage;
                repaint();
            }
        });
    }
}
