package com.seltatix.filharmonia.utils;

import android.text.SpannableString;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses the concert list and reads the text of its tags.
 */
public class XMLfunctions {

	public static Document XMLfromString(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Text of the first tag of that name under e, or "" when there is none.
	 */
	public static SpannableString getValueSpannable(Element e, String tag) {
		NodeList n = e.getElementsByTagName(tag);
		return new SpannableString(n.getLength() > 0 ? n.item(0).getTextContent() : "");
	}

	/**
	 * One entry for each tag of that name under e, in document order.
	 */
	public static ArrayList<SpannableString> getValuesSpannable(Element e, String tag) {
		ArrayList<SpannableString> ret = new ArrayList<SpannableString>();
		NodeList n = e.getElementsByTagName(tag);
		for (int i = 0; i < n.getLength(); i++)
			ret.add(new SpannableString(n.item(i).getTextContent()));
		return ret;
	}
}
