package com.allarel.remote.controller.ui;

import com.allarel.remote.controller.ControllerMain;
import com.allarel.remote.controller.util.GetServerData;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Fetches the agent's screen every interval milliseconds and shows it in the controller's window
 * (the agent sends it in the colours that ControlEngine asked for). closeSession ends the session
 * and closes the window.
 */
public class ReceiveThread extends Thread {
	private final GetServerData _network;
	private final int _interval;
	private volatile boolean _running = true;

	public ReceiveThread(GetServerData network, boolean isColor, int interval) {
		super("ReceiveThread");
		_network = network;
		_interval = interval;
	}

	public void run() {
		ControllerFrame frame = ControllerMain.getController().getControllerFrame();
		while (_running) {
			try {
				BufferedImage image = _network.getImage();
				if (image != null && _running) {
					frame.onCaptureUpdated(image);
				}
			} catch (IOException e) {
				frame.getControllerPanel().setInfoText("No screen: " + e.getMessage());
				frame.getControllerPanel().repaint();
			}
			try {
				Thread.sleep(_interval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void closeSession() {
		_running = false;
		interrupt();
		try {
			_network.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ControllerMain.getController().getControllerFrame().dispose();
	}
}
