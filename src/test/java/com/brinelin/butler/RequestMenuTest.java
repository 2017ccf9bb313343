/*
 * Drives the request screen under Robolectric with buttons and dialogs, then reads back what the
 * service field stored through ButlerJSONWebservice, so each assertion proves what was actually
 * sent. Tests open the screen either from a table's order menu or directly with a TABLECODE extra.
 * The repeat-round test keeps the order menu and feeds it the screen's result with receiveResult.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

public class RequestMenuTest extends HostedTest {

	/** The table's menu, and the request screen its butler button opens. */
	static RequestMenu openRequests(OrderMenu order) {
		touch(order.findViewById(R.id.btnButler));
		// getNextStartedActivity takes the intent off the started list, so a second openRequests
		// on the same order menu gets the next one.
		Intent intent = shadowOf(order).getNextStartedActivity();
		RequestMenu requests = Robolectric.buildActivity(RequestMenu.class, intent).setup().get();
		idle();
		return requests;
	}

	@Test public void payIsAskedThenSentToTheService() throws Exception {
		signIn();
		// Chunked answers give no length beforehand, so the pay flow must read replies without
		// one.
		service.setChunked(true);
		RequestMenu requests = openRequests(OrderMenuTest.openTable("CB03"));
		assertEquals("CAFÉ BRINE\nTable 3", text(requests, R.id.btnInfo));
		touch(requests.findViewById(R.id.btnPay));
		assertEquals(string(R.string.txt_bill_ask), dialogText(requests));
		answer(requests, true);
		assertEquals(string(R.string.txt_request_successfull), dialogText(requests));

		// The pay button's request comes back as type 1 for table "3", the TableTitle of CB03.
		JSONArray pending = call(new ButlerJSONWebservice(context()).requestListGet("Unit=" + service.unitId() + ";Type=QR;Status=2;")).getJSONArray("RequestData");
		assertEquals(1, pending.length());
		assertEquals(1, pending.getJSONObject(0).getInt("Type"));
		assertEquals("3", pending.getJSONObject(0).getString("TableTitle"));
	}

	@Test public void recreatedScreenClosesTheWaitingDialogAndSendsTheRequestOnce() throws Exception {
		signIn();
		PausedExecutorService calls = holdCalls();
		ActivityController<RequestMenu> controller = start(RequestMenu.class, "TABLECODE", "CB03");
		touch(controller.get().findViewById(R.id.btnPay));
		answer(controller.get(), true);
		// The send is still held when the screen is recreated, so the new activity must show no
		// stale waiting dialog. After runAll, exactly 1 stored request shows the recreation did
		// not send it a second time.
		controller.recreate();
		assertEquals(null, dialog(controller.get()));
		calls.runAll();
		idle();
		assertEquals(1, call(new ButlerJSONWebservice(context()).requestListGet("Unit=" + service.unitId() + ";")).getJSONArray("RequestData").length());
	}

	@Test public void spilledDrinkDeclinedSendsNothingAndMenuButtonsGoBack() throws Exception {
		signIn();
		OrderMenu order = OrderMenuTest.openTable("CB03");
		RequestMenu requests = openRequests(order);
		touch(requests.findViewById(R.id.btnSpilledDrink));
		assertEquals(string(R.string.txt_spilled_drink_ask), dialogText(requests));
		answer(requests, false);
		assertEquals(null, dialog(requests));
		// Zero stored requests shows that declining the question sends nothing.
		assertEquals(0, call(new ButlerJSONWebservice(context()).requestListGet("Unit=" + service.unitId() + ";")).getJSONArray("RequestData").length());

		touch(requests.findViewById(R.id.btnNewOrder));
		assertTrue(requests.isFinishing());
		// The order menu object stays alive, so it can open the request screen again for the price
		// list button.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(requests).getResultCode());
		RequestMenu again = openRequests(order);
		touch(again.findViewById(R.id.btnPriceList));
		assertTrue(again.isFinishing());
	}

	@Test public void repeatRoundPutsTheLastRoundBackWithinTheLimit() throws Exception {
		signIn();
		// The empty part before ':' is the unit; items are productId?categoryId#quantity.
		new StoredData(context()).setLastRound(":101?10#2,201?20#1");
		OrderMenu order = OrderMenuTest.openTable("CB01");
		RequestMenu requests = openRequests(order);
		touch(requests.findViewById(R.id.btnRepeatRound));
		assertTrue(requests.isFinishing());
		assertEquals(4, shadowOf(requests).getResultCode());
		shadowOf(order).receiveResult(new Intent(context(), RequestMenu.class), 4, null);
		idle();
		assertEquals(View.VISIBLE, order.pagerOrderItems.getVisibility());
		// 2 × 9.95 + 1 × 4.35 = 24.25 kn, so both lines of the stored round were put back.
		assertEquals("24.25 kn", text(order, R.id.txtOrderTotal2));
		String shown = texts(order.pagerOrderItems);
		assertTrue(shown, shown.contains("2\nEspresso 1 cup\n9.95 kn\n") && shown.contains("1\nWater 0.25 l\n4.35 kn\n"));

		order.findViewById(R.id.btnOrderCancel).performClick();
		// 9 espressos and 3 waters make 12 items, too many to put back, so the order menu shows
		// the max-items error instead.
		new StoredData(context()).setLastRound(":101?10#9,201?20#3");
		OrderMenu full = OrderMenuTest.openTable("CB01");
		openRequests(full);
		shadowOf(full).receiveResult(new Intent(context(), RequestMenu.class), 4, null);
		assertEquals(string(R.string.txt_max_items_error), dialogText(full));
		assertEquals(10, full.ItemNum);
	}
}
