/*
 * Follows the upgrade path. A preview's subscribe control opens the upgrade screen with the store
 * prices. A purchase button brings up an age gate, which must be passed before the store is asked,
 * and the outcome depends on which store is installed. typeYear taps the gate's digit keys one by
 * one. ageGate and loading read the screen's state between the steps.
 */
package com.evvenix.brainpopjuniorandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import appstore.PaidStore;
import com.evvenix.brainpopjuniorandroid.agegate.AgeGateDialog;

public class PurchaseTest extends AppTest {

	/** The upgrade screen, reached from the movie preview of a topic that the user may not watch (Science, Weather, Clouds). */
	private UpgradeActivity openUpgrade() {
		AppHost.startApp();
		MoviePreviewActivity preview = AppHost.openTopic(AppHost.next(MainMenuActivity.class), 0, 1, 0, MoviePreviewActivity.class);
		AppHost.tap(preview, preview.VIEWRECT_MOVIEPREVIEW_SUBSCRIBE);
		return AppHost.next(UpgradeActivity.class);
	}

	private static AgeGateDialog ageGate(UpgradeActivity upgrade) {
		// Searches from the top-level layout because the gate is added there as a view.
		for (View v : AppHost.views(upgrade.findViewById(R.id.baselayout_top_level))) {
			if (v instanceof AgeGateDialog) {
				return (AgeGateDialog) v;
			}
		}
		return null;
	}

	private static void typeYear(AgeGateDialog gate, String year) {
		for (char c : year.toCharArray()) {
			for (View v : AppHost.views(gate)) {
				// A key is found by a tag equal to its digit as an Integer: c - '0' turns '7' into
				// 7. Each digit taps the first matching view, and the wait comes after the whole
				// year.
				if (Integer.valueOf(c - '0').equals(v.getTag())) {
					AppHost.tap(v);
					break;
				}
			}
		}
		AppHost.idle(700);
	}

	private static boolean loading(UpgradeActivity upgrade) {
		// The loading indicator being visible is how these tests tell that a purchase is under
		// way.
		return upgrade.findViewById(R.id.loadingIndicator).getVisibility() == View.VISIBLE;
	}

	@Test
	public void subscribeOpensTheUpgradeScreenWithTheStorePrices() {
		UpgradeActivity upgrade = openUpgrade();
		List<String> shown = AppHost.texts(upgrade);
		assertTrue(shown.toString(), shown.contains("Full access opens every movie, quiz and joke.\nOnly"));
		assertTrue(shown.toString(), shown.contains("$6.99"));
		assertTrue(shown.toString(), shown.contains("$59.99"));
		// Each price label lies over its purchase button, so no button may be raised above it.
		assertTrue(upgrade.purchaseFullButton.getZ() <= upgrade.fullTextView.getZ());
		assertTrue(upgrade.purchaseFullYearButton.getZ() <= upgrade.fullYearTextView.getZ());
		// The saving is twelve times $6.99, which is $83.88, less $59.99, which gives $23.89.
		assertTrue(shown.toString(), shown.contains("Save $23.89 a year with the yearly plan"));
		TextView terms = AppHost.textView(upgrade, "Terms of use");
		AppHost.tap(terms);
		// Terms of use opens the terms page outside the app.
		assertEquals("https://content.example/terms.html", AppHost.external().get(0).getData().toString());
	}

	@Test
	public void theAgeGateLetsGrownUpsToTheStoreWhichAnswersUnpaid() {
		UpgradeActivity upgrade = openUpgrade();
		AppHost.tap(upgrade, upgrade.VIEWRECT_UPGRADE_FULL_BUTTON);
		AgeGateDialog gate = ageGate(upgrade);
		// The year 2015 is refused: the same gate stays attached, and nothing is purchasing or
		// loading.
		typeYear(gate, "2015");
		assertTrue("a child's year is refused", ageGate(upgrade) == gate && gate.getParent() != null);
		assertFalse(PurchaseManager.getInstance().isPurchasing || loading(upgrade));

		// The year 1980 closes the gate. With no paid store installed, the purchase ends unpaid:
		// loading is cleared, events are no longer blocked and hasFull stays false.
		typeYear(gate, "1980");
		assertTrue("the gate closes", gate.getParent() == null);
		AppHost.idle(200);
		assertFalse("the loading screen is cleared", loading(upgrade));
		assertFalse(upgrade.blockEvents);
		assertFalse(UpgradeManager.getInstance().hasFull);
	}

	@Test
	public void aPaidFullAccessPurchaseUnlocksTheTopic() {
		// PaidStore.install() with no argument, before the start, makes the purchase succeed. Full
		// access is then set and the topic's related movies open.
		PaidStore.install();
		UpgradeActivity upgrade = openUpgrade();
		AppHost.tap(upgrade, upgrade.VIEWRECT_UPGRADE_FULL_BUTTON);
		typeYear(ageGate(upgrade), "1980");
		assertTrue(UpgradeManager.getInstance().hasFull);
		AppHost.next(RelatedMoviesActivity.class);
		assertEquals("Clouds", ContentManager.getInstance().content.currentTopic.title);
	}
}
