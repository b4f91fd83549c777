/*
 * Holds one concert event as styled text and turns raw fields into display-ready spans. The long
 * constructor stores its arguments, strips inline markup with getEnters and getClean, and applies
 * whole-field typefaces. It then builds the kiedy, komp and muz lists by joining parallel lists
 * index by index through safeGet. The static typefaces must be assigned before that constructor
 * runs, and each run refills the shared skr1..skr6 strings that getPossibleSCut returns. getDay,
 * getMonth and getMonthByName parse the first daty entry, and amIFirstOfMyMonth compares
 * neighbours in a list.
 */
package com.seltatix.filharmonia.data;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import com.seltatix.filharmonia.utils.CustomTypefaceSpan;

import java.util.ArrayList;

public class Events {
	public ArrayList<SpannableString> kiedy = null;
	public SpannableString tytul   	   = null;  
	public SpannableString typ	 	   = null;
	public int rok					   = 0;
	public ArrayList<SpannableString> daty	    	   = null;
	public ArrayList<SpannableString> dni			   = null;
	public ArrayList<SpannableString> komp			   = null;
	public ArrayList<SpannableString> muz			   = null;
	public ArrayList<SpannableString> godziny     	   = null;
	public ArrayList<SpannableString> miejsca	   	   = null;
	
	public SpannableString podTytul    = null;
	
	public ArrayList<SpannableString> zespoly    = null;
	public ArrayList<SpannableString> imiona     = null;
	public ArrayList<SpannableString> nazwiska  = null;
	
	public SpannableString tekstPrzed   = null;
	public ArrayList<SpannableString> kompozytorzy   = null;
	public SpannableString tekstPo      = null;
	
	public SpannableString dOOkazja      = null;
	public ArrayList<SpannableString> dOWyrTekst   = null;
	public ArrayList<SpannableString> dOFunkcje   = null;
	public ArrayList<SpannableString> dOimiona   = null;
	public ArrayList<SpannableString> dOUtwory   	 = null;
	public SpannableString dOOpis        = null;
	public ArrayList<SpannableString> dOAbonamenty   = null;
	
	public SpannableString cytattytul = null;
	public SpannableString cytattekst = null;
	
	public static int t0, t1, t2, t3, t4, t5, bcg;
	/**
	 * Only getColorFromText reads these, returning them by name; none is assigned in this class,
	 * so each reads 0 unless other code sets it.
	 */
	public static int a1, a2, b1, b2, z1, z2, c1, c2;
	public static int d1, d2, ps1, ps2, pm1, pm2, m1, m2, m3;
	public static int ds1, ds2, dm1, dm2, k1;
	public static int md, textbcg, textdeff;
	
	/**
	 * Shared by all instances and rebuilt by every long-constructor call; they are null before the
	 * first such call, and getPossibleSCut then returns null for a matching name.
	 */
	public static SpannableString skr1, skr2, skr3, skr4, skr5, skr6;
	public static Typeface fnorm,fbold,fital,fbita;
	/**
	 * Compares the plain text, ignoring case and spans, against six full names and returns the
	 * matching bold skr string; any other input comes back as the same object.
	 */
	public static SpannableString getPossibleSCut(SpannableString s) {
		if (s.toString().equalsIgnoreCase("Chór Filharmonii Narodowej"))
			s=skr1;
		else if (s.toString().equalsIgnoreCase("Chór Żeński Filharmonii Narodowej"))
			s=skr2;
		else if (s.toString().equalsIgnoreCase("Filharmonia Narodowa"))
			s=skr3;
		else if (s.toString().equalsIgnoreCase("Orkiestra Kameralna Filharmonii Narodowej"))
			s=skr4;
		else if (s.toString().equalsIgnoreCase("Orkiestra Symfoniczna Filharmonii Narodowej"))
			s=skr5;
		else if (s.toString().equalsIgnoreCase("Orkiestra Symfoniczna i Chór Filharmonii Narodowej"))
			s=skr6;
		return s;
	}
	
	/**
	 * Sets only tytul; every other field stays null, so getDay and getMonth fall into their catch
	 * blocks and return 0.
	 */
	public Events(String attribute){
		tytul = new SpannableString(attribute);
	}
	
