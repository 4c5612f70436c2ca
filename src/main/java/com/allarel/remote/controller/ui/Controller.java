package com.allarel.remote.controller.ui;

import com.allarel.remote.controller.util.ControlEngine;
import com.allarel.remote.controller.util.GetServerData;

public class Controller {
	private ControllerFrame _frame;
	private boolean _isRunning=false;
	private ReceiveThread _receiver=null;

	public ControllerFrame getControllerFrame() {
		return _frame;
	}

	/**
	 * The window and the input forwarding are set up before the receiver thread starts. The
	 * running flag is set only after all of these steps succeed.
	 */
	public void start(String url, String sessionID, 
			boolean isColor, int interval) {
		GetServerData network=new GetServerData(url,sessionID);
		_frame=new ControllerFrame();
		_frame.setVisible(true);
		ControlEngine controllEngine=new ControlEngine(network,this);
		_frame.addListener(controllEngine);
		controllEngine.start(isColor,interval);
		_receiver=new ReceiveThread(network,isColor,interval);
		_receiver.start();
		_isRunning=true;
	}

	public void stop() {
		_isRunning=false;

		// When a receiver exists, the session is closed through it. The frame is disposed here
		// only if no receiver was started.
		if (_receiver != null) {
			_receiver.closeSession();
		} else {
			_frame.dispose();
		}
	}

	public boolean isRunning() {
		return _isRunning;
	}
}
