package com.allarel.remote.controller.ui;

import com.allarel.remote.controller.ControllerMain;
import com.allarel.remote.controller.util.FrameListener;
import com.rds.util.Listeners;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Window that shows the remote screen. Mouse, wheel and key input goes to the FrameListeners
 * whenever _isTakingControl is true.
 */
public class ControllerFrame extends JFrame {
    private Listeners<FrameListener> _listeners = new Listeners<FrameListener>(FrameListener.class);
    private JScrollPane _scrollPane;
    private ControllerPanel _controllerPanel;
    /**
     * Starts true, so input is forwarded from the moment the frame opens.
     */
    private volatile boolean _isTakingControl = true;

    public ControllerFrame() {
        super();
        setTitle("Remote Desktop");
        _controllerPanel = new ControllerPanel();
        // The panel never takes focus, so key events reach the frame's own key listener.
        _controllerPanel.setFocusable(false);
        _scrollPane = new JScrollPane(_controllerPanel);
        setSize(800, 600);

        // Coordinates are relative to the panel. They match remote image pixels because the panel
        // draws the image unscaled at 0,0.
        _controllerPanel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent ev) {
                if (_isTakingControl) {
                    fireOnMousePressed(ev.getX(), ev.getY(), ev.getButton());
                }
            }

            public void mouseReleased(MouseEvent ev) {
                if (_isTakingControl) {
                    fireOnMouseReleased(ev.getX(), ev.getY(), ev.getButton());
                }
            }
        });

        _controllerPanel.addMouseMotionListener(new MouseMotionListener() {
            // A drag is sent as a plain move. The pressed button was already sent by mousePressed.
            public void mouseDragged(MouseEvent ev) {
                if (_isTakingControl) {
                    fireOnMouseMove(ev.getX(), ev.getY());
                }
            }

            public void mouseMoved(MouseEvent ev) {
                if (_isTakingControl) {
                    fireOnMouseMove(ev.getX(), ev.getY());
                }
            }
        });

        _controllerPanel.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent ev) {
                if (_isTakingControl) {
                    fireOnMouseWheeled(ev.getX(), ev.getY(), ev.getWheelRotation());
                }
            }
        });

        // Tab and Shift+Tab arrive as ordinary key events for forwarding and do not move focus
        // locally.
        setFocusTraversalKeysEnabled(false);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                if (_isTakingControl) {
                    fireOnKeyPressed(ev.getKeyCode());
                }
            }

            public void keyReleased(KeyEvent ev) {
                if (_isTakingControl) {
                    fireOnKeyReleased(ev.getKeyCode());
                }
            }
        });

        // A key released after focus leaves never reaches this frame, so a release with code -1 is
        // sent in its place.
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent ev) {
                if (_isTakingControl) {
                    fireOnKeyReleased(-1);
                }
            }
        });

        WindowAdapter windowAdapter = new WindowAdapter() {
            // Closing the window stops the session through ControllerMain's static controller, so
            // one must already be set.
            public void windowClosing(WindowEvent e) {
                ControllerMain.getController().stop();
            }
        };

        addWindowListener(windowAdapter);
        onAccepted();
    }

    public ControllerPanel getControllerPanel() {
        return _controllerPanel;
    }

    public void addListener(FrameListener listener) {
        _listeners.add(listener);
    }

    public boolean onAccepted() {
        add(_scrollPane, BorderLayout.CENTER);
        validate();
        repaint();
        return true;
    }

    public void onCaptureUpdated(BufferedImage captureImage) {
        _controllerPanel.onCaptureUpdated(captureImage);
    }

    /**
     * Each fire method reads the listener array once and returns early if it is null.
     */
    private void fireOnMouseMove(int x, int y) {
        FrameListener[] xlisteners = _listeners.getListeners();
        if (xlisteners == null) {
            return;
        }

        for (int idx = 0; idx < xlisteners.length; idx++) {
            FrameListener xlistener = xlisteners[idx];
            xlistener.onMouseMove(x, y);
        }
    }

    private void fireOnMousePressed(int x, int y, int button) {
        FrameListener[] xlisteners = _listeners.getListeners();
        if (xlisteners == null) {
            return;
        }

        for (int idx = 0; idx < xlisteners.length; idx++) {
            FrameListener xlistener = xlisteners[idx];
            xlistener.onMousePressed(x, y, button);
        }
    }

    private void fireOnMouseReleased(int x, int y, int button) {
        FrameListener[] xlisteners = _listeners.getListeners();
        if (xlisteners == null) {
            return;
        }

        for (int idx = 0; idx < xlisteners.length; idx++) {
            FrameListener xlistener = xlisteners[idx];
            xlistener.onMouseReleased(x, y, button);
        }
    }

    private void fireOnMouseWheeled(int x, int y, int rotations) {
        FrameListener[] xlisteners = _listeners.getListeners();
        if (xlisteners == null) {
            return;
        }

        for (int idx = 0; idx < xlisteners.length; idx++) {
            FrameListener xlistener = xlisteners[idx];
            xlistener.onMouseWheeled(x, y, rotations);
        }
    }

    private void fireOnKeyPressed(int keycode) {
        FrameListener[] xlisteners = _listeners.getListeners();
        if (xlisteners == null) {
            return;
        }

        for (int idx = 0; idx < xlisteners.length; idx++) {
            FrameListener xlistener = xlisteners[idx];
            xlistener.onKeyPressed(keycode);
        }
    }

    private void fireOnKeyReleased(int keycode) {
        FrameListener[] xlisteners = _listeners.getListeners();
        if (xlisteners == null) {
            return;
        }

        for (int idx = 0; idx < xlisteners.length; idx++) {
            FrameListener xlistener = xlisteners[idx];
            xlistener.onKeyReleased(keycode);
        }
    }
}
