package com.fentenia.server;

import org.supercsv.cellprocessor.CellProcessorAdaptor;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.util.CsvContext;

/**
 * Marks a column whose bean property is a primitive (LogEvent's user ID): the value goes through
 * the wrapped processor as its boxed type, which the bean reader and writer match to the
 * primitive getter and setter.
 */
public class PrimitiveWrapper extends CellProcessorAdaptor {

	public PrimitiveWrapper(CellProcessor next) {
		super(next);
	}

	public Object execute(Object value, CsvContext context) {
		return next.execute(value, context);
	}
}
