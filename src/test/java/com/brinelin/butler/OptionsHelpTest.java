/*
 * Checks that choices on the options screen change its own views at once, are written to
 * StoredData, and shape the main menu opened afterwards. It also checks that the help tour pages
 * show their texts and the graphics of the stored colour. drawn compares backgrounds by the
 * resource id Robolectric records for a drawable, so it only works for drawables loaded from
 * resources.
 */
package com.brinelin.butler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class OptionsHelpTest extends HostedTest {

	static int drawn(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test public void languageAndColourAreStoredAndAppliedAtOnceAndAfter() throws Exception {
		OptionsMenu options = launch(OptionsMenu.class, "First", "0");
		assertEquals("Language", text(options, R.id.txtLanguage));
		touch(options.findViewById(R.id.btnLangHr));
		touch(options.findViewById(R.id.btnColorMagenta));
		assertEquals("Jezik", text(options, R.id.txtLanguage));
		assertEquals(R.drawable.round_shape_magenta, drawn(options.findViewById(R.id.btnOK)));
		StoredData stored = new StoredData(context());
		assertEquals("hr", stored.getSelectedLang());
		// The magenta button stores colour number 3; the help test stores 2 to get the green tour
		// graphics.
		assertEquals(3, stored.getSelectedColorNum());
		touch(options.findViewById(R.id.btnOK));
		assertTrue(options.isFinishing());

		signIn();
		MainMenu menu = launch(MainMenu.class);
		assertEquals("Skeniraj stol", text(menu, R.id.btnScanQRCode));
		assertEquals(R.drawable.round_shape_magenta, drawn(menu.findViewById(R.id.btnScanQRCode)));
		assertEquals(R.drawable.icon_help_magenta, drawn(menu.findViewById(R.id.btnHelp)));
	}

	@Test public void helpTourShowsFourPagesWithTheThemeGraphicsAndOkCloses() throws Exception {
		new StoredData(context()).setSelectedColorNum(2);
		ActivityController<HelpMenu> controller = start(HelpMenu.class);
		HelpMenu help = controller.get();
		assertEquals(4, help.pagerHelp.getAdapter().getCount());
		// Page 0 has no graphic, so its slot holds 0 and the loop checks that the image is
		// invisible instead.
		int[] graphics = {0, R.drawable.tour_green_1, R.drawable.tour_green_2, R.drawable.tour_green_3};
		for (int page = 0; page < 4; page++) {
			help.pagerHelp.setCurrentItem(page);
			idle();
			// FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>,
			// which is how the shown page's fragment is found.
			HelpFragment shown = (HelpFragment) help.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerHelp + ":" + page);
			assertEquals(context().getString(help.helpText[page][0]), shown.txtTitle.getText().toString());
			assertEquals(context().getString(help.helpText[page][1]), shown.txtText.getText().toString());
			if (page == 0)
				assertEquals(View.INVISIBLE, shown.imgGraphic.getVisibility());
			else
				assertEquals(graphics[page], drawn(shown.imgGraphic));
		}
		// After recreate, the last page, 3, must come back with its title and graphic.
		controller.recreate();
		HelpFragment restored = (HelpFragment) controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerHelp + ":3");
		assertEquals(context().getString(help.helpText[3][0]), restored.txtTitle.getText().toString());
		assertEquals(graphics[3], drawn(restored.imgGraphic));
		touch(controller.get().findViewById(R.id.btnOK));
		assertTrue(controller.get().isFinishing());
	}
}
