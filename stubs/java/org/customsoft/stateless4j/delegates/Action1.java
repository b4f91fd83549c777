// Stand-in for the stateless4j Action1 delegate, written for this project.
package org.customsoft.stateless4j.delegates;

/** An action with one argument, such as an exit action that sees the transition. */
public interface Action1<T>
{
	void doIt(T arg) throws Exception;
}
