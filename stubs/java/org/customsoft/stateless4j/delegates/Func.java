// Stand-in for the stateless4j Func delegate, written for this project.
package org.customsoft.stateless4j.delegates;

/** A function giving a value, such as the destination of a dynamic transition. */
public interface Func<R>
{
	R call() throws Exception;
}
