// Stand-in for the stateless4j StateMachine, written for this project from what ContentManager
// calls. A trigger is looked up in the current state, then in its superstates; a transition exits
// up to the common ancestor of source and destination, sets the new state, then enters down to
// the destination, so an entry action may Fire again.
package org.customsoft.stateless4j;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.customsoft.stateless4j.delegates.Action1;
import org.customsoft.stateless4j.delegates.Action2;
import org.customsoft.stateless4j.delegates.Func;
import org.customsoft.stateless4j.transitions.Transition;

public class StateMachine<S, T>
{
	private final Map<S, StateConfiguration<S, T>> configurations = new HashMap<S, StateConfiguration<S, T>>();
	private S state;
	private Action2<S, T> unhandledTrigger;

	public StateMachine(S initial)
	{
		state = initial;
	}

	public StateConfiguration<S, T> Configure(S s)
	{
		StateConfiguration<S, T> configuration = configurations.get(s);
		if (configuration == null)
		{
			configuration = new StateConfiguration<S, T>();
			configurations.put(s, configuration);
		}
		return configuration;
	}

	public S getState()
	{
		return state;
	}

	/** True when the current state is s or a substate of s, transitively. */
	public boolean IsInState(S s)
	{
		return ancestors(state).contains(s);
	}

	public void OnUnhandledTrigger(Action2<S, T> action)
	{
		unhandledTrigger = action;
	}

	public void Fire(T trigger) throws Exception
	{
		S source = state;
		for (S s : ancestors(source))
		{
			StateConfiguration<S, T> configuration = configurations.get(s);
			if (configuration != null && configuration.permitted.containsKey(trigger))
			{
				Func<S> destination = configuration.permitted.get(trigger);
				transition(source, destination == null ? s : destination.call(), trigger, destination == null);
				return;
			}
		}
		if (unhandledTrigger == null)
		{
			throw new IllegalStateException("No transition for " + trigger + " in state " + source);
		}
		unhandledTrigger.doIt(source, trigger);
	}

	private void transition(S source, S destination, T trigger, boolean reentry) throws Exception
	{
		Transition<S, T> transition = new Transition<S, T>(destination, trigger);
		List<S> exits = ancestors(source);
		List<S> entries = ancestors(destination);
		if (reentry || source.equals(destination))
		{
			// The re-entered state itself is exited and entered again.
			exits = exits.subList(0, exits.indexOf(destination) + 1);
			entries = entries.subList(0, 1);
		}
		else
		{
			// States shared by both chains (the common ancestor and above) are left alone.
			int common = 0;
			while (common < exits.size() && !entries.contains(exits.get(common)))
			{
				common++;
			}
			if (common < exits.size())
			{
				entries = entries.subList(0, entries.indexOf(exits.get(common)));
			}
			exits = exits.subList(0, common);
		}
		for (S s : exits)
		{
			run(s, false, transition);
		}
		state = destination;
		entries = new ArrayList<S>(entries);
		Collections.reverse(entries);
		for (S s : entries)
		{
			run(s, true, transition);
		}
	}

	private void run(S s, boolean entry, Transition<S, T> transition) throws Exception
	{
		StateConfiguration<S, T> configuration = configurations.get(s);
		if (configuration != null)
		{
			for (Action1<Transition<S, T>> action : entry ? configuration.entryActions : configuration.exitActions)
			{
				action.doIt(transition);
			}
		}
	}

	/** s, its superstate, that one's superstate, and so on. */
	private List<S> ancestors(S s)
	{
		List<S> chain = new ArrayList<S>();
		while (s != null && !chain.contains(s))
		{
			chain.add(s);
			StateConfiguration<S, T> configuration = configurations.get(s);
			s = configuration == null ? null : configuration.superstate;
		}
		return chain;
	}
}
