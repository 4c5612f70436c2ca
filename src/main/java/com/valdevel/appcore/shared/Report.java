/*
 * Collects one batch item's messages in the order they are added. add returns the report itself,
 * so calls chain, as in new Report().add(INFO, "Processed alpha").
 */
package com.valdevel.appcore.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one batch item: the messages it produced, each with its state.
 */
public class Report implements Serializable {
	private static final long serialVersionUID = 1L;

	public static class Message implements Serializable {
		private static final long serialVersionUID = 1L;

		public enum State {
			INFO, ERROR
		}

		private State state;
		private String text;

		/**
		 * A no-argument constructor lets GWT-RPC rebuild a Message when it reads one.
		 */
		protected Message() {
		}

		public Message(State state, String text) {
			this.state = state;
			this.text = text;
		}

		public State getState() {
			return state;
		}

		public String getText() {
			return text;
		}
	}

	private ArrayList<Message> messages = new ArrayList<Message>();

	public Report add(Message.State state, String text) {
		messages.add(new Message(state, text));
		return this;
	}

	/**
	 * Returns the report's own list, so changes to it change the report.
	 */
	public List<Message> getMessages() {
		return messages;
	}
}
