/*
 * Activity that shows the rules layout at full window size and plays the dialog enter and exit
 * animations when its content is set and when it finishes. rulesDone takes the View argument an
 * onClick handler needs and simply finishes the activity.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.little.tools.VGResourceHelper;

public class Rules extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(VGResourceHelper.getLayoutId("nd1_rules"));
	}
	
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		// Set layout
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Animate
		overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
	}
	
	public void rulesDone(View view)
	{
		this.finish();
	}
	
	public void finish()
	{
		super.finish();
	    // Animate
	    overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
	}
	
}
