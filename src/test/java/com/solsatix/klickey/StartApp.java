package com.solsatix.klickey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.droidkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric: the launcher activity that the manifest names, then,
 * after the splash's 3 s, the screen that it opens. Prints the main screen's rows, one a line.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(screen, next).setup().get();

		ListView listView = main.findViewById(R.id.listView);
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			System.out.println(((TextView) row.findViewById(R.id.slotName)).getText() + "\t"
					+ ((TextView) row.findViewById(R.id.assignedName)).getText());
		}
	}
}
