// Stand-in for the stateless4j Action delegate, written for this project.
package org.customsoft.stateless4j.delegates;

/** An action with no argument, such as an entry or exit action. */
public interface Action
{
	void doIt() throws Exception;
}
