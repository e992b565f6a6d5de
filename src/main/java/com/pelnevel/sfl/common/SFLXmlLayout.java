package com.pelnevel.sfl.common;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Places views from an XML layout resource drawn for a design screen size:
 *
 * <pre>
 * &lt;layout&gt;
 *   &lt;portrait width="640" height="1136"&gt;
 *     &lt;item key="img_global_popup_bg_" x="0" y="700" width="640" height="436"/&gt;
 *     &lt;item key="text_crosspromo_" x="20" y="1000" width="160" height="40" textSize="24" textColor="#FFFFFF" bold="true"/&gt;
 *   &lt;/portrait&gt;
 *   &lt;landscape width="1136" height="640"&gt; ... &lt;/landscape&gt;
 * &lt;/layout&gt;
 * </pre>
 *
 * Rects are scaled from the design size to the screen (by the same factor on both axes unless
 * aspect scaling is off) and given relative to the root origin. An item's key is also the
 * SFLFancyPants base name of its image.
 */
public class SFLXmlLayout
{
	private static final String TAG = "SFLXmlLayout";
	
	public static class FancyTextAttributes
	{
		/** In design pixels. */
		public final float textSize;
		public final int textColor;
		public final boolean bold;
		
		public FancyTextAttributes(float textSize, int textColor, boolean bold)
		{
			this.textSize = textSize;
			this.textColor = textColor;
			this.bold = bold;
		}
	}
	
	private static class Item
	{
		Rect rect;
		FancyTextAttributes textAttributes;
	}
	
	private static class Section
	{
		int width;
		int height;
		Map<String, Item> items = new HashMap<String, Item>();
	}
	
	private Section portrait;
	private Section landscape;
	private Section current;
	private boolean aspectScaling = true;
	private float scaleX = 1f;
	private float scaleY = 1f;
	private int rootX;
	private int rootY;
	
	/** A layout that cannot be read leaves this one empty, and the error is logged. */
	public void readXMLLayout(int xmlResId)
	{
		try
		{
			XmlResourceParser parser = SFLApp.getContext().getResources().getXml(xmlResId);
			Section section = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				if (event != XmlPullParser.START_TAG)
				{
					continue;
				}
				String tag = parser.getName();
				if (tag.equals("portrait") || tag.equals("landscape"))
				{
					section = new Section();
					section.width = intAttribute(parser, "width");
					section.height = intAttribute(parser, "height");
					if (tag.equals("portrait"))
					{
						portrait = section;
					}
					else
					{
						landscape = section;
					}
				}
				else if (tag.equals("item") && section != null)
				{
					Item item = new Item();
					int x = intAttribute(parser, "x");
					int y = intAttribute(parser, "y");
					item.rect = new Rect(x, y, x + intAttribute(parser, "width"), y + intAttribute(parser, "height"));
					String textSize = parser.getAttributeValue(null, "textSize");
					if (textSize != null)
					{
						String textColor = parser.getAttributeValue(null, "textColor");
						item.textAttributes = new FancyTextAttributes(Float.parseFloat(textSize),
								(textColor != null) ? Color.parseColor(textColor) : Color.WHITE,
								"true".equals(parser.getAttributeValue(null, "bold")));
					}
					section.items.put(parser.getAttributeValue(null, "key"), item);
				}
			}
			parser.close();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Cannot read layout " + xmlResId, e);
		}
	}
	
	private static int intAttribute(XmlResourceParser parser, String name)
	{
		return Integer.parseInt(parser.getAttributeValue(null, name));
	}
	
	/** Lets each axis scale on its own, so the layout fills the screen in both directions. */
	public void turnAllAspectScalingOff()
	{
		aspectScaling = false;
	}
	
	/** Picks the portrait or landscape layout (whichever exists if only one does) and its scale. */
	public void updateScreenDimensions(int width, int height)
	{
		current = ((width < height && portrait != null) || landscape == null) ? portrait : landscape;
		if (current == null)
		{
			return;
		}
		scaleX = (float) width / current.width;
		scaleY = (float) height / current.height;
		if (aspectScaling)
		{
			scaleX = scaleY = Math.min(scaleX, scaleY);
		}
	}
	
	public void setRootOrigin(int x, int y)
	{
		rootX = x;
		rootY = y;
	}
	
	/** The item's screen rect relative to the root origin; empty for an unknown key. */
	public Rect getRect(String key)
	{
		Item item = getItem(key);
		if (item == null)
		{
			return new Rect();
		}
		return new Rect(Math.round(item.rect.left * scaleX) - rootX, Math.round(item.rect.top * scaleY) - rootY,
				Math.round(item.rect.right * scaleX) - rootX, Math.round(item.rect.bottom * scaleY) - rootY);
	}
	
	public void setViewParams(View view, String key)
	{
		Shared.setAbsParams(view, getRect(key));
	}
	
	/** Places the view and shows the image named after the key. */
	public void setImageViewParams(ImageView view, String key)
	{
		setViewParams(view, key);
		view.setImageDrawable(SFLFancyPants.getDrawable(key, current == portrait, view, true));
	}
	
	/** Places the view and applies the item's text attributes, if it has any. */
	public void setTextViewParams(TextView view, String key)
	{
		setViewParams(view, key);
		FancyTextAttributes textAttributes = getTextAttributes(key);
		if (textAttributes != null)
		{
			setTextAttributes(view, textAttributes);
		}
	}
	
	public FancyTextAttributes getTextAttributes(String key)
	{
		Item item = getItem(key);
		return (item != null) ? item.textAttributes : null;
	}
	
	/** The size is scaled like the layout (by the smaller axis factor). */
	public void setTextAttributes(TextView view, FancyTextAttributes textAttributes)
	{
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textAttributes.textSize * Math.min(scaleX, scaleY));
		view.setTextColor(textAttributes.textColor);
		view.setTypeface(null, textAttributes.bold ? Typeface.BOLD : Typeface.NORMAL);
	}
	
	private Item getItem(String key)
	{
		Item item = (current != null) ? current.items.get(key) : null;
		if (item == null)
		{
			Log.w(TAG, "No layout item " + key);
		}
		return item;
	}
}
