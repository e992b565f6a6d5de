package com.pelnevel.solitaire;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads the cards of a winning-animation shape from res/xml: one rect element per card, whose
 * width is the card's size in the shape's units (a full-size card is 43 wide).
 */
public class WinningAnimationSVG {

	public static class CardInfo {
		public float width;
	}

	public static CardInfo[] parseSVG(int xmlResId) {
		ArrayList<CardInfo> list = new ArrayList<CardInfo>();
		try {
			XmlResourceParser parser = Solitaire.appInstance.getResources().getXml(xmlResId);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("rect")) {
					CardInfo info = new CardInfo();
					info.width = Float.parseFloat(parser.getAttributeValue(null, "width"));
					list.add(info);
				}
			}
			parser.close();
		} catch (Throwable t) {
		}
		return list.toArray(new CardInfo[list.size()]);
	}
}
