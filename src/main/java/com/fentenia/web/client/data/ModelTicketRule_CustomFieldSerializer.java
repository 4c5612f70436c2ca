package com.fentenia.web.client.data;

import com.fentenia.data.RuleBase;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;

/**
 * GWT-RPC sends a ModelTicketRule (and a ModelSLAView) as its rule. A class serialized by hand is
 * always serializable to GWT's compiler, so it stays in the serialization policy of MainService2,
 * which reaches the rule classes through this class alone; judged by its fields, it dropped out
 * in builds where the compiler met the rule classes in another order.
 */
public final class ModelTicketRule_CustomFieldSerializer {

	public static void serialize(SerializationStreamWriter writer, ModelTicketRule model) throws SerializationException {
		writer.writeObject(model.getTicketRule());
	}

	public static void deserialize(SerializationStreamReader reader, ModelTicketRule model) throws SerializationException {
		model.setTicketRule((RuleBase) reader.readObject());
	}
}
