// Stand-in for the stateless4j Action2 delegate, written for this project.
package org.customsoft.stateless4j.delegates;

/** An action with two arguments, such as the unhandled trigger action (state, trigger). */
public interface Action2<T1, T2>
{
	void doIt(T1 a, T2 b) throws Exception;
}
