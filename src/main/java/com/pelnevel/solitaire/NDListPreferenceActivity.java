package com.pelnevel.solitaire;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.little.tools.VGResourceHelper;

/**
 * The list of choices that Preferences opens for the background (prefType 1), the card back (2) and
 * the card face (3). Each row shows the choice's image and title, the current one (defValue) marked.
 * A pick goes back to Preferences.changeBackGround, changeCardBack or changeCardFace with its value
 * and image, and the list closes.
 */
public class NDListPreferenceActivity extends Activity {
	private static final String[] ARRAYS = {"background", "cardback", "cardface"};

	private int prefType;
	private String[] titles, values;
	private int[] iconIds;
	private String defValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(VGResourceHelper.getLayoutId("nd1_imagelist"));
		overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
		prefType = getIntent().getIntExtra("prefType", 1);
		defValue = getIntent().getStringExtra("defValue");
		((TextView)findViewById(android.R.id.title)).setText(getIntent().getCharSequenceExtra("prefTitle"));
		// Titles, values and images of a choice share an index in the three arrays.
		String name = ARRAYS[prefType - 1];
		titles = getResources().getStringArray(VGResourceHelper.getArrayId(name));
		values = getResources().getStringArray(VGResourceHelper.getArrayId(name + "_values"));
		String[] images = getResources().getStringArray(VGResourceHelper.getArrayId(name + "_images"));
		iconIds = new int[values.length];
		for (int i = 0; i < values.length; ++i) {
			// The drawable name lies between the first '/' and the last '.', as in Preferences.
			iconIds[i] = VGResourceHelper.getDrawableId(images[i].substring(images[i].indexOf('/') + 1, images[i].lastIndexOf('.')));
		}

		ListView list = (ListView)findViewById(android.R.id.list);
		list.setSoundEffectsEnabled(MWView.sounds);
		list.setAdapter(new ChoiceAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
			}
		});
		for (int i = 0; i < values.length; ++i) {
			if (values[i].equals(defValue)) {list.setSelection(i);}
		}
	}

	private void choose(int position) {
		Preferences prefs = Preferences.instance;
		// Without the settings screen behind it there is nothing to apply the choice to.
		if (prefs != null) {
			switch (prefType) {
				case 1: prefs.changeBackGround(values[position], iconIds[position]); break;
				case 2: prefs.changeCardBack(values[position], iconIds[position]); break;
				default: prefs.changeCardFace(values[position], iconIds[position]); break;
			}
		}
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
	}

	private class ChoiceAdapter extends BaseAdapter {
		public int getCount() { return values.length; }

		public Object getItem(int position) { return values[position]; }

		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : getLayoutInflater().inflate(VGResourceHelper.getLayoutId("nd1_mylist_item"), parent, false);
			((ImageView)row.findViewById(VGResourceHelper.getId("image"))).setImageResource(iconIds[position]);
			((TextView)row.findViewById(android.R.id.text1)).setText(titles[position]);
			((ImageView)row.findViewById(VGResourceHelper.getId("check"))).setImageResource(VGResourceHelper.getDrawableId(values[position].equals(defValue) ? "nd1_radio_on" : "nd1_radio_off"));
			return row;
		}
	}
}
