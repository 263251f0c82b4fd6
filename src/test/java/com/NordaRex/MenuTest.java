/*
 * Drives each app screen under Robolectric and hands it to Host.checkMenu, then checks that the
 * Help screen's text view holds the HELP_CONTENT string.
 */
package com.NordaRex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void eachMenuItemOpensTheScreenItNames() throws Exception {
		Host.checkMenu(() -> Robolectric.buildActivity(ImageGriD.class).setup().get());
		// AddCamera and Preferences get a CameraID extra: AddCamera gets the name string "Camera
		// 1", and Preferences gets the int -1.
		Host.checkMenu(() -> Robolectric.buildActivity(AddCamera.class,
				new Intent().putExtra("CameraID", "Camera 1")).setup().get());
		Host.checkMenu(() -> Robolectric.buildActivity(Grid.class).setup().get());
		Host.checkMenu(() -> Robolectric.buildActivity(DeleteCamera.class).setup().get());
		Host.checkMenu(() -> Robolectric.buildActivity(Preferences.class,
				new Intent().putExtra("CameraID", -1)).setup().get());
		Host.checkMenu(() -> Robolectric.buildActivity(Help.class).setup().get());
	}

	@Test
	public void helpShowsTheHelpText() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		ViewGroup content = help.findViewById(android.R.id.content);
		// The text view is found by position, as the first child of the first child of the content
		// frame, so any change to the Help layout's nesting breaks this lookup.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(help.getString(R.string.HELP_CONTENT), text.getText().toString());
	}
}
