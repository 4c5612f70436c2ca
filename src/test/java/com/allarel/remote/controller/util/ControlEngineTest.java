/*
 * Records input events on a ControlEngine built with two null arguments and reads back the text
 * that takeEvents hands on: events joined by semicolons, fields by commas, each starting with a
 * one-letter code.
 */
package com.allarel.remote.controller.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The input events as the controller hands them to the agent.
 */
public class ControlEngineTest {
    @Test
    public void eventsAreSentInOrderWithMovesInARowJoined() {
        ControlEngine engine = new ControlEngine(null, null);
        // With nothing recorded, takeEvents gives null rather than an empty string.
        assertNull(engine.takeEvents());
        engine.onMouseMove(1, 2);
        // Of two consecutive moves only the last survives, so 1,2 is dropped in favour of 30,40.
        engine.onMouseMove(30, 40);
        engine.onMousePressed(30, 40, 1);
        engine.onMouseMove(35, 41);
        engine.onMouseReleased(35, 41, 1);
        engine.onMouseWheeled(35, 41, -2);
        engine.onKeyPressed(65);
        engine.onKeyReleased(65);
        engine.onKeyReleased(-1);
        assertEquals("M,30,40;D,30,40,1;M,35,41;U,35,41,1;W,35,41,-2;P,65;R,65;R,-1", engine.takeEvents());
        // Taking empties the queue, so an immediate second take gives null again.
        assertNull(engine.takeEvents());
        engine.onMouseMove(5, 6);
        assertEquals("M,5,6", engine.takeEvents());
    }
}
