package com.NordaRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host; not a test. Starts the launcher activity that the
 * manifest names, lets its checks finish, and prints the screen it opened and what that shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
		Activity screen = open(next[0]);
		System.out.println("Started " + launcher.getClass().getSimpleName() + ", which opened "
				+ screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\":");
		print(screen.findViewById(android.R.id.content), "  ");
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
