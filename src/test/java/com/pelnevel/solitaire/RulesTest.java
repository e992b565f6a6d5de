/*
 * Opens the Rules activity under Robolectric, checks that its layout is shown, then clicks Done
 * and expects the activity to be finishing.
 */
package com.pelnevel.solitaire;

import static org.junit.Assert.assertTrue;

import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void rulesScreenShowsItsLayoutAndDoneClosesIt() {
		Rules rules = Robolectric.buildActivity(Rules.class).setup().get();
		assertTrue(rules.findViewById(R.id.rulesLayout).isShown());

		((Button) rules.findViewById(R.id.done)).performClick();
		// isFinishing turns true once finish() has run, so Done must end the screen.
		assertTrue(rules.isFinishing());
	}
}
