/*
 * Shows the details of one concert event in a fragment. The event is handed in through the
 * constructor or setEventToDisplay. Once the host activity exists, setcontent looks up the views,
 * picks an accent colour from the event's type text and colours the name lists with spans. It then
 * builds combined composer and musician lines, which it writes back to the event as komp and muz,
 * and fills or hides each view depending on whether its data is empty. The event must be set
 * before onActivityCreated runs, because setcontent dereferences ev without a check.
 */
package com.seltatix.filharmonia;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.filharmonia.utils.CustomTypefaceSpan;

import java.util.ArrayList;

public class DetailsFrag extends SherlockFragment{
	
	TextView tytul = null;
	TextView data = null;
	TextView podtytul = null;
	TextView okazja = null;
	TextView patron = null;
	TextView zespol = null;
	TextView muzyk = null;
	TextView kompozytor = null;
	TextView cytattytul = null;
	TextView cytattekst = null;
	TextView opis = null;
	TextView abon1 = null;
	TextView abon2 = null;
	/**
	 * Accent colour chosen in setcontent from the event type; it is reused for the separator and
	 * patron backgrounds, several headings and the name spans.
	 */
	int setcolor = 0 ;
	TextView separtor = null;
	RelativeLayout patronwyr = null;
	LinearLayout abonamenty = null;
	Events ev= null;
	/**
	 * These lists hold fresh SpannableString copies of the event's name lists, so the colour and
	 * typeface spans go onto the copies and not onto the event's own objects.
	 */
	ArrayList<SpannableString> composerFirstNames;
	ArrayList<SpannableString> composerLastNames;
	ArrayList<SpannableString> musicianFirstNames;
	ArrayList<SpannableString> musicianLastNames;
	public DetailsFrag (){

	}

	/**
	 * When the system recreates the fragment it uses the no-argument constructor, so ev then has
	 * to be supplied through setEventToDisplay before onActivityCreated.
	 */
	public DetailsFrag (Events eve) {
		setEventToDisplay(eve);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.details, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setcontent runs here and not in onCreateView because it finds views through
		// getActivity().findViewById, which needs the inflated layout to be attached to the
		// activity.
		setcontent();
	}

