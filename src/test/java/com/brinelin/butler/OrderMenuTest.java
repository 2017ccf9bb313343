/*
 * Exercises the table menu opened by a table code. It covers the header and category pages, the
 * basket's add, remove, total and ten-unit limit, the note dialog, sending an order, and the error
 * dialogs. loaded waits until the loading layout is gone or a dialog appears. The page helpers
 * move the menu pager to reach a page's fragment and its list rows. outcome shows OrderMenu's
 * waiting dialog directly with an order string, so each service answer can be checked without
 * filling a basket.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;

public class OrderMenuTest extends HostedTest {

	/** The table's menu once its load has ended, shown or with a dialog. */
	static OrderMenu loaded(OrderMenu order) throws Exception {
		// Either end counts, because a failed load shows a dialog while the loading layout may
		// stay visible.
		waitFor(() -> order.layLoading.getVisibility() == View.GONE || dialog(order) != null);
		return order;
	}

	static OrderMenu openTable(String code) throws Exception {
		return loaded(launch(OrderMenu.class, "TABLECODE", code));
	}

	static MenuFragment page(OrderMenu order, int page) {
		order.pagerMenuItems.setCurrentItem(page);
		idle();
		// Setting the current item and idling makes the pager create that page's fragment before
		// it is looked up by its tag.
		return (MenuFragment) order.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerMenuItems + ":" + page);
	}

	/** Touches + (or -) on a product row of a category page. */
	static void press(OrderMenu order, int page, int row, int button) {
		ListView list = page(order, page).lstMenu;
		// getChildAt counts the rows currently laid out from the top, so the row indices assume
		// the list has not scrolled.
		list.getChildAt(row).findViewById(button).performClick();
		idle();
	}

	@Test public void tableMenuShowsVenueTableAndPricedCategories() throws Exception {
		signIn();
		ActivityController<OrderMenu> controller = start(OrderMenu.class, "TABLECODE", "CB04");
		OrderMenu order = loaded(controller.get());
		assertEquals("CAFÉ BRINE\nTable 4", text(order, R.id.btnInfo));
		assertEquals(5, order.pagerMenuItems.getAdapter().getCount());
		assertEquals("Ice cream\n", texts(page(order, 4).getView()));
		String coffee = texts(page(order, 0).getView());
		assertTrue(coffee, coffee.contains("Coffee\n") && coffee.contains("Espresso 1 cup\n9.95 kn") && coffee.contains("Cappuccino 1 cup\n12.50 kn"));
		assertTrue(texts(page(order, 1).getView()).contains("Water 0.25 l\n4.35 kn"));

		// The recreated menu loads again, and loaded waits for that before the second page is
		// read.
		controller.recreate();
		assertTrue(texts(page(loaded(controller.get()), 1).getView()).contains("Water 0.25 l\n4.35 kn"));
	}

	@Test public void unknownTableOrSessionShowsErrorAndOkCloses() throws Exception {
		// With no stored user the session error shows; after signIn an unknown table code gives
		// the scan error.
		OrderMenu noUser = openTable("CB01");
		assertEquals(string(R.string.txt_session_error), dialogText(noUser));
		signIn();
		OrderMenu unknown = openTable("NOPE");
		assertEquals(string(R.string.txt_scan_error), dialogText(unknown));
		answer(unknown, true);
		assertTrue(unknown.isFinishing());

		PausedExecutorService calls = holdCalls();
		// The held call runs only after the menu has saved state and stopped, so the scan error
		// must appear when it resumes.
		ActivityController<OrderMenu> covered = start(OrderMenu.class, "TABLECODE", "NOPE");
		covered.pause().saveInstanceState(new Bundle()).stop();
		calls.runAll();
		idle();
		covered.restart().start().resume();
		assertEquals(string(R.string.txt_scan_error), dialogText(covered.get()));
	}

	@Test public void basketAddsRemovesTotalsViewsAndCancels() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		assertEquals(View.GONE, order.layOrderView.getVisibility());
		press(order, 0, 0, R.id.btnOrder);
		press(order, 0, 0, R.id.btnOrder);
		press(order, 0, 2, R.id.btnOrder);
		press(order, 0, 3, R.id.btnOrder);
		assertEquals("20.70 kn", text(order, R.id.txtOrderTotal));
		// Two units of row 0 at 9.95 make 19.90, so removing both leaves 20.70 - 19.90 = 0.80 kn
		// for rows 2 and 3.
		press(order, 0, 0, R.id.btnDelete);
		press(order, 0, 0, R.id.btnDelete);
		assertEquals("0.80 kn", text(order, R.id.txtOrderTotal));

		order.findViewById(R.id.btnOrderView).performClick();
		idle();
		assertEquals(View.VISIBLE, order.pagerOrderItems.getVisibility());
		String shown = texts(order.pagerOrderItems);
		// The order page lists only units still in the basket, so Espresso must be gone.
		assertTrue(shown, shown.contains("Your order\n") && shown.contains("Milk 0.05 l\n0.70 kn\n") && !shown.contains("Espresso"));
		order.findViewById(R.id.btnOrderBack).performClick();
		idle();
		assertEquals(View.VISIBLE, order.pagerMenuItems.getVisibility());
		order.findViewById(R.id.btnOrderCancel).performClick();
		// Cancel must zero the total and hide the order bar straight away, without an idle.
		assertEquals("0.00 kn", text(order, R.id.txtOrderTotal));
		assertEquals(View.GONE, order.layOrderView.getVisibility());
	}

	@Test public void basketTakesTenUnitsAtMost() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		// Alternating rows 0 and 1 puts five of each in the basket, ten units in all, with no
		// dialog.
		for (int i = 0; i < 10; i++)
			press(order, 0, i % 2, R.id.btnOrder);
		assertEquals(null, dialog(order));
		// The eleventh unit is refused with a dialog, and the total keeps 5 × 9.95 + 5 × 12.50 =
		// 112.25 kn.
		press(order, 0, 2, R.id.btnOrder);
		assertEquals(string(R.string.txt_max_items_error), dialogText(order));
		assertEquals("112.25 kn", text(order, R.id.txtOrderTotal));
	}

	/** Types the note into the message dialog and confirms it; returns the dialog's question. */
	static String note(OrderMenu order, String text) throws Exception {
		touch(order.btnMessage);
		String question = dialogText(order);
		((EditText) dialog(order).getView().findViewById(R.id.txtEditMessage)).setText(text);
		answer(order, true);
		return question;
	}

	@Test public void noteShowsOnTheOrderPageAndItsCancelBackOrOrderCancelClearsIt() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		press(order, 0, 1, R.id.btnOrder);
		order.findViewById(R.id.btnOrderView).performClick();
		assertEquals(string(R.string.txt_enter_message), note(order, "No sugar"));
		// A set note hides the message button; clearing it by its own cancel, by back or by order
		// cancel shows the button again and resets Message to the empty string.
		assertEquals(View.GONE, order.findViewById(R.id.btnMessage).getVisibility());
		assertTrue(texts(order.pagerOrderItems).contains("No sugar"));

		touch(order.pagerOrderItems.findViewById(R.id.btnMessageCancel));
		assertFalse(texts(order.pagerOrderItems).contains("No sugar"));
		assertEquals(View.VISIBLE, order.findViewById(R.id.btnMessage).getVisibility());
		assertEquals("", order.Message);

		note(order, "No milk");
		order.btnOrderBack.performClick();
		assertEquals(View.VISIBLE, order.btnMessage.getVisibility());
		assertEquals("", order.Message);
		note(order, "No milk");
		order.btnOrderCancel.performClick();
		assertEquals(View.VISIBLE, order.btnMessage.getVisibility());
		assertEquals("", order.Message);
	}

	@Test public void sentOrderReachesTheServiceAndBecomesTheLastRound() throws Exception {
		signIn();
		service.setChunked(true);
		OrderMenu order = openTable("CB02");
		press(order, 0, 0, R.id.btnOrder);
		press(order, 0, 0, R.id.btnOrder);
		press(order, 1, 0, R.id.btnOrder);
		order.findViewById(R.id.btnOrderView).performClick();
		note(order, "No ice");
		order.findViewById(R.id.btnOrderConfirm).performClick();
		assertEquals(string(R.string.txt_order_successfull), dialogText(order));
		assertEquals("0.00 kn", text(order, R.id.txtOrderTotal));
		// The stored last round must list the sent items in the form orderSet takes after Items=,
		// with a leading colon.
		assertEquals(":101?10#2,201?20#1", context().getSharedPreferences("BrinelinBTData", 0).getString("BrinelinBTLastRound", null));

		// The unit's documents with Status 2 must hold only this order, with its table title, the
		// note in Txt2 and one line per product.
		JSONArray documents = call(new ButlerJSONWebservice(context()).documentListGet("Unit=" + service.unitId() + ";Type=QR;Status=2;")).getJSONArray("DocumentData");
		assertEquals(1, documents.length());
		assertEquals("2", documents.getJSONObject(0).getString("TableTitle"));
		assertEquals("No ice", documents.getJSONObject(0).getString("Txt2"));
		assertEquals(2, documents.getJSONObject(0).getJSONArray("DocumentItemData").length());
	}

	/** Shows OrderMenu's waiting dialog for the order and returns the outcome it shows. */
	static String outcome(OrderMenu order, String r) throws Exception {
		// Shown under the alert_fragment tag that dialog() looks up; r is the order string the
		// dialog is given.
		new AlertFragment(3, 101, 0, r).show(order.getSupportFragmentManager(), "alert_fragment");
		String shown = dialogText(order);
		answer(order, true);
		return shown;
	}

	@Test public void waitingDialogShowsEachOutcome() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		String sent = "Tab=CB01;Message=;Items=101?10#1;";
		assertEquals(string(R.string.txt_order_successfull), outcome(order, sent));
		// The order with item 999 gives the no-session error; on a restarted service the session
		// error shows, and on a stopped one the connection error.
		assertEquals(string(R.string.txt_no_session_error), outcome(order, "Tab=CB01;Message=;Items=999?10#1;"));
		service.stop();
		service = cafe.CafeService.start();
		assertEquals(string(R.string.txt_session_error), outcome(order, sent));
		service.stop();
		assertEquals(string(R.string.txt_connection_error), outcome(order, sent));
	}

	@Test public void backKeyAsksAndOkClosesTheMenu() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		// Back must ask before leaving, and OK then finishes the menu.
		order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(string(R.string.txt_exit_main_menu), dialogText(order));
		answer(order, true);
		assertTrue(order.isFinishing());
	}
}
