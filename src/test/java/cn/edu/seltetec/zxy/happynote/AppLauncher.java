/*
 * Launches the app once under Robolectric and dumps each screen it shows as indented text. The
 * splash activity is built from the package's launch intent and printed. Its thread is then joined
 * and the main looper drained, and the activity it asked for is built from that intent and printed
 * too. The printer walks the view tree, skipping hidden views, expanding list adapters and folding
 * sibling text views into rows.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric stands in for the phone. It starts the manifest's launcher activity, lets
 * the 1 s splash pass, and prints the screen then showing. It asserts nothing, so the test run
 * leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SplashActivity splash = (SplashActivity) Robolectric
				.buildActivity(SplashActivity.class, launch).setup().get();
		print(splash);
		// Joining first means anything the splash thread posted is already queued when idle() runs
		// it.
		splash.thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		print(screen);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A list is printed item by item from its adapter, so items that are not laid out still
		// appear; its id must resolve to a resource name.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println(indent + "[" + view.getResources().getResourceEntryName(view.getId()) + "]");
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  - ");
			}
		} else if (view instanceof ViewGroup) {
			StringBuilder row = new StringBuilder();
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// Visible text children that are not buttons join one row, three spaces apart, so
				// texts A and B print as "A   B" after trim; buttons and other views recurse.
				if (child instanceof TextView && !(child instanceof android.widget.Button)
						&& child.getVisibility() == View.VISIBLE) {
					row.append(((TextView) child).getText()).append("   ");
				} else {
					print(child, indent);
				}
			}
			if (row.length() > 0) {
				System.out.println(indent + row.toString().trim());
			}
		} else if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}
}
