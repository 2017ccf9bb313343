/*
 * Checks that a last round saved as unit:productId?categoryId#quantity items comes back through
 * StoredData, and that malformed strings give no round.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ButlerRunner.class)
public class StoredDataTest {

	@Test public void lastRoundIsStoredAndParsedAndAMalformedOneGivesNone() {
		// A second StoredData reads the round, so the string is kept outside the object.
		new StoredData(RuntimeEnvironment.getApplication()).setLastRound("Bar1:12?3#2,15?4#1");
		StoredData stored = new StoredData(RuntimeEnvironment.getApplication());
		MenuItem[] round = stored.getLastRound();
		assertEquals(2, round.length);
		assertEquals("12 3 2", round[0].Id + " " + round[0].CategoryId + " " + round[0].Quantity);
		assertEquals("15 4 1", round[1].Id + " " + round[1].CategoryId + " " + round[1].Quantity);
		assertEquals("Bar1", stored.getLastRoundUnit());

		// A trailing comma, no category, a non-numeric quantity and an empty string each give
		// null, never a partial round.
		for (String malformed : new String[] {"Bar1:12?3#2,", "Bar1:12#2", "Bar1:12?3#two", ""}) {
			stored.setLastRound(malformed);
			assertNull(malformed, stored.getLastRound());
		}
	}
}
