package com.allarel.remote.controller.util;

/**
 * Told of the input that the controller's window takes while it controls the remote screen:
 * positions are pixels of the remote image, buttons as MouseEvent numbers them, keys as KeyEvent
 * key codes (a release of -1 when the window lost the focus).
 */
public interface FrameListener {
	void onMouseMove(int x, int y);

	void onMousePressed(int x, int y, int button);

	void onMouseReleased(int x, int y, int button);

	void onMouseWheeled(int x, int y, int rotations);

	void onKeyPressed(int keycode);

	void onKeyReleased(int keycode);
}
