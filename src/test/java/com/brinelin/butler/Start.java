package com.brinelin.butler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cafe.CafeService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: `mvn -q test -Dtest=Start` is the app's start here, with Robolectric as its host. It
 * starts the café service replacement from stubs/, launches the screen and prints what it shows.
 */
@RunWith(ButlerRunner.class)
public class Start {

	/** The guest app, from the launcher activity of the manifest. */
	@Test public void start() throws Exception {
		CafeService service = CafeService.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		settle(5000);
		show(activity);
		service.stop();
	}

	/** The staff screen, started with the café of the replacement as OrganizationUnitId. */
	@Test public void butler() throws Exception {
		CafeService service = CafeService.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Butler.class).putExtra("OrganizationUnitId", service.unitId());
		Activity activity = Robolectric.buildActivity(Butler.class, intent).setup().get();
		settle(1000);
		show(activity);
		service.stop();
	}

	/** Runs the main looper while background tasks finish. */
	static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		dump(activity.getWindow().getDecorView(), 0);
		Intent started = shadowOf(activity).peekNextStartedActivity();
		if (started != null)
			System.out.println("-> started " + started.getComponent().getShortClassName() + " " + started.getExtras());
	}

	static void dump(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String indent = "  ".repeat(depth);
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String where = v instanceof Button && ((View) v.getParent()).getId() == R.id.layTables ? " at " + (int) v.getX() + "," + (int) v.getY() : "";
			System.out.println(indent + "[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText() + where);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), depth + 1);
	}
}
