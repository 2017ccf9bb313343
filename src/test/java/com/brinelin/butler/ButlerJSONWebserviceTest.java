/*
 * Calls each request method against the running service, first with no stored user and then after
 * signIn, and checks a field of every reply. The order from orderSet and the request from
 * requestSet are then found in the unit's lists, given a new status, and seen to leave those
 * lists. Each step depends on the earlier ones, so the calls must keep this order.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class ButlerJSONWebserviceTest extends HostedTest {

	@Test public void eachCallReachesTheServiceAndReturnsItsAnswer() throws Exception {
		ButlerJSONWebservice anonymous = new ButlerJSONWebservice(context());
		assertEquals(0, call(anonymous.databaseCheckVersion("Version=1;")).getInt("Result"));
		assertEquals(3, call(anonymous.tableScan("Tab=CB01;")).getInt("Result"));
		signIn();

		ButlerJSONWebservice ws = new ButlerJSONWebservice(context());
		assertEquals(3, call(ws.tweetListGet("")).getJSONArray("TweetData").length());
		assertEquals("Coffee", call(ws.tableScan("Tab=CB01;")).getJSONArray("CategoryData").getJSONObject(0).getString("Title"));
		String order = call(ws.orderSet("Tab=CB01;Message=Hi;Items=101?10#1;")).getString("OrderId");
		assertEquals(0, call(ws.requestSet("Tab=CB01;Type=1;")).getInt("Result"));

		// With Status=2 in the filter, the lists hold the new order and request; after each is set
		// to Status=1, both lists come back empty.
		String unit = "Unit=" + service.unitId() + ";Type=QR;Status=2;";
		assertEquals(6, call(ws.tableListGet(unit)).getJSONArray("TableData").length());
		JSONObject both = call(ws.documentAndRequestListGet(unit));
		assertEquals(order, both.getJSONArray("DocumentData").getJSONObject(0).getString("DocumentId"));
		// The request id is read from the combined reply, so requestSetStatus targets the request
		// made by requestSet.
		String request = both.getJSONArray("RequestData").getJSONObject(0).getString("RequestId");
		assertEquals(1, call(ws.documentListGet(unit)).getJSONArray("DocumentData").length());
		assertEquals(1, call(ws.requestListGet(unit)).getJSONArray("RequestData").length());

		assertEquals(0, call(ws.documentSetStatus("Doc=" + order + ";Status=1;")).getInt("Result"));
		assertEquals(0, call(ws.requestSetStatus("Request=" + request + ";Status=1;")).getInt("Result"));
		assertEquals(0, call(ws.documentListGet(unit)).getJSONArray("DocumentData").length());
		assertEquals(0, call(ws.requestListGet(unit)).getJSONArray("RequestData").length());
		// An unknown document id yields Result 9 in the reply rather than a thrown exception.
		assertEquals(9, call(ws.documentSetStatus("Doc=nope;Status=1;")).getInt("Result"));
	}
}
