/*
 * Builds the rows of a list of Events. Each row is one list_item layout whose six text views are
 * found once and kept in a ViewHolder on the row's tag. getView clears and recolours a row, then
 * fills in a month header for the first event of each month, the first date coloured by event
 * type, the title, the subtitle with occasion, the performers and the composers. It hides each
 * view whose source is empty.
 */
package com.seltatix.filharmonia.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatix.filharmonia.R;
import com.seltatix.filharmonia.data.Events;
import com.seltatix.filharmonia.utils.CustomTypefaceSpan;

import java.util.ArrayList;

public class ListViewCustomAdapter extends BaseAdapter {

	/**
	 * Public and set from outside; getView applies fbold to the month header and the title.
	 */
	public Typeface fbold;
	public Typeface fnorm;
	public Typeface fital;
	public Typeface fbita;

	public LayoutInflater inflater;
	public Activity context;
	private ArrayList<Events> itemList;

	/**
	 * Keeps the caller's list reference, so getCount and getView read the list as it is at each
	 * call.
	 */
	public ListViewCustomAdapter(Activity context, ArrayList<Events> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// makes list scrolling smooth
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item, null);
		
			holder.tMies = (TextView) convertView.findViewById(R.id.Mies);
			holder.tKiedy = (TextView) convertView.findViewById(R.id.Kiedy);
			holder.tNazwa = (TextView) convertView.findViewById(R.id.Nazwa);
			holder.tPodTytul = (TextView) convertView
					.findViewById(R.id.PodTytul);
			holder.tOsoby = (TextView) convertView.findViewById(R.id.Osoby);
			holder.tKompozytorzy = (TextView) convertView
					.findViewById(R.id.Kompozytorzy);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/* get bean at position*/
		
		Events bean = itemList.get(position);
		// Recycled rows keep the previous event's text and colours, and several steps below use
		// append, so everything is reset first.
		holder.tMies.setText("");
		holder.tKiedy.setText("");
		holder.tNazwa.setText("");
		holder.tPodTytul.setText("");
		holder.tOsoby.setText("");
		holder.tKompozytorzy.setText("");

		holder.tKiedy.setTextColor(Events.textdeff);
		holder.tNazwa.setTextColor(Events.textdeff);
		holder.tPodTytul.setTextColor(Events.textdeff);
		holder.tOsoby.setTextColor(Events.textdeff);
		holder.tKompozytorzy.setTextColor(Events.textdeff);

