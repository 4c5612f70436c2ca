package com.fentenia.server.product.zendesk;

/**
 * Two values returned together, e.g. a Zendesk ID and the user read for it.
 */
public class Pair<V1, V2> {
	private V1 value1;
	private V2 value2;

	public V1 getValue1() {
		return value1;
	}

	public void setValue1(V1 value1) {
		this.value1 = value1;
	}

	public V2 getValue2() {
		return value2;
	}

	public void setValue2(V2 value2) {
		this.value2 = value2;
	}
}
