// Stand-in for the stateless4j Transition, written for this project.
package org.customsoft.stateless4j.transitions;

/** A transition from one state to another, as seen by entry and exit actions. */
public class Transition<S, T>
{
	private final S source;
	private final S destination;
	private final T trigger;

	public Transition(S source, S destination, T trigger)
	{
		this.source = source;
		this.destination = destination;
		this.trigger = trigger;
	}

	public S getSource()
	{
		return source;
	}

	public S getDestination()
	{
		return destination;
	}

	public T getTrigger()
	{
		return trigger;
	}
}
