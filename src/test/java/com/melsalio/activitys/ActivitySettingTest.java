/*
 * Checks that ActivitySetting's two check boxes show the flags stored in the "pushcheck"
 * preferences and write each flip back at once. It also checks that the back button finishes the
 * screen. The flag is stored between two launches, so the second instance shows a value it did not
 * write itself.
 */
package com.melsalio.activitys;

import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.melsalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J17: the two boxes flip "AllFont" and "Retrograde" in the store "pushcheck", shown as stored. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {

	@Test
	public void boxesShowAndFlipTheStoredFlags() {
		ActivitySetting a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		SharedPreferences sp = a.getSharedPreferences("pushcheck", 0);
		// commit writes synchronously, so the next instance reads the new value on create.
		sp.edit().putBoolean("AllFont", true).commit();
		// reopened: the stored flag is shown, and showing it writes nothing back
		a = Robolectric.buildActivity(ActivitySetting.class).setup().get();
		CheckBox font = (CheckBox) a.findViewById(R.id.ID_CHECKBOXFONT);
		CheckBox ret = (CheckBox) a.findViewById(R.id.ID_CHECKRET);
		assertTrue(font.isChecked());
		assertFalse(ret.isChecked());
		assertTrue(sp.getBoolean("AllFont", false));

		font.performClick();
		ret.performClick();
		assertFalse(font.isChecked());
		assertFalse(sp.getBoolean("AllFont", true));
		assertTrue(ret.isChecked());
		assertTrue(sp.getBoolean("Retrograde", false));
		// A second click writes false again, so the listener stores the box's current state rather
		// than only setting it.
		ret.performClick();
		assertFalse(ret.isChecked());
		assertFalse(sp.getBoolean("Retrograde", true));

		a.findViewById(R.id.ID_BACK_BTN).performClick();
		assertTrue(a.isFinishing());
	}
}