		// The header appears only on the first event of its month and shows the month name and
		// year at 17 dip in fbold.
		if (Events.amIFirstOfMyMonth(position, itemList))
		{
			SpannableString pom = new SpannableString(TextUtils.concat(bean.getMonthByName(), " ", Integer.toString(bean.rok)));
			pom.setSpan(new AbsoluteSizeSpan(17, true), 0, pom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			pom.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, pom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.tMies.setText(pom);
			holder.tMies.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tMies.setVisibility(View.GONE);
		}

		
		// The date colour comes from typ compared ignoring case; any unmatched type falls back to
		// t4, the same colour as the chamber-hall children's concerts.
		if (bean.typ.toString().equalsIgnoreCase("Koncerty symfoniczne i oratoryjne"))
		{
			holder.tKiedy.setTextColor(Events.t0);
		} else if (bean.typ.toString().equalsIgnoreCase("Koncerty dla dzieci w sali kameralnej") 
				|| bean.typ.toString().equalsIgnoreCase("Poranki dla Małych Melomanów"))
		{
			holder.tKiedy.setTextColor(Events.t4);
		} else if (bean.typ.toString().equalsIgnoreCase("Koncerty dla dzieci w sali koncertowej") 
				|| bean.typ.toString().equalsIgnoreCase("Koncerty dla dzieci"))
		{
			holder.tKiedy.setTextColor(Events.t5);
		} else if (bean.typ.toString().equalsIgnoreCase("Czwartkowe Spotkania Muzyczne"))
		{
			holder.tKiedy.setTextColor(Events.t3);
		} else if (bean.typ.toString().equalsIgnoreCase("Koncerty kameralne"))
		{
			holder.tKiedy.setTextColor(Events.t2);
		} else if (bean.typ.toString().equalsIgnoreCase("Muzyka dawna"))
		{
			holder.tKiedy.setTextColor(Events.t1);
		} else {
			holder.tKiedy.setTextColor(Events.t4);
		}
		// Only the first date in kiedy is shown; an empty list leaves the cleared text.
		if (bean.kiedy.size()>0)
		holder.tKiedy.setText(bean.kiedy.get(0));
		
		// safe access
		if (bean.tytul.length()>0)
		{
		holder.tNazwa.setText(bean.tytul);
		holder.tNazwa.setTypeface(fbold);
		holder.tNazwa.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tNazwa.setVisibility(View.GONE);
		}

		// safe access
		if (bean.podTytul.length()>0 || bean.dOOkazja.length()>0)
		{
		// The subtitle and the occasion are joined by a newline only when both are non-empty, e.g.
		// "A" and "B" give "A\nB".
		if (bean.podTytul.length()>0)
		holder.tPodTytul.append(bean.podTytul);
		if (bean.dOOkazja.length()>0 && bean.podTytul.length()>0)
			holder.tPodTytul.append("\n");
		if (bean.dOOkazja.length()>0)
		  holder.tPodTytul.append(bean.dOOkazja);
		
		holder.tPodTytul.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.tPodTytul.setVisibility(View.GONE);
		}
		
		// Ensembles come first, with ", " after each except the last and any empty entry, then one
		// ", " between ensembles and names when both exist.
		if (bean.nazwiska.size() > 0 || bean.zespoly.size()>0) {
			int i;
			for (i=0; i<bean.zespoly.size(); i++){
				holder.tOsoby.append(bean.zespoly.get(i));
				if (i!=bean.zespoly.size()-1 && !bean.zespoly.get(i).toString().equalsIgnoreCase(""))
				  holder.tOsoby.append(", ");
			}
			if (bean.zespoly.size()>0 && bean.nazwiska.size()>0)
				holder.tOsoby.append(", ");	
			// Each name is the first name plus a space when non-empty, then the surname, all read
			// through Events.safeGet because imiona may be shorter than nazwiska.
			for (i = 0; i < bean.nazwiska.size(); i++) {
				if (!Events.safeGet(bean.imiona, i).toString().equalsIgnoreCase("")){
					holder.tOsoby.append(Events.safeGet(bean.imiona, i));
					holder.tOsoby.append(" ");
				}

				holder.tOsoby.append(Events.safeGet(bean.nazwiska, i));
				// TODO: nie dodawać przecinka, jeśli nazwisko i/lub imię jest puste
				if (i != bean.nazwiska.size() - 1 && !bean.nazwiska.get(i).toString().equalsIgnoreCase("")) {
					// safe access
					if (!Events.safeGet(bean.imiona, i+1).toString().equalsIgnoreCase(""))
					{
						// When the next first name has '/' as its second character, it is appended
						// from that '/' on, with its surname and no separator, and i++ consumes
						// that entry. For example, a current surname A and a next entry "x/B" with
						// surname C give "A/B C".
						if (Events.safeGet(bean.imiona, i+1).length()>1 && Events.safeGet(bean.imiona, i+1).charAt(1)=='/')
					    { 
							// next name joined to this one with " / "
						    holder.tOsoby.append(Events.safeGet(bean.imiona, i+1).subSequence(1, Events.safeGet(bean.imiona, i+1).length()));
						    holder.tOsoby.append(" ");
							holder.tOsoby.append(Events.safeGet(bean.nazwiska, i+1));
							i++;
					    } else 
						  if (Events.safeGet(bean.imiona, i+1).charAt(0)=='/')
						    { // next name joined to this one with "/"
							    holder.tOsoby.append(Events.safeGet(bean.imiona, i+1));
							    holder.tOsoby.append(" ");
								holder.tOsoby.append(Events.safeGet(bean.nazwiska, i+1));
								i++;
						    } 
					}
					// The separator looks at the entry after any consumed one: a first name
					// starting with "oraz" gets only a space, otherwise ", " is added when that
					// entry has a first name or surname. After the last name or an empty surname,
					// nothing is added.
					if (Events.safeGet(bean.imiona, i+1).toString().startsWith("oraz")){
						holder.tOsoby.append(" ");
					} else if (!Events.safeGet(bean.imiona, i+1).toString().equalsIgnoreCase("") || !Events.safeGet(bean.nazwiska, i+1).toString().equalsIgnoreCase(""))
						holder.tOsoby.append(", ");
						}
			    }
			// The row is hidden when the first name and surname at index 0 are both empty and
			// there are no ensembles.
			if (Events.safeGet(bean.imiona, 0).toString().equalsIgnoreCase("") && Events.safeGet(bean.nazwiska, 0).toString().equalsIgnoreCase("") && bean.zespoly.size()<=0)
			  holder.tOsoby.setVisibility(View.GONE);
			else
			  holder.tOsoby.setVisibility(View.VISIBLE);
		}
		else
			{
			   holder.tOsoby.setVisibility(View.GONE);
			}

		if (bean.kompozytorzy.size()>0)
		{
			if (bean.tekstPrzed.length()>0){
				holder.tKompozytorzy.append(bean.tekstPrzed);
				holder.tKompozytorzy.append("\n");
			}
		for (int i = 0; i < bean.kompozytorzy.size(); i++) {
			// The Strauss and Bach checks read dOimiona at index i, so dOimiona must have that
			// index whenever the surname matches either name.
			if (bean.kompozytorzy.get(i).toString().equalsIgnoreCase("Strauss") && bean.dOimiona.get(i).toString().equalsIgnoreCase("Richard"))
			{
				// Some surnames get fixed initials before them: "R. " for Strauss with Richard,
				// "J. S. " for Bach with Sebastian, "A. " for SCARLATTI and "J. " for STRAUSS-SYN.
				holder.tKompozytorzy.append("R. ");
				holder.tKompozytorzy.append(bean.kompozytorzy.get(i));				
				if (i != bean.kompozytorzy.size() - 1 && !bean.kompozytorzy.get(i+1).toString().equalsIgnoreCase(""))
					holder.tKompozytorzy.append(", ");				
				
			}	
			else if (bean.kompozytorzy.get(i).toString().equalsIgnoreCase("Bach") && bean.dOimiona.get(i).toString().contains("Sebastian"))
			{
				holder.tKompozytorzy.append("J. S. ");
				holder.tKompozytorzy.append(bean.kompozytorzy.get(i));				
				if (i != bean.kompozytorzy.size() - 1 && !bean.kompozytorzy.get(i+1).toString().equalsIgnoreCase(""))
					holder.tKompozytorzy.append(", ");				
			} else if (bean.kompozytorzy.get(i).toString().equalsIgnoreCase("SCARLATTI"))
			{
				holder.tKompozytorzy.append("A. ");
				holder.tKompozytorzy.append(bean.kompozytorzy.get(i));				
				if (i != bean.kompozytorzy.size() - 1 && !bean.kompozytorzy.get(i+1).toString().equalsIgnoreCase(""))
					holder.tKompozytorzy.append(", ");				
			} else if (bean.kompozytorzy.get(i).toString().equalsIgnoreCase("STRAUSS-SYN"))
			{
				holder.tKompozytorzy.append("J. ");
				holder.tKompozytorzy.append(bean.kompozytorzy.get(i));				
				if (i != bean.kompozytorzy.size() - 1 && !bean.kompozytorzy.get(i+1).toString().equalsIgnoreCase(""))
					holder.tKompozytorzy.append(", ");				
			}
			
			// A surname is appended only if the text so far does not already contain it. This
			// keeps the initialled names from appearing twice, but also drops a surname that
			// already occurs anywhere in the text.
			if (!holder.tKompozytorzy.getText().toString().contains(bean.kompozytorzy.get(i))) {
				holder.tKompozytorzy.append(bean.kompozytorzy.get(i));
				if (i != bean.kompozytorzy.size() - 1 && !bean.kompozytorzy.get(i+1).toString().equalsIgnoreCase(""))
					holder.tKompozytorzy.append(", ");				
				
			}
		}
		holder.tKompozytorzy.setVisibility(View.VISIBLE);
		
		// The composers view is hidden when the first composer is an empty string.
		if (bean.kompozytorzy.get(0).toString().equalsIgnoreCase("")) 
			  holder.tKompozytorzy.setVisibility(View.GONE);
		}
		else
		  {
			  holder.tKompozytorzy.setVisibility(View.GONE);
		  }

		return convertView;
	}

	/**
	 * Returns true only when date equals, ignoring case, one of the eight fixed strings below; any
	 * other string gives false.
	 */
	public boolean isItNow(String date) {
		boolean pom = false;
		if (date.equalsIgnoreCase("4 X"))
			pom = true;

		if (date.equalsIgnoreCase("5 X"))
			pom = true;

		if (date.equalsIgnoreCase("26 XI"))
			pom = true;

		if (date.equalsIgnoreCase("7 II"))
			pom = true;

		if (date.equalsIgnoreCase("8 II"))
			pom = true;

		if (date.equalsIgnoreCase("3 IV"))
			pom = true;

		if (date.equalsIgnoreCase("16 V"))
			pom = true;

		if (date.equalsIgnoreCase("17 V"))
			pom = true;

		return pom;
	}

	/**
	 * One holder per inflated row, stored as that row's tag, so getView can reach the six text
	 * views without searching again.
	 */
	public static class ViewHolder {
		TextView tKiedy;
		TextView tNazwa;
		TextView tPodTytul;
		TextView tOsoby;
		TextView tKompozytorzy;
		TextView tMies;
	}
}
