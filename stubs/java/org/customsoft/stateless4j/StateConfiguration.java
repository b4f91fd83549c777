// Stand-in for the stateless4j state configuration, written for this project. Each method
// returns this, so a state is configured in one chain.
package org.customsoft.stateless4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.customsoft.stateless4j.delegates.Action;
import org.customsoft.stateless4j.delegates.Action1;
import org.customsoft.stateless4j.delegates.Func;
import org.customsoft.stateless4j.transitions.Transition;

public class StateConfiguration<S, T>
{
	S superstate;
	/** Destination per trigger; null marks a reentry. */
	final Map<T, Func<S>> permitted = new HashMap<T, Func<S>>();
	final List<Action1<Transition<S, T>>> entryActions = new ArrayList<Action1<Transition<S, T>>>();
	final List<Action1<Transition<S, T>>> exitActions = new ArrayList<Action1<Transition<S, T>>>();

	public StateConfiguration<S, T> Permit(T trigger, final S destination)
	{
		return PermitDynamic(trigger, new Func<S>()
		{
			@Override
			public S call()
			{
				return destination;
			}
		});
	}

	public StateConfiguration<S, T> PermitReentry(T trigger)
	{
		permitted.put(trigger, null);
		return this;
	}

	public StateConfiguration<S, T> PermitDynamic(T trigger, Func<S> destination)
	{
		permitted.put(trigger, destination);
		return this;
	}

	public StateConfiguration<S, T> SubstateOf(S superstate)
	{
		this.superstate = superstate;
		return this;
	}

	public StateConfiguration<S, T> OnEntry(Action action)
	{
		entryActions.add(wrap(action));
		return this;
	}

	public StateConfiguration<S, T> OnExit(Action action)
	{
		exitActions.add(wrap(action));
		return this;
	}

	public StateConfiguration<S, T> OnExit(Action1<Transition<S, T>> action)
	{
		exitActions.add(action);
		return this;
	}

	private Action1<Transition<S, T>> wrap(final Action action)
	{
		return new Action1<Transition<S, T>>()
		{
			@Override
			public void doIt(Transition<S, T> transition) throws Exception
			{
				action.doIt();
			}
		};
	}
}
