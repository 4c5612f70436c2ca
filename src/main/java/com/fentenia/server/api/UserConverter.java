/*
 * Writes a User as an id element and, when the name is set, a name element, and reads such
 * elements back into a new User with only those two fields filled.
 */
package com.fentenia.server.api;

import com.fentenia.data.User;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Writes a user inside a ticket as its ID and name only, not the whole account.
 */
public class UserConverter implements Converter {

	public boolean canConvert(Class type) {
		// Matches the User class exactly, so subclasses are not handled here.
		return User.class.equals(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		User user = (User) source;
		writer.startNode("id");
		writer.setValue(String.valueOf(user.getId()));
		writer.endNode();
		if (user.getName() != null) {
			writer.startNode("name");
			writer.setValue(user.getName());
			writer.endNode();
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		User user = new User();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			// Other child elements are skipped; an id that is not a number throws
			// NumberFormatException.
			if ("id".equals(reader.getNodeName()))
				user.setId(Long.parseLong(reader.getValue()));
			else if ("name".equals(reader.getNodeName()))
				user.setName(reader.getValue());
			reader.moveUp();
		}
		return user;
	}
}