	/**
	 * Replaces each [nn] marker with two newlines shrunk to 5 px, so "A[nn]B" becomes "A", two
	 * newlines, "B". The bound still lets i reach the last index where a four-character marker can
	 * start, so a marker that ends the string is found.
	 */
	private SpannableString getEnters(SpannableString from) {
    	SpannableStringBuilder ret = new SpannableStringBuilder();
    	int fromchar=0;
    	for(int i=0;i<from.length()-3;i++) {
    		if (from.charAt(i)=='[' && from.charAt(i+3)==']' && from.charAt(i+1)=='n' && from.charAt(i+2)=='n') {
    			ret.append(from.subSequence(fromchar, i));
    			ret.append("\n");
    			ret.append("\n");
    			ret.setSpan(new AbsoluteSizeSpan(5), ret.length()-2, ret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    			fromchar=i+4;
    		}
    	}
    	ret.append(from.subSequence(fromchar, from.length()));
		return new SpannableString(ret);
	}
	
	/**
	 * Converts inline tags to typeface spans: [i], [b] and [x] open italic, bold and bold-italic
	 * runs, and a four-character tag whose second character is a backslash or slash closes the
	 * run. The closing letter is not checked; the style comes from the opening tag. Trace
	 * "a[b]bold[/b]c": the tag at 1 appends "a" and sets op=2, the close at 8 appends "bold" with
	 * a bold span over 1..5, and the tail "c" follows, giving "aboldc".
	 */
	private SpannableString getClean(SpannableString from){
		SpannableStringBuilder ret = new SpannableStringBuilder();
    	int laststartpos=0,lastendpos=0,lastretpos=0;
    	int op=0;
    	for(int i=0;i<from.length()-3;i++) {
    		if(from.charAt(i)=='[' && from.charAt(i+2)==']'){
    			laststartpos=i;
    			// Only an opening tag at or after the end of the last closed run starts a new run;
    			// the text between the previous close and this tag is copied plain.
    			if(lastendpos<=laststartpos){
	    			ret.append(from.subSequence(lastendpos, laststartpos));
	    			lastretpos=ret.length();
	    			
	    			if(from.charAt(i+1)=='i') op=1;
	    			if(from.charAt(i+1)=='b') op=2;
	    			if(from.charAt(i+1)=='x') op=3;
    			}
    		}
    		
    		if (from.charAt(i)=='[' && from.charAt(i+3)==']') {
    			if( from.charAt(i+1)=='\\' || from.charAt(i+1)=='/') {
    				lastendpos=i+4;
        			// The run's text runs from three characters past its opening tag up to the
        			// closing tag; lastretpos marks where it begins in ret, so the span covers
        			// only that text.
        			ret.append(from.subSequence(laststartpos+3, lastendpos-4));
        			switch(op) {
        				case 1:
        					ret.setSpan(new CustomTypefaceSpan("sans-serif", fital), lastretpos, ret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        				break;
        				case 2:
        					ret.setSpan(new CustomTypefaceSpan("sans-serif", fbold), lastretpos, ret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        				break;
        				case 3:
        					ret.setSpan(new CustomTypefaceSpan("sans-serif", fbita), lastretpos, ret.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        				break;
        			}
        			
    			}
    		}
    	}       
        // Copies the text after the last closing tag, or from an opening tag that is never closed,
        // as ret already holds the text before it. With no tags at all the whole input is copied.
        if (lastendpos != from.length()) 
        	ret.append(from.subSequence(Math.max(lastendpos, laststartpos), from.length()));

		return new SpannableString(ret);
	}
	
	private ArrayList<SpannableString> getCleanArray(ArrayList<SpannableString> from) {
		ArrayList<SpannableString> ret = new ArrayList<SpannableString>();
		for(int i=0;i<from.size();i++)
			ret.add(getClean(from.get(i)));

		return ret;
	}
	
	/**
	 * Pads uneven parallel lists: an index past the end, a negative index or a null list yields an
	 * empty string instead of throwing.
	 */
	public static SpannableString safeGet(ArrayList<SpannableString> s,int i) {
		SpannableString pom;
		try
		{
			 pom= s.get(i);
		}
		catch(Exception e)
		{
			 pom= new SpannableString("");
		}
		return pom;
	}
	/**
	 * Every string and list it styles, cleans or sizes must be non-null. Only dni, godziny,
	 * miejsca, imiona, dOimiona, tekstPo and dOAbonamenty may be null, as they are just stored or
	 * read through safeGet. daty must hold at least one entry because the first kiedy entry is
	 * styled unconditionally.
	 */
	public Events(SpannableString nazwa, SpannableString typ, int rok, 
			ArrayList<SpannableString> daty, ArrayList<SpannableString> dni,	ArrayList<SpannableString> godziny, ArrayList<SpannableString> miejsca,
			SpannableString podTytul, ArrayList<SpannableString> instytucje, 
			ArrayList<SpannableString> imiona, ArrayList<SpannableString> nazwiska, 
			SpannableString tekstPrzed, ArrayList<SpannableString> kompozytorzy, SpannableString tekstPo, 
			SpannableString dOOkazja,  ArrayList<SpannableString> dOWyrTekst, ArrayList<SpannableString> dOFunkcje, 
			
			ArrayList<SpannableString> dOimiona, ArrayList<SpannableString> dOUtwory, SpannableString dOOpis, 
			ArrayList<SpannableString> dOAbonamenty,
			SpannableString cytattek,SpannableString cytattyt
	) {
		
		this.tytul =nazwa; this.typ = typ; this.rok = rok; this.daty = daty; this.dni = dni;this.godziny = godziny; this.miejsca = miejsca;
		this.podTytul = podTytul; this.zespoly = instytucje; this.imiona = imiona; 
		this.nazwiska = nazwiska; this.tekstPrzed = tekstPrzed; this.kompozytorzy = kompozytorzy; this.tekstPo = tekstPo;
	
		this.dOOkazja = dOOkazja; this.dOWyrTekst = dOWyrTekst; this.dOFunkcje = dOFunkcje; this.dOimiona = dOimiona;
		this.dOUtwory = dOUtwory;	this.dOOpis = dOOpis; this.dOAbonamenty = dOAbonamenty;

		this.cytattekst=cytattek;this.cytattytul=cytattyt;
		
		// Cleaning comes before the whole-string font spans, so those spans cover the final text.
		// Their higher priority puts them first among the spans drawn, so tag styles win over them.
		this.dOUtwory=getCleanArray(this.dOUtwory);
		this.dOOpis=getClean(getEnters(this.dOOpis));
		this.tekstPrzed=getClean(this.tekstPrzed);
		this.cytattekst=getClean(this.cytattekst);
		this.tytul=getClean(this.tytul);
		this.podTytul=getEnters(this.podTytul);
		this.dOOkazja=getEnters(this.dOOkazja);
		
		this.dOOpis.setSpan(new CustomTypefaceSpan("sans-serif", fnorm), 0, this.dOOpis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | 1 << Spanned.SPAN_PRIORITY_SHIFT);
		for(int i=0;i<this.dOUtwory.size();i++)
			this.dOUtwory.get(i).setSpan(new CustomTypefaceSpan("sans-serif", fnorm), 0, this.dOUtwory.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | 1 << Spanned.SPAN_PRIORITY_SHIFT);
		for(int i=0;i<this.dOFunkcje.size();i++)
			this.dOFunkcje.get(i).setSpan(new CustomTypefaceSpan("sans-serif", fnorm), 0, this.dOFunkcje.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		for(int i=0;i<this.dOWyrTekst.size();i++)
			this.dOWyrTekst.get(i).setSpan(new CustomTypefaceSpan("sans-serif", fnorm), 0, this.dOWyrTekst.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		this.tekstPrzed.setSpan(new CustomTypefaceSpan("sans-serif", fnorm), 0, this.tekstPrzed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE | 1 << Spanned.SPAN_PRIORITY_SHIFT);
		
		this.kiedy= new ArrayList<SpannableString>();
		// One entry per daty entry, laid out as "daty dni godziny, miejsca"; shorter companion
		// lists contribute empty text through safeGet.
		for(int i=0;i<daty.size();i++) 
			kiedy.add( new SpannableString(TextUtils.concat(safeGet(this.daty,i),
					" ",safeGet(this.dni,i),
					" ",safeGet(this.godziny,i),", ", safeGet(this.miejsca,i)) ));
		
		// Entries follow the kompozytorzy indexes, laid out as "dOimiona kompozytorzy X dOUtwory";
		// dOUtwory is already cleaned and carries its font span, and concat copies those spans
		// into each entry.
		komp= new ArrayList<SpannableString>(); 
		for(int i=0;i<this.kompozytorzy.size();i++)
			komp.add(new SpannableString(TextUtils.concat(safeGet(this.dOimiona,i),
					" ",safeGet(this.kompozytorzy,i),
					" X ", safeGet(this.dOUtwory,i))));
		
		muz= new ArrayList<SpannableString>(); 
		for(int i=0;i<this.nazwiska.size();i++)
		    muz.add(new SpannableString(TextUtils.concat(safeGet(this.imiona,i),
					" ",safeGet(this.nazwiska,i),
					" ", safeGet(this.dOFunkcje,i))));

		// These bold spans do not reach muz, because concat copied only the spans present when muz
		// was built.
		for(int i=0;i<nazwiska.size();i++)
			nazwiska.get(i).setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, nazwiska.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Makes the first kiedy entry bold at 14 dip, then 16 dip over its leading date part,
		// whose length equals daty[0] because the entry begins with it.
		for(int i=0;i<kiedy.get(0).length();i++) {
			kiedy.get(0).setSpan(new CustomTypefaceSpan(null, fbold), 0, kiedy.get(0).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			kiedy.get(0).setSpan(new AbsoluteSizeSpan(14, true), 0, kiedy.get(0).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			kiedy.get(0).setSpan(new AbsoluteSizeSpan(16, true), 0, daty.get(0).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		this.podTytul.setSpan(new CustomTypefaceSpan("sans-serif", fbita), 0, this.podTytul.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.dOOkazja.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, this.dOOkazja.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		for(int i=0;i<zespoly.size();i++)
			zespoly.get(i).setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, zespoly.get(i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		cytattytul.setSpan(new CustomTypefaceSpan("sans-serif", fital), 0, cytattytul.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	
		// Rebuilt on every construction, so they take the fbold value current at that moment.
		skr1 = new SpannableString("ChFN");
		skr1.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, skr1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		skr2 = new SpannableString("ChŻFN");
		skr2.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, skr2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		skr3= new SpannableString("FN");
		skr3.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, skr3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		skr4 = new SpannableString("OKFN");
		skr4.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, skr4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		skr5 = new SpannableString("OSFN");
		skr5.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, skr5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		skr6 = new SpannableString("OSiChFN");
		skr6.setSpan(new CustomTypefaceSpan("sans-serif", fbold), 0, skr6.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Maps Roman numerals I..XII to 0..11, so "III" gives 2; any other text, including lower case,
	 * also gives 0, the same as "I".
	 */
	private int Convert(String roman) {
		int dec;
		if (roman.compareTo("I")==0)	dec = 0;
		else if (roman.compareTo("II")==0) dec = 1;
		else if (roman.compareTo("III")==0) dec = 2;
		else if (roman.compareTo("IV")==0) dec = 3;
		else if (roman.compareTo("V")==0) dec = 4;
		else if (roman.compareTo("VI")==0) dec = 5;
		else if (roman.compareTo("VII")==0) dec = 6;
		else if (roman.compareTo("VIII")==0) dec = 7;
		else if (roman.compareTo("IX")==0) dec = 8;
		else if (roman.compareTo("X")==0) dec = 9;
		else if (roman.compareTo("XI")==0) dec = 10;
		else if (roman.compareTo("XII")==0) dec = 11;
		else dec=0;
		return dec;
	}
	
	/**
	 * Takes the second space-separated token of daty[0] as the month, so "12 III" gives 2; null or
	 * empty daty, a missing token or an unknown numeral all give 0.
	 */
	public int getMonth(){
		int ret = 0;
		try
		{
			String pom = new String(daty.get(0).toString());
			if(pom!=null) {
				String [] pom2=pom.split(" ");
				ret=Convert(pom2[1]);
			}
		}
		catch(Exception e){
			ret=0;
		}
		return ret;
	}
	/**
	 * Parses the first token of daty[0], so "12 III" gives 12; missing data or a non-numeric token
	 * gives 0.
	 */
	public int getDay(){
		int ret = 0;
		try
		{
			String pom = new String(daty.get(0).toString());
			if(pom!=null) {
				String [] pom2=pom.split(" ");
				ret=Integer.parseInt(pom2[0]);
			}
		}
		catch(Exception e){
			ret=0;
		}
		return ret;		
	}
	public int getYear(){
		int ret = 0;
		try
		{
		 ret=rok;
		}
		catch(Exception e) {
			ret=0;
		}
		
		return ret;
	}
	
	/**
	 * Looks up a static color by its own field name, ignoring case, so "M2" returns m2; an
	 * unmatched name returns 0.
	 */
	public static int getColorFromText(SpannableString from) {
		return from.toString().equalsIgnoreCase("a1") ? a1:
			(from.toString().equalsIgnoreCase("a2") ? a2:
			(from.toString().equalsIgnoreCase("b1") ? b1:	
			(from.toString().equalsIgnoreCase("b2") ? b2:	
			(from.toString().equalsIgnoreCase("c1") ? c1:	
			(from.toString().equalsIgnoreCase("c2") ? c2: 
			(from.toString().equalsIgnoreCase("d1") ? d1:	
			(from.toString().equalsIgnoreCase("d2") ? d2:	
			(from.toString().equalsIgnoreCase("md") ? md:	
			(from.toString().equalsIgnoreCase("m1") ? m1:	
			(from.toString().equalsIgnoreCase("m2") ? m2:	
			(from.toString().equalsIgnoreCase("m3") ? m3:	
			(from.toString().equalsIgnoreCase("dm1") ? dm1:	
			(from.toString().equalsIgnoreCase("dm2") ? dm2:	
			(from.toString().equalsIgnoreCase("ds1") ? ds1:	
			(from.toString().equalsIgnoreCase("ds2") ? ds2:
			(from.toString().equalsIgnoreCase("k1") ? k1: 
			(from.toString().equalsIgnoreCase("z1") ? z1: 
			(from.toString().equalsIgnoreCase("z2") ? z2: 
			(from.toString().equalsIgnoreCase("pm1") ? pm1: 
			(from.toString().equalsIgnoreCase("pm2") ? pm2: 
			(from.toString().equalsIgnoreCase("ps1") ? ps1: 
			(from.toString().equalsIgnoreCase("ps2") ? ps2:0)
		)))))))))))))))))))));
	}

	/**
	 * True for index 0 and whenever the month index differs from the previous item's. Years are
	 * not compared, and n must be a valid index. Each month gets one start only when the list is
	 * sorted by date.
	 */
	public static boolean amIFirstOfMyMonth(int n, ArrayList<Events> list){
		return (n==0) ? true :  (list.get(n-1).getMonth()!=list.get(n).getMonth());
	}

	public Events() {
	}

	/**
	 * getMonth only returns 0..11, so the switch always picks a name, and an unparseable date
	 * yields the first one.
	 */
	public String getMonthByName() {
		int pom=getMonth();
		String ret = new String();
		switch(pom) {
			case 0: ret="Styczeń";break;
			case 1: ret="Luty";break;
			case 2: ret="Marzec";break;
			case 3: ret="Kwiecień";break;
			case 4: ret="Maj";break;
			case 5: ret="Czerwiec";break;
			case 6: ret="Lipiec";break;
			case 7: ret="Sierpień";break;
			case 8: ret="Wrzesień";break;
			case 9: ret="Październik";break;
			case 10: ret="Listopad";break;
			case 11: ret="Grudzień";break;
		}
		return ret;
		
	}
	
	
}
