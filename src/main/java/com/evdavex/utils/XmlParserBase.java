/*
 * Base for XML readers that builds a namespace-aware pull parser when constructed and keeps it in
 * mParser for subclasses. If parser creation fails, the stack trace is printed and mParser stays
 * null.
 */
package com.evdavex.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XmlParserBase {	
	protected XmlPullParser mParser = null;

	public XmlParserBase() {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			mParser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