	private void setcontent(){
		tytul = (TextView) getActivity().findViewById(R.id.Tytul);
		data = (TextView) getActivity().findViewById(R.id.data);
		podtytul = (TextView) getActivity().findViewById(R.id.podtytul);
		okazja = (TextView) getActivity().findViewById(R.id.okazja);
		patron = (TextView) getActivity().findViewById(R.id.patron);
		zespol = (TextView) getActivity().findViewById(R.id.zespol);
		muzyk = (TextView) getActivity().findViewById(R.id.muzyk);
		kompozytor = (TextView) getActivity().findViewById(R.id.kompozytor);
		cytattytul = (TextView) getActivity().findViewById(R.id.cytattytul);
		cytattekst = (TextView) getActivity().findViewById(R.id.cytattekst);
		opis = (TextView) getActivity().findViewById(R.id.opis);
		separtor = (TextView) getActivity().findViewById(R.id.separator);
		abon1 = (TextView) getActivity().findViewById(R.id.ab1);
		abon2 = (TextView) getActivity().findViewById(R.id.ab2);
		patronwyr = (RelativeLayout) getActivity().findViewById(R.id.patronwyr);
		abonamenty = (LinearLayout) getActivity().findViewById(R.id.abonamenty);

		// Every text view first gets the default colour. Several of them are coloured again with
		// setcolor further down, so the later calls win and the order matters.
		tytul.setTextColor(Events.textdeff);
		data.setTextColor(Events.textdeff);
		podtytul.setTextColor(Events.textdeff);
		okazja.setTextColor(Events.textdeff);
		patron.setTextColor(Events.textdeff);
		zespol.setTextColor(Events.textdeff);
		muzyk.setTextColor(Events.textdeff);
		kompozytor.setTextColor(Events.textdeff);
		cytattytul.setTextColor(Events.textdeff);
		cytattekst.setTextColor(Events.textdeff);
		opis.setTextColor(Events.textdeff);
		separtor.setTextColor(Events.textdeff);
		// The two subscription labels use textbcg instead of the default text colour.
		abon1.setTextColor(Events.textbcg);
		abon2.setTextColor(Events.textbcg);

		// The type text is compared case-insensitively. Both children's concert-hall variants map
		// to t5, and any unmatched type falls back to t4, the same colour as chamber-hall
		// children's concerts.
		if (ev.typ.toString().equalsIgnoreCase("Koncerty symfoniczne i oratoryjne")) {
			setcolor = Events.t0;
		}
		else if (ev.typ.toString().equalsIgnoreCase("Koncerty dla dzieci w sali kameralnej")) {
			setcolor = Events.t4;
		}
		else if (ev.typ.toString().equalsIgnoreCase("Koncerty dla dzieci w sali koncertowej") || ev.typ.toString().equalsIgnoreCase("Koncerty dla dzieci")) {
			setcolor = Events.t5;
		}
		else if (ev.typ.toString().equalsIgnoreCase("Czwartkowe Spotkania Muzyczne")) {
			setcolor = Events.t3;
		}
		else if (ev.typ.toString().equalsIgnoreCase("Koncerty kameralne")) {
			setcolor = Events.t2;
		}
		else if (ev.typ.toString().equalsIgnoreCase("Muzyka dawna")) {
			setcolor = Events.t1;
		}
		else {
			setcolor = Events.t4;
		}

		separtor.setBackgroundColor(setcolor);
		patronwyr.setBackgroundColor(setcolor);
		data.setTextColor(setcolor);
		tytul.setTextColor(setcolor);
		podtytul.setTextColor(setcolor);
		okazja.setTextColor(setcolor);
		zespol.setTextColor(setcolor);
		cytattekst.setTextColor(setcolor);
		cytattytul.setTextColor(setcolor);

		composerFirstNames = new ArrayList<SpannableString>();
		composerLastNames = new ArrayList<SpannableString>();
		musicianFirstNames = new ArrayList<SpannableString>();
		musicianLastNames = new ArrayList<SpannableString>();

		for (SpannableString s : ev.dOimiona)
			composerFirstNames.add(new SpannableString(s));
		for (SpannableString s : ev.kompozytorzy)
			composerLastNames.add(new SpannableString(s));
		for (SpannableString s : ev.imiona)
			musicianFirstNames.add(new SpannableString(s));
		for (SpannableString s : ev.nazwiska)
			musicianLastNames.add(new SpannableString(s));

		// Last names always get the accent colour plus a bold span using Events.fbold. A first
		// name is coloured only when its text is non-empty, and only then is
		// composerFirstNames.get(i) called.
		for (int i = 0; i < composerLastNames.size(); i++) {
			if (!Events.safeGet(composerFirstNames, i).toString().equals("")) {
				composerFirstNames.get(i).setSpan(new ForegroundColorSpan(setcolor), 
						0, 
						composerFirstNames.get(i).length(), 
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			composerLastNames.get(i).setSpan(new ForegroundColorSpan(setcolor), 
					0, 
					composerLastNames.get(i).length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			composerLastNames.get(i).setSpan( new CustomTypefaceSpan("sans-serif", Events.fbold), 
					0, 
					composerLastNames.get(i).length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Musicians are coloured the same way as composers but get no bold span.
		for (int i = 0; i < musicianLastNames.size(); i++) {
			if (!Events.safeGet(musicianFirstNames, i).toString().equals("")) {
				musicianFirstNames.get(i).setSpan(new ForegroundColorSpan(setcolor), 0, musicianFirstNames.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			musicianLastNames.get(i).setSpan(new ForegroundColorSpan(setcolor), 0, musicianLastNames.get(i).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// komp is rebuilt on every call, with one entry per composer last name. With a work and a
		// composer the entry is "First Last - Work". With a work but an empty composer entry it is
		// the work alone. Without a work it is "First Last".
		ev.komp = new ArrayList<SpannableString>();
		for (int i = 0; i < composerLastNames.size(); i++) {
			if (!Events.safeGet(ev.dOUtwory, i).toString().equalsIgnoreCase("")) {
				if (!Events.safeGet(ev.kompozytorzy, i).toString().equalsIgnoreCase("")) {
					ev.komp.add(new SpannableString(TextUtils.concat(	Events.safeGet(composerFirstNames, i),
							" ",
							Events.safeGet(composerLastNames, i),
							" - ",
							Events.safeGet(ev.dOUtwory, i))));
				}
				else {
					ev.komp.add(new SpannableString(Events.safeGet(ev.dOUtwory, i)));
				}
			}
			else {
				ev.komp.add(new SpannableString(TextUtils.concat(	Events.safeGet(composerFirstNames, i), 
						" ", 
						Events.safeGet(composerLastNames, i))));
			}
		}

		// muz also has three cases. With no first name and a function present, the entry is "Last
		// Function". If the function does not start with the fixed program prefix, it is "First
		// Last Function". Otherwise the function goes on its own line below the name.
		ev.muz = new ArrayList<SpannableString>();
		// ii is declared outside the loop so that afterwards it equals musicianLastNames.size(),
		// the index checked just below.
		int ii;
		for (ii = 0; ii < musicianLastNames.size(); ii++) {
			if (Events.safeGet(musicianFirstNames, ii).toString().equalsIgnoreCase("") && !Events.safeGet(ev.dOFunkcje, ii).toString().equalsIgnoreCase("")) {
				ev.muz.add(new SpannableString(TextUtils.concat(
						Events.safeGet(musicianLastNames, ii), 
						" ", 
						Events.safeGet(ev.dOFunkcje, ii))));
			}
			else if (!Events.safeGet(ev.dOFunkcje, ii).toString().startsWith("Program zostanie podany")) {
				ev.muz.add(new SpannableString(TextUtils.concat(
						Events.safeGet(musicianFirstNames, ii), 
						" ", 
						Events.safeGet(musicianLastNames, ii), 
						" ", 
						Events.safeGet(ev.dOFunkcje, ii))));
			}
			else {
				ev.muz.add(new SpannableString(TextUtils.concat(
						Events.safeGet(musicianFirstNames, ii), " ", 
						Events.safeGet(musicianLastNames, ii), 
						"\n", 
						Events.safeGet(ev.dOFunkcje, ii))));
			}
		}
		// A function entry at the index just past the name lists, with no first or last name
		// there, is added to muz on its own.
		if (Events.safeGet(ev.nazwiska, ii).toString().equalsIgnoreCase("") && Events.safeGet(ev.imiona, ii).toString().equalsIgnoreCase("") && !Events.safeGet(ev.dOFunkcje, ii).toString().equalsIgnoreCase("")) {
			ev.muz.add(new SpannableString(Events.safeGet(ev.dOFunkcje, ii)));
		}

		// At most two subscription badges are shown, and any later entries are ignored. Each
		// badge's background is tinted with getColorFromText using MULTIPLY, and its text is
		// padded with two spaces on each side.
		if (ev.dOAbonamenty.size() > 0) {
			abonamenty.setVisibility(View.VISIBLE);
			abon1.getBackground().setColorFilter(Events.getColorFromText(ev.dOAbonamenty.get(0)), PorterDuff.Mode.MULTIPLY);
			abon1.setText(TextUtils.concat("  ",ev.dOAbonamenty.get(0),"  "));
			if (ev.dOAbonamenty.size() > 1) {
				abon2.getBackground().setColorFilter(Events.getColorFromText(ev.dOAbonamenty.get(1)), PorterDuff.Mode.MULTIPLY);
				abon2.setText(TextUtils.concat("  ",ev.dOAbonamenty.get(1),"  "));
				abon2.setVisibility(View.VISIBLE);
			}
			else {
				abon2.setVisibility(View.GONE);
			}
		}
		else {
			abonamenty.setVisibility(View.GONE);
		}

		// Only the first date is shown, so kiedy must hold at least one entry.
		data.setText(ev.kiedy.get(0));

		// Each optional text field is shown only when non-empty and is set to GONE otherwise, so
		// it leaves no blank gap. The fields must not be null.
		if (ev.tytul.length() > 0) {
			tytul.setText(ev.tytul);
			tytul.setVisibility(View.VISIBLE);
		}
		else {
			tytul.setVisibility(View.GONE);
		}
		if (ev.podTytul.length() > 0) {
			podtytul.setText(ev.podTytul);
			podtytul.setVisibility(View.VISIBLE);
		}
		else {
			podtytul.setVisibility(View.GONE);
		}
		if (ev.dOOkazja.length() > 0) {
			okazja.setText(ev.dOOkazja);
			okazja.setVisibility(View.VISIBLE);
		}
		else {
			okazja.setVisibility(View.GONE);
		}

		// Patron lines are joined with newlines. No newline follows the last entry or an empty
		// entry.
		if (ev.dOWyrTekst.size() > 0) {
			patron.setText("");
			for (int i = 0; i < ev.dOWyrTekst.size(); i++) {
				patron.append(ev.dOWyrTekst.get(i));
				if (i != ev.dOWyrTekst.size() - 1 
						&& !ev.dOWyrTekst.get(i).toString().equalsIgnoreCase("")) 
				{
					patron.append("\n");
				}
			}
			patronwyr.setVisibility(View.VISIBLE);
		}
		else {
			patronwyr.setVisibility(View.GONE);
		}

		if (ev.zespoly.size() > 0) {
			zespol.setText("");	
			for (int i = 0; i < ev.zespoly.size(); i++) {
				zespol.append(ev.zespoly.get(i));
				if (i != ev.zespoly.size() - 1 
						&& !ev.zespoly.get(i).toString().equalsIgnoreCase("")) 
				{
					zespol.append("\n");
				}
			}
			zespol.setVisibility(View.VISIBLE);
		}
		else {
			zespol.setVisibility(View.GONE);
		}

		// Entries are joined by newlines. When the next entry has '/' as its first or second
		// character, it is appended to the same line. The extra i++ together with the loop's own
		// step then skips it.
		if (ev.muz.size() > 0) {
			muzyk.setText("");	
			for (int i = 0; i < ev.muz.size(); i++) {
				muzyk.append(ev.muz.get(i));
				if (i != ev.muz.size() - 1 
						&& !ev.muz.get(i).toString().equalsIgnoreCase("") 
						&& !ev.muz.get(i+1).toString().equalsIgnoreCase("")) 
				{
					// For example, a next entry " /x" has '/' at index 1, so "/x" is appended
					// right after the current entry, dropping the leading character.
					if (ev.muz.get(i+1).charAt(1) == '/') {
						muzyk.append(ev.muz.get(i+1).subSequence(1, ev.muz.get(i+1).length()));
						i++;
					}
					else if (ev.muz.get(i+1).charAt(0) == '/') {
						muzyk.append(ev.muz.get(i+1));
						i++;
					}
					muzyk.append("\n");
				}	
			}
			muzyk.setVisibility(View.VISIBLE);
		}
		else {
			muzyk.setVisibility(View.GONE);		
		}

		// An optional lead-in text comes first on its own line. Two neighbouring entries that both
		// lack a work title are separated by ", ", so composers without works appear as "A B, C D"
		// on one line. Other entries end with a newline unless they are empty.
		if (ev.komp.size() > 0) {
			kompozytor.setText("");	
			if (ev.tekstPrzed.length() > 0) {
				kompozytor.append(ev.tekstPrzed);
				kompozytor.append("\n");
			}
			for (int i = 0; i < ev.komp.size(); i++) {
				kompozytor.append(ev.komp.get(i));
				if (i != ev.komp.size() - 1 
						&& Events.safeGet(ev.dOUtwory, i).toString().equalsIgnoreCase("") 
						&& Events.safeGet(ev.dOUtwory, i + 1).toString().equalsIgnoreCase("")) 
				{
					kompozytor.append(", ");
				}
				else if (i != ev.komp.size() - 1 
						&& !ev.komp.get(i).toString().equalsIgnoreCase("")) 
				{
					kompozytor.append("\n");
				}	
			}
			kompozytor.setVisibility(View.VISIBLE);
		}
		else {
			kompozytor.setVisibility(View.GONE);
		}

		if (ev.cytattytul.length() > 0) {
			cytattytul.setText(ev.cytattytul);
			cytattytul.setVisibility(View.VISIBLE);
		}
		else {
			cytattytul.setVisibility(View.GONE);
		}
		if (ev.cytattekst.length() > 0) {
			cytattekst.setText(ev.cytattekst);
			cytattekst.setVisibility(View.VISIBLE);
		}
		else {
			cytattekst.setVisibility(View.GONE);
		}
		if (ev.dOOpis.length() > 0) {
			opis.setText(ev.dOOpis);
			opis.setVisibility(View.VISIBLE);
		}
		else {
			opis.setVisibility(View.GONE);
		}
	}
	/**
	 * This only stores the reference and does not refresh any views. The views show the new event
	 * only when setcontent runs, which happens from onActivityCreated.
	 */
	public void setEventToDisplay(Events eve) {
		ev = eve;
	}
}
