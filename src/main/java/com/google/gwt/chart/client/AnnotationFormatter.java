package com.google.gwt.chart.client;

public interface AnnotationFormatter<E> {
	
		/**
		 * Raw type, so it can be assigned to an AnnotationFormatter of any element type. It calls
		 * toString(), so a null argument throws NullPointerException.
		 */
		AnnotationFormatter DEFAULT_FORMATTER = new AnnotationFormatter() {
			
			public String format(Object object) {
				return object.toString();
			}
		};

		/***
		 * Formats the given object into a String.
		 * 
		 * @param toFormat The object that needs to be formatted
		 * @return The object as a formatted string
		 */
		public String format(E toFormat);
}
