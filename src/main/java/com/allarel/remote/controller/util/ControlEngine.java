package com.allarel.remote.controller.util;

import com.allarel.remote.controller.ui.Controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the input of the controller's window on to the agent. Events are queued as they come and
 * sent together every interval milliseconds, as one text: events separated by ';', each a letter
 * and its numbers separated by ',' (M,x,y move; D,x,y,button and U,x,y,button press and release;
 * W,x,y,rotations wheel; P,keycode and R,keycode key press and release). A move right after a
 * move replaces it, so the agent gets only where the pointer went.
 */
public class ControlEngine implements FrameListener {
	private final GetServerData _network;
	private final Controller _controller;
	private final List<String> _events = new ArrayList<String>();

	public ControlEngine(GetServerData network, Controller controller) {
		_network = network;
		_controller = controller;
	}

	/**
	 * Asks the agent for its screen, then sends the queued events until the window is closed.
	 */
	public void start(final boolean isColor, final int interval) {
		Thread sender = new Thread("ControlEngine") {
			public void run() {
				try {
					_network.start(isColor, interval);
					while (_controller.getControllerFrame().isDisplayable()) {
						Thread.sleep(interval);
						String events = takeEvents();
						if (events != null) {
							_network.sendEvents(events);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					// stopped
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	/**
	 * The events queued since the last call, as the agent reads them, or null when there are none.
	 */
	public synchronized String takeEvents() {
		if (_events.isEmpty()) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		for (String event : _events) {
			buf.append(buf.length() > 0 ? ";" : "").append(event);
		}
		_events.clear();
		return buf.toString();
	}

	private synchronized void add(String event) {
		int last = _events.size() - 1;
		if (event.startsWith("M,") && last >= 0 && _events.get(last).startsWith("M,")) {
			_events.set(last, event);
		} else {
			_events.add(event);
		}
	}

	public void onMouseMove(int x, int y) {
		add("M," + x + "," + y);
	}

	public void onMousePressed(int x, int y, int button) {
		add("D," + x + "," + y + "," + button);
	}

	public void onMouseReleased(int x, int y, int button) {
		add("U," + x + "," + y + "," + button);
	}

	public void onMouseWheeled(int x, int y, int rotations) {
		add("W," + x + "," + y + "," + rotations);
	}

	public void onKeyPressed(int keycode) {
		add("P," + keycode);
	}

	public void onKeyReleased(int keycode) {
		add("R," + keycode);
	}
}
