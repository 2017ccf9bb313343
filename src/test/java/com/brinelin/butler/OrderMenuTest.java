package com.brinelin.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;

public class OrderMenuTest extends HostedTest {

	static OrderMenu openTable(String code) throws Exception {
		OrderMenu order = launch(OrderMenu.class, "TABLECODE", code);
		waitFor(() -> order.layLoading.getVisibility() == View.GONE || dialog(order) != null);
		return order;
	}

	static MenuFragment page(OrderMenu order, int page) {
		order.pagerMenuItems.setCurrentItem(page);
		idle();
		return (MenuFragment) order.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerMenuItems + ":" + page);
	}

	/** Touches + (or -) on a product row of a category page. */
	static void press(OrderMenu order, int page, int row, int button) {
		ListView list = page(order, page).lstMenu;
		list.getChildAt(row).findViewById(button).performClick();
		idle();
	}

	@Test public void tableMenuShowsVenueTableAndPricedCategories() throws Exception {
		signIn();
		OrderMenu order = openTable("CB04");
		assertEquals("CAFÉ BRINE\nTable 4", text(order, R.id.btnInfo));
		assertEquals(4, order.pagerMenuItems.getAdapter().getCount());
		String coffee = texts(page(order, 0).getView());
		assertTrue(coffee, coffee.contains("Coffee\n") && coffee.contains("Espresso 1 cup\n9.95 kn") && coffee.contains("Cappuccino 1 cup\n12.50 kn"));
		assertTrue(texts(page(order, 1).getView()).contains("Water 0.25 l\n4.35 kn"));
	}

	@Test public void unknownTableOrSessionShowsErrorAndOkCloses() throws Exception {
		OrderMenu noUser = openTable("CB01");
		assertEquals(string(R.string.txt_session_error), dialogText(noUser));
		signIn();
		OrderMenu unknown = openTable("NOPE");
		assertEquals(string(R.string.txt_scan_error), dialogText(unknown));
		answer(unknown, true);
		assertTrue(unknown.isFinishing());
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
		press(order, 0, 0, R.id.btnDelete);
		press(order, 0, 0, R.id.btnDelete);
		assertEquals("0.80 kn", text(order, R.id.txtOrderTotal));

		order.findViewById(R.id.btnOrderView).performClick();
		idle();
		assertEquals(View.VISIBLE, order.pagerOrderItems.getVisibility());
		String shown = texts(order.pagerOrderItems);
		assertTrue(shown, shown.contains("Your order\n") && shown.contains("Milk 0.05 l\n0.70 kn\n") && !shown.contains("Espresso"));
		order.findViewById(R.id.btnOrderBack).performClick();
		idle();
		assertEquals(View.VISIBLE, order.pagerMenuItems.getVisibility());
		order.findViewById(R.id.btnOrderCancel).performClick();
		assertEquals("0.00 kn", text(order, R.id.txtOrderTotal));
		assertEquals(View.GONE, order.layOrderView.getVisibility());
	}

	@Test public void basketTakesTenUnitsAtMost() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		for (int i = 0; i < 10; i++)
			press(order, 0, i % 2, R.id.btnOrder);
		assertEquals(null, dialog(order));
		press(order, 0, 2, R.id.btnOrder);
		assertEquals(string(R.string.txt_max_items_error), dialogText(order));
		assertEquals("112.25 kn", text(order, R.id.txtOrderTotal));
	}

	@Test public void noteShowsOnTheOrderPageAndItsCancelClearsIt() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		press(order, 0, 1, R.id.btnOrder);
		order.findViewById(R.id.btnOrderView).performClick();
		touch(order.findViewById(R.id.btnMessage));
		assertEquals(string(R.string.txt_enter_message), dialogText(order));
		((android.widget.EditText) dialog(order).getView().findViewById(R.id.txtEditMessage)).setText("No sugar");
		answer(order, true);
		assertEquals(View.GONE, order.findViewById(R.id.btnMessage).getVisibility());
		assertTrue(texts(order.pagerOrderItems).contains("No sugar"));

		touch(order.pagerOrderItems.findViewById(R.id.btnMessageCancel));
		assertTrue(!texts(order.pagerOrderItems).contains("No sugar"));
		assertEquals(View.VISIBLE, order.findViewById(R.id.btnMessage).getVisibility());
		assertEquals("", order.Message);
	}

	@Test public void sentOrderReachesTheServiceAndBecomesTheLastRound() throws Exception {
		signIn();
		OrderMenu order = openTable("CB02");
		press(order, 0, 0, R.id.btnOrder);
		press(order, 0, 0, R.id.btnOrder);
		press(order, 1, 0, R.id.btnOrder);
		order.findViewById(R.id.btnOrderView).performClick();
		touch(order.findViewById(R.id.btnMessage));
		((android.widget.EditText) dialog(order).getView().findViewById(R.id.txtEditMessage)).setText("No ice");
		answer(order, true);
		order.findViewById(R.id.btnOrderConfirm).performClick();
		assertEquals(string(R.string.txt_order_successfull), dialogText(order));
		assertEquals("0.00 kn", text(order, R.id.txtOrderTotal));
		assertEquals(":101?10#2,201?20#1", context().getSharedPreferences("BrinelinBTData", 0).getString("BrinelinBTLastRound", null));

		JSONArray documents = call(new ButlerJSONWebservice(context()).documentListGet("Unit=" + service.unitId() + ";Type=QR;Status=2;")).getJSONArray("DocumentData");
		assertEquals(1, documents.length());
		assertEquals("2", documents.getJSONObject(0).getString("TableTitle"));
		assertEquals("No ice", documents.getJSONObject(0).getString("Txt2"));
		assertEquals(2, documents.getJSONObject(0).getJSONArray("DocumentItemData").length());
	}

	/** The waiting dialog's outcome for each answer of OrderSet. */
	@Test public void waitingDialogShowsEachOutcome() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		String[][] cases = {{"Tab=CB01;Message=;Items=101?10#1;", "txt_order_successfull"},
				{"Tab=CB01;Message=;Items=999?10#1;", "txt_no_session_error"},
				{"restart", "txt_session_error"}, {"stop", "txt_connection_error"}};
		for (String[] c : cases) {
			String r = c[0];
			if (r.equals("restart") || r.equals("stop")) {
				service.stop();
				if (r.equals("restart"))
					service = cafe.CafeService.start();
				r = "Tab=CB01;Message=;Items=101?10#1;";
			}
			new AlertFragment(3, 101, 0, r).show(order.getSupportFragmentManager(), "alert_fragment");
			assertEquals(c[1], string(context().getResources().getIdentifier(c[1], "string", context().getPackageName())), dialogText(order));
			answer(order, true);
		}
	}

	@Test public void backKeyAsksAndOkClosesTheMenu() throws Exception {
		signIn();
		OrderMenu order = openTable("CB01");
		order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(string(R.string.txt_exit_main_menu), dialogText(order));
		answer(order, true);
		assertTrue(order.isFinishing());
	}
}
