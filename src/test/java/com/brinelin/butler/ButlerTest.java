/*
 * Drives the Butler floor plan against the service. The guest made in the @Before places orders
 * and requests, then the screen is opened for the service's unit. The tests check its table
 * buttons, order tabs and web calls. The helpers find a table's button by its computed id and
 * reduce its background, bottom icon, title and bounds to strings, so each expectation fits one
 * assertEquals. The timer tests move the main looper's clock forward to fire the polling.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cafe.CafeService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ButlerTest extends HostedTest {

	/**
	 * Built in guestAtTheTables after signIn; pollingGoesOnAfterAFailedPoll rebuilds it against
	 * the restarted service.
	 */
	ButlerJSONWebservice guest;

	@Before public void guestAtTheTables() throws Exception {
		signIn();
		guest = new ButlerJSONWebservice(context());
	}

	ActivityController<Butler> floorPlan() throws Exception {
		// The unit id goes in as a string extra, because start pairs its varargs as key then
		// value.
		return start(Butler.class, "OrganizationUnitId", service.unitId());
	}

	Butler openFloorPlan() throws Exception {
		return floorPlan().get();
	}

	/** The floor plan's button of table n, by the id Butler gives it. */
	static Button table(Butler butler, int n) {
		// Table n has id 7000 + n - 1, so table 1 is 7000 and table 3 is 7002.
		return butler.findViewById(7000 + n - 1);
	}

	/** The table's background: a drawable resource, or the colour it is painted with. */
	static String look(Butler butler, int table) {
		Button b = table(butler, table);
		// Index 3 of getCompoundDrawables is the bottom drawable; when present its resource id
		// follows a space, so a table with an icon reads as two ids.
		String icon = b.getCompoundDrawables()[3] == null ? "" : " " + shadowOf(b.getCompoundDrawables()[3]).getCreatedFromResId();
		if (b.getBackground() instanceof ColorDrawable)
			return String.format("#%06X", ((ColorDrawable) b.getBackground()).getColor() & 0xFFFFFF) + icon;
		return shadowOf(b.getBackground()).getCreatedFromResId() + icon;
	}

	/** The table's title, position and size on the floor plan. */
	static String place(Butler butler, int table) {
		Button b = table(butler, table);
		// x and y are truncated to whole pixels, giving e.g. "3 225,10 80x60" for title 3 at
		// (225,10) sized 80 by 60.
		return b.getText() + " " + (int) b.getX() + "," + (int) b.getY() + " " + b.getWidth() + "x" + b.getHeight();
	}

	static int tabs(Butler butler) {
		// The tests take the child count of the indicator's first child as the number of order
		// tabs shown.
		return ((ViewGroup) butler.indicator.getChildAt(0)).getChildCount();
	}

	@Test public void floorPlanShowsTablesOrdersAndRequests() throws Exception {
		guest.orderSet("Tab=CB02;Message=No ice;Items=101?10#2,301?30#1;");
		guest.requestSet("Tab=CB05;Type=2;");
		// Set after the guest's setup calls and before the screen's first load.
		service.setChunked(true);
		ActivityController<Butler> controller = floorPlan();
		Butler butler = controller.get();
		assertEquals(6, butler.layTables.getChildCount());
		assertEquals("3 225,10 80x60", place(butler, 3));
		assertEquals("2 115,10 70x70", place(butler, 2));
		assertEquals(R.drawable.round_shape_teal + " " + R.drawable.ic_price_list_white, look(butler, 2));
		assertEquals("#D24F84 " + R.drawable.ic_ashtray_white, look(butler, 5));
		assertEquals(R.drawable.round_shape_gray + "", look(butler, 4));
		assertEquals("#E7EDEC", look(butler, 1));

		assertEquals(1, tabs(butler));
		String order = texts(butler.pagerOrders);
		assertEquals("No ice\n2\nEspresso 1 cup\n9.95 kn\n1\nDraught beer 0.5 l\n18.75 kn\n", order);
		// recreate rebuilds the activity, and the order pager must show exactly the same text
		// afterwards.
		controller.recreate();
		assertEquals(order, texts(controller.get().pagerOrders));
	}

	@Test public void confirmAndCancelCloseTheOrderOnTheCurrentTab() throws Exception {
		String first = call(guest.orderSet("Tab=CB02;Message=;Items=101?10#1;")).getString("OrderId");
		String second = call(guest.orderSet("Tab=CB03;Message=;Items=201?20#1;")).getString("OrderId");
		service.setChunked(true);
		Butler butler = openFloorPlan();
		assertEquals(2, tabs(butler));
		// Confirm acts on the tab shown first, the order at table 2; idle runs what the click
		// posted to the main looper before the counts are read.
		butler.findViewById(R.id.btnOrderConfirm).performClick();
		idle();
		assertEquals(1, tabs(butler));
		assertEquals(R.drawable.round_shape_gray + "", look(butler, 2));
		butler.findViewById(R.id.btnOrderCancel).performClick();
		idle();
		assertEquals(0, tabs(butler));
		assertEquals("#E7EDEC", look(butler, 3));
		assertEquals(View.GONE, butler.layOrderConfirm.getVisibility());

		// The lookups check that confirm left the first order with Status 1 and cancel left the
		// second with Status 0.
		String unit = "Unit=" + service.unitId() + ";Type=QR;Status=";
		assertEquals(first, call(guest.documentListGet(unit + "1;")).getJSONArray("DocumentData").getJSONObject(0).getString("DocumentId"));
		assertEquals(second, call(guest.documentListGet(unit + "0;")).getJSONArray("DocumentData").getJSONObject(0).getString("DocumentId"));
	}

	@Test public void failedCallsShowConnectionError() throws Exception {
		guest.orderSet("Tab=CB02;Message=;Items=101?10#1;");
		Butler butler = openFloorPlan();
		// The service stops after the screen has loaded, so only the confirm call fails, and its
		// tab must remain.
		service.stop();
		butler.findViewById(R.id.btnOrderConfirm).performClick();
		assertEquals(string(R.string.txt_connection_error), dialogText(butler));
		assertEquals(1, tabs(butler));

		// A second screen opened while the service is down must show the error and lay out no
		// tables.
		Butler offline = openFloorPlan();
		assertEquals(string(R.string.txt_connection_error), dialogText(offline));
		assertEquals(0, offline.layTables.getChildCount());
	}

	@Test public void touchingATableTakesItsRequest() throws Exception {
		guest.requestSet("Tab=CB04;Type=3;");
		service.setChunked(true);
		Butler butler = openFloorPlan();
		assertEquals(R.drawable.round_shape_magenta + " " + R.drawable.ic_drink_white, look(butler, 4));
		// Only ACTION_DOWN is sent; that touch alone must take the request and grey the table.
		table(butler, 4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(R.drawable.round_shape_gray + "", look(butler, 4));
		assertEquals(0, call(guest.requestListGet("Unit=" + service.unitId() + ";")).getJSONArray("RequestData").length());
	}

	@Test public void timerReloadsEveryTwentyTicksAndRedrawsOnTheNextUntilTheScreenCloses() throws Exception {
		ActivityController<Butler> controller = floorPlan();
		Butler butler = controller.get();
		assertEquals(1, butler.wsCalledTimes);
		guest.orderSet("Tab=CB01;Message=;Items=102?10#1;");
		// After 20 seconds there is still one call. Second 21 brings the second call, and the new
		// order is drawn only one second later, on the next tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(1, butler.wsCalledTimes);
		assertEquals(0, tabs(butler));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, butler.wsCalledTimes);
		assertEquals(0, tabs(butler));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, tabs(butler));
		assertEquals("#39C4D9 " + R.drawable.ic_price_list_white, look(butler, 1));
		// A further 21 seconds after destroy add no call, so the timer must stop with the screen.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(2, butler.wsCalledTimes);
	}

	@Test public void pollingGoesOnAfterAFailedPoll() throws Exception {
		Butler butler = openFloorPlan();
		service.stop();
		// The poll that hits the stopped service still counts as a call, and polling must keep
		// going.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(2, butler.wsCalledTimes);
		service = CafeService.start();
		// The restarted service replaces the stopped one, so guestAtTheTables signs a user in with
		// it again before the new order.
		guestAtTheTables();
		guest.orderSet("Tab=CB06;Message=;Items=101?10#1;");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(3, butler.wsCalledTimes);
		assertEquals(1, tabs(butler));
		assertEquals(R.drawable.round_shape_teal + " " + R.drawable.ic_price_list_white, look(butler, 6));
	}
}
