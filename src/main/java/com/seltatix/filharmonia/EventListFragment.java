/*
 * Lists the events held in the application-wide AppCore.EventsList through a
 * ListViewCustomAdapter. The adapter is built in onCreate with the application's four typefaces
 * and attached in onActivityCreated, once the list view exists. A tap records the position in
 * AppCore.pos and may pass the event to the TabNavigation host. setToMostRecent scrolls to the
 * first event dated today or later.
 */
package com.seltatix.filharmonia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.seltatix.filharmonia.adapters.ListViewCustomAdapter;
import com.seltatix.filharmonia.app.AppCore;
import com.seltatix.filharmonia.data.Events;

import java.util.ArrayList;
import java.util.Calendar;

public class EventListFragment extends SherlockListFragment implements AdapterView.OnItemClickListener{

	/**
	 * This is the same list object as appState.EventsList, not a copy.
	 */
	private ArrayList<Events> itemList;
	ListViewCustomAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list_v, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemClickListener(this);
		// The adapter was already built in onCreate, which runs before this method.
		setListAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCore appState = ((AppCore)getActivity().getApplication());
		itemList = appState.EventsList;
		adapter = new ListViewCustomAdapter(getActivity(),itemList);
		adapter.fnorm = appState.fnorm;
		adapter.fital = appState.fital;
		adapter.fbold = appState.fbold;
		adapter.fbita = appState.fbita;
	}

	/**
	 * Returns the index of the first event dated today or later. This is the nearest upcoming
	 * event only if the list is sorted by date. If there is no such event it returns
	 * itemList.size(), and 0 for an empty list.
	 */
	public int getMostRecentEventPosition (ArrayList<Events> itemList) {
		Calendar cal = Calendar.getInstance();
		int day		= cal.get(Calendar.DAY_OF_MONTH);
		int month	= cal.get(Calendar.MONTH);
		int year	= cal.get(Calendar.YEAR);
		int i = 0; 
		for (i = 0; i < itemList.size(); i++) {
			if (isAfter(itemList.get(i), day, month, year)){
				return i;
			}
		}
		return i;
	}

	/**
	 * Compares year, then month, then day; an event on today's date counts as after.
	 * event.getMonth must use the same zero-based numbering as Calendar.MONTH. For example, with
	 * today being day 15, an event in the same month on day 15 gives true and one on day 14 gives
	 * false.
	 */
	private boolean isAfter (Events event, int day, int month, int year) {
		if (event.getYear() == year){
			if (event.getMonth() == month){
				return event.getDay() >= day;
			}
			else 
				return event.getMonth() > month;
		}
		else {
			return event.getYear() > year;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppCore appState = ((AppCore)getActivity().getApplication());
		appState.pos = position;
		// The position is always recorded. The details callback fires only when getFirstRun() is
		// false or asyncend is set.
		if (!appState.getFirstRun() || appState.asyncend)
			((TabNavigation)getActivity()).fragmentCallback(appState.EventsList.get(position));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause(){ 
		super.onPause();
	}

	@Override
	public void onResume() { 
		super.onResume(); 
	}

	public void setToMostRecent() {
		// When there is no upcoming event, the scroll target is itemList.size(), one past the last
		// row.
		getListView().smoothScrollToPosition(getMostRecentEventPosition(itemList));
	}
}
