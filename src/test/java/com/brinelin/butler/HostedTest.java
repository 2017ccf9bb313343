/*
 * Starts a service before every test and stops it after, under ButlerRunner, so Robolectric
 * supplies the Android classes. The static helpers build activities from key and value extras and
 * bring them to resume, turn HTTP replies into JSON, and park AsyncTask work in a paused executor.
 * waitFor polls the main looper until a condition holds, so tests can read dialogs and views that
 * appear only after background calls.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cafe.CafeService;

import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs each test against a fresh café service replacement, with helpers to drive the screens. */
@RunWith(ButlerRunner.class)
public abstract class HostedTest {

	/**
	 * A test may replace it with a new CafeService.start(); stopService stops whichever one the
	 * field holds at the end.
	 */
	CafeService service;

	@Before public void startService() throws Exception {
		service = CafeService.start();
	}

	@After public void stopService() {
		service.stop();
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A guest user made by the service, stored as the app stores it. */
	static void signIn() throws Exception {
		// Creates the user through the service and writes the reply's Id field into StoredData
		// before any screen is opened.
		new StoredData(context()).setUserId(call(new ButlerJSONWebservice(context()).createAnonymous()).getString("Id"));
	}

	static JSONObject call(HttpResponse response) throws Exception {
		// Reads the whole entity as a string; a body that is not a JSON object makes the
		// JSONObject constructor throw.
		return new JSONObject(EntityUtils.toString(response.getEntity()));
	}

	static <T extends Activity> ActivityController<T> start(Class<T> type, String... extras) {
		Intent intent = new Intent(context(), type);
		// Extras come in key, value pairs: start(X, "TABLECODE", "CB01") puts one extra, and an
		// odd count throws on the last key's missing value.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// setup takes the activity through create, start, resume and visible; idle then runs what
		// those steps posted to the main looper.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	static <T extends Activity> T launch(Class<T> type, String... extras) {
		return start(type, extras).get();
	}

	/** Holds the screens' web calls until the test runs them. */
	static PausedExecutorService holdCalls() {
		PausedExecutorService calls = new PausedExecutorService();
		// AsyncTasks started after this point queue on the returned executor and run only when the
		// test calls runAll.
		ShadowPausedAsyncTask.overrideExecutor(calls);
		return calls;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the AsyncTasks run until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// A ten-second wall-clock limit; each pass idles the main looper, then sleeps 10 ms so
		// background threads can deliver their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text the view and its shown children hold, one per line. */
	static String texts(View v) {
		// A hidden or gone view adds nothing, and its children are skipped with it.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Buttons are TextViews too, so a visible layout with a TextView "2" and a Button "OK"
		// gives 2 and OK, each followed by a newline.
		String all = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all += texts(((ViewGroup) v).getChildAt(i));
		return all;
	}

	static String string(int id) {
		return context().getString(id);
	}

	static AlertFragment dialog(FragmentActivity activity) {
		return (AlertFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_fragment");
	}

	/** The text the open dialog shows, once it is no longer empty. */
	static String dialogText(FragmentActivity activity) throws Exception {
		// The fragment alone is not enough: its view, a non-empty message and a visible confirm
		// button must all be present before the text is read.
		waitFor(() -> dialog(activity) != null && dialog(activity).getView() != null
				&& ((TextView) dialog(activity).getView().findViewById(R.id.txtText)).length() > 0
				&& dialog(activity).getView().findViewById(R.id.btnConfirm).getVisibility() == View.VISIBLE);
		return ((TextView) dialog(activity).getView().findViewById(R.id.txtText)).getText().toString();
	}

	static void answer(FragmentActivity activity, boolean confirm) {
		// Touches the open dialog's confirm or cancel button, then idles so the answer takes
		// effect.
		touch(dialog(activity).getView().findViewById(confirm ? R.id.btnConfirm : R.id.btnCancel));
	}
}
