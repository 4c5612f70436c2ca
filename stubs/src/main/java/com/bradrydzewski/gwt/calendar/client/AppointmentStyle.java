/*
 * Stand-in for the gwt-cal calendar library (not served by any registry reached here): the colours
 * an appointment is drawn in. Only the values the project names, plus the default.
 */
package com.bradrydzewski.gwt.calendar.client;

public enum AppointmentStyle
{
	DEFAULT, GREY, BLUE, RED, GREEN, LIGHT_GREEN
}
