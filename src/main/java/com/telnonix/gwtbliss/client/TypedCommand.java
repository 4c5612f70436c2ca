/*
 * Declares a generic one-method callback that is run with a single value of type T and returns
 * nothing.
 */
package com.telnonix.gwtbliss.client;

public interface TypedCommand<T>
{
	public void execute(T passedValue);
}
