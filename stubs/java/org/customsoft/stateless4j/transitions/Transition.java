// Stand-in for the stateless4j Transition, written for this project.
package org.customsoft.stateless4j.transitions;

/** A transition to a state by a trigger, as seen by entry and exit actions. */
public class Transition<S, T>
{
	private final S destination;
	private final T trigger;

	public Transition(S destination, T trigger)
	{
		this.destination = destination;
		this.trigger = trigger;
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
