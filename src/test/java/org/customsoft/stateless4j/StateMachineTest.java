package org.customsoft.stateless4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.customsoft.stateless4j.delegates.Action;
import org.customsoft.stateless4j.delegates.Action1;
import org.customsoft.stateless4j.delegates.Action2;
import org.customsoft.stateless4j.delegates.Func;
import org.customsoft.stateless4j.transitions.Transition;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests the project's stand-in state machine (stubs/java/org/customsoft/stateless4j). States:
 * Idle; Group with substates A and B; Outer with substate Inner, which has substate Deep.
 */
public class StateMachineTest
{
	enum S { Idle, Group, A, B, Outer, Inner, Deep }
	enum T { Go, Next, Leave, Again, Choose, Chain, Dive, Up }

	private final List<String> log = new ArrayList<String>();
	private StateMachine<S, T> machine;
	private S choice = S.A;
	private boolean chainOnEntry;

	private Action logger(final String text)
	{
		return new Action()
		{
			@Override
			public void doIt()
			{
				log.add(text);
			}
		};
	}

	@Before
	public void setUp() throws Exception
	{
		machine = new StateMachine<S, T>(S.Idle);
		machine.Configure(S.Idle)
			.Permit(T.Go, S.A)
			.Permit(T.Dive, S.Deep)
			.PermitDynamic(T.Choose, new Func<S>()
			{
				@Override
				public S call()
				{
					return choice;
				}
			})
			.OnEntry(logger("enter Idle"))
			.OnExit(logger("exit Idle"));
		machine.Configure(S.Group)
			.Permit(T.Leave, S.Idle)
			.OnEntry(logger("enter Group"))
			.OnExit(new Action1<Transition<S, T>>()
			{
				@Override
				public void doIt(Transition<S, T> t)
				{
					log.add("exit Group " + t.getSource() + ">" + t.getDestination() + " " + t.getTrigger());
				}
			});
		machine.Configure(S.A)
			.SubstateOf(S.Group)
			.Permit(T.Next, S.B)
			.PermitReentry(T.Again)
			.OnEntry(new Action()
			{
				@Override
				public void doIt() throws Exception
				{
					log.add("enter A in " + machine.getState());
					if (chainOnEntry)
					{
						chainOnEntry = false;
						machine.Fire(T.Next);
					}
				}
			})
			.OnExit(logger("exit A"));
		machine.Configure(S.B)
			.SubstateOf(S.Group)
			.Permit(T.Next, S.A)
			.OnEntry(logger("enter B"))
			.OnExit(logger("exit B"));
		machine.Configure(S.Outer).OnEntry(logger("enter Outer")).OnExit(logger("exit Outer")).Permit(T.Leave, S.Idle);
		machine.Configure(S.Inner).SubstateOf(S.Outer).OnEntry(logger("enter Inner")).OnExit(logger("exit Inner"));
		machine.Configure(S.Deep).SubstateOf(S.Inner).Permit(T.Up, S.Inner).Permit(T.Next, S.A)
			.OnEntry(logger("enter Deep")).OnExit(logger("exit Deep"));
	}

	private void assertLog(String... expected)
	{
		assertEquals(java.util.Arrays.asList(expected), log);
		log.clear();
	}

	@Test
	public void entersAndLeavesSubstatesThroughSuperstates() throws Exception
	{
		machine.Fire(T.Go);
		assertLog("exit Idle", "enter Group", "enter A in A");
		machine.Fire(T.Leave);
		assertLog("exit A", "exit Group A>Idle Leave", "enter Idle");

		machine.Fire(T.Dive);
		assertLog("exit Idle", "enter Outer", "enter Inner", "enter Deep");
		machine.Fire(T.Up);
		assertLog("exit Deep");
		assertEquals(S.Inner, machine.getState());
		machine.Fire(T.Leave);
		assertLog("exit Inner", "exit Outer", "enter Idle");
	}

	@Test
	public void siblingsAndCommonAncestorKeepSuperstate() throws Exception
	{
		machine.Fire(T.Go);
		log.clear();
		machine.Fire(T.Next);
		assertLog("exit A", "enter B");
		machine.Fire(T.Next);
		assertLog("exit B", "enter A in A");

		machine.Fire(T.Leave);
		machine.Fire(T.Dive);
		log.clear();
		machine.Fire(T.Next);
		assertLog("exit Deep", "exit Inner", "exit Outer", "enter Group", "enter A in A");
	}

	@Test
	public void reentryExitsThenEnters() throws Exception
	{
		machine.Fire(T.Go);
		log.clear();
		machine.Fire(T.Again);
		assertLog("exit A", "enter A in A");
		assertEquals(S.A, machine.getState());
	}

	@Test
	public void permitDynamicAsksAtFireTime() throws Exception
	{
		choice = S.B;
		machine.Fire(T.Choose);
		assertEquals(S.B, machine.getState());
		machine.Fire(T.Leave);
		choice = S.Deep;
		machine.Fire(T.Choose);
		assertEquals(S.Deep, machine.getState());
	}

	@Test
	public void unhandledTriggerCallsHandlerAndKeepsState() throws Exception
	{
		final List<String> unhandled = new ArrayList<String>();
		try
		{
			machine.Fire(T.Up);
			throw new AssertionError("expected IllegalStateException");
		}
		catch (IllegalStateException expected)
		{
		}
		machine.OnUnhandledTrigger(new Action2<S, T>()
		{
			@Override
			public void doIt(S state, T trigger)
			{
				unhandled.add(state + " " + trigger);
			}
		});
		machine.Fire(T.Go);
		log.clear();
		machine.Fire(T.Up);
		assertEquals(java.util.Arrays.asList("A Up"), unhandled);
		assertEquals(S.A, machine.getState());
		assertLog();
	}

	@Test
	public void isInStateIncludesSuperstates() throws Exception
	{
		assertTrue(machine.IsInState(S.Idle));
		assertFalse(machine.IsInState(S.Group));
		machine.Fire(T.Dive);
		assertTrue(machine.IsInState(S.Deep));
		assertTrue(machine.IsInState(S.Inner));
		assertTrue(machine.IsInState(S.Outer));
		assertFalse(machine.IsInState(S.Idle));
		assertFalse(machine.IsInState(S.Group));
	}

	@Test
	public void entryActionMayFireAgain() throws Exception
	{
		chainOnEntry = true;
		machine.Fire(T.Go);
		assertLog("exit Idle", "enter Group", "enter A in A", "exit A", "enter B");
		assertEquals(S.B, machine.getState());
	}
}
