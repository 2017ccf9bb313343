/*
 * Tests the main menu's first-run path, news in the stored language, its error dialogs and the
 * scan-to-order flow against the service. Some tests park the screen's AsyncTasks in a paused
 * executor and finish them while the menu is stopped, then check that the result shows once it
 * resumes. The QR test draws an NV21 camera frame with ZXing's writer and feeds it to the shadow
 * camera's preview callback. It then passes ScanQRCode's result intent back to the menu.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class MainMenuTest extends HostedTest {

	@Test public void firstRunMakesUserOpensOptionsThenHelpThenLoadsNews() throws Exception {
		service.setChunked(true);
		MainMenu menu = launch(MainMenu.class);
		// The stored user is checked only once the tweet pager is visible.
		waitFor(() -> menu.pagerTweets.getVisibility() == View.VISIBLE);
		assertFalse(new StoredData(context()).getUserId().isEmpty());
		Intent options = shadowOf(menu).getNextStartedActivity();
		assertEquals(OptionsMenu.class.getName(), options.getComponent().getClassName());
		// First is the string "1" on a first run; the other tests open OptionsMenu with "0".
		assertEquals("1", options.getStringExtra("First"));

		OptionsMenu first = Robolectric.buildActivity(OptionsMenu.class, options).setup().get();
		touch(first.findViewById(R.id.btnOK));
		assertEquals(HelpMenu.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// OK on the first-run options must start HelpMenu and finish the options screen.
		assertTrue(first.isFinishing());
	}

	@Test public void newsComeInTheStoredLanguageAndReloadAfterItChanges() throws Exception {
		signIn();
		ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = controller.get();
		// The counter text follows the stored language, which is how the reload after the change
		// is detected.
		waitFor(() -> texts(menu.pagerTweets).contains("1 of 3"));
		assertTrue(texts(menu.pagerTweets).contains("Welcome to Café Brine"));

		// The menu is paused and stopped, not destroyed, so returning runs restart, start and
		// resume on the same instance, which must reload the news in the new language.
		controller.pause().stop();
		OptionsMenu options = launch(OptionsMenu.class, "First", "0");
		touch(options.findViewById(R.id.btnLangHr));
		touch(options.findViewById(R.id.btnOK));
		controller.restart().start().resume();
		waitFor(() -> texts(menu.pagerTweets).contains("1 od 3"));
		assertTrue(texts(menu.pagerTweets).contains("Dobro došli u Café Brine"));
		controller.recreate();
		waitFor(() -> texts(controller.get().pagerTweets).contains("Dobro došli u Café Brine\n"));
	}

	@Test public void failedUserCreationShowsItsErrorWhenOptionsClose() throws Exception {
		PausedExecutorService calls = holdCalls();
		ActivityController<MainMenu> controller = start(MainMenu.class);
		// The first runAll lets the menu get as far as starting OptionsMenu; the calls still
		// queued run only after the menu has saved state and the service has stopped, so they fail
		// while it is stopped.
		calls.runAll();
		idle();
		assertEquals(OptionsMenu.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		controller.pause().saveInstanceState(new Bundle()).stop();
		service.stop();
		calls.runAll();
		idle();
		controller.restart().start().resume();
		// The connection error must still appear after resume, though the failure came while the
		// menu was stopped.
		assertEquals(string(R.string.txt_connection_error), dialogText(controller.get()));
	}

	@Test public void rejectedVersionShowsErrorAndOkClosesTheApp() throws Exception {
		// A minimum version of 2 makes the service reject the app's version check.
		service.setMinVersion(2);
		MainMenu menu = launch(MainMenu.class);
		assertEquals(string(R.string.txt_version_error), dialogText(menu));
		answer(menu, true);
		assertTrue(menu.isFinishing());
	}

	@Test public void failedCallShowsConnectionErrorAndStays() throws Exception {
		service.stop();
		MainMenu menu = launch(MainMenu.class);
		assertEquals(string(R.string.txt_connection_error), dialogText(menu));
		answer(menu, true);
		// Unlike the version and network errors, OK here leaves the menu open.
		assertFalse(menu.isFinishing());
	}

	@Test public void noNetworkShowsErrorAndOkClosesTheApp() throws Exception {
		// A null active network makes the screen see no connection at all.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainMenu menu = launch(MainMenu.class);
		assertEquals(string(R.string.txt_internet_connection_error), dialogText(menu));
		answer(menu, true);
		assertTrue(menu.isFinishing());
	}

	/** A camera frame in NV21 showing the QR code of the text on white. */
	static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
		// The code is requested at height - 40 pixels square, leaving about 20 pixels of margin
		// above and below; QRCodeWriter returns a matrix at least that size.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height - 40, height - 40);
		// NV21 is width*height luma bytes followed by half as many interleaved chroma bytes; for
		// 640x480 that is 307200 + 153600 = 460800.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) 255);
		// Chroma 128 carries no colour, so the frame is white where luma is 255 and black where
		// modules are set to 0 below.
		Arrays.fill(frame, width * height, frame.length, (byte) 128);
		// Centres the matrix; a 440-square code in a 640x480 frame starts at left 100, top 20.
		int left = (width - code.getWidth()) / 2, top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(top + y) * width + left + x] = 0;
		return frame;
	}

	@Test public void scannedTableCodeOpensItsMenu() throws Exception {
		signIn();
		MainMenu menu = launch(MainMenu.class);
		touch(menu.findViewById(R.id.btnScanQRCode));
		IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(ScanQRCode.class.getName(), scan.intent.getComponent().getClassName());

		// ScanQRCode checks the permission in onResume, so it is granted before setup; otherwise
		// the screen would request it and never open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<ScanQRCode> scanner = Robolectric.buildActivity(ScanQRCode.class, scan.intent).setup();
		Camera camera = scanner.get().camera;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// invokePreviewCallback calls onPreviewFrame just as a camera frame would.
		shadowOf(camera).invokePreviewCallback(frameWithQrCode("CB01", size.width, size.height));
		assertTrue(scanner.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
		scanner.pause();
		// Pausing the finished scanner must release the camera.
		assertTrue(shadowOf(camera).isReleased());

		// Handing the scanner's result to the menu must start OrderMenu with the scanned text as
		// TABLECODE.
		shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner.get()).getResultIntent());
		Intent order = shadowOf(menu).getNextStartedActivity();
		assertEquals(OrderMenu.class.getName(), order.getComponent().getClassName());
		assertEquals("CB01", order.getStringExtra("TABLECODE"));
	}
}
