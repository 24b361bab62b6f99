/*
 * Keeps the store's state in statics: readStore copies the user id and the three prices and turns
 * every owned product into UpgradeManager flags, at app start, when an activity connects and on
 * each resume. startConnection links an activity both ways and has it show fresh prices.
 * purchaseProduct reports back to the activity passed to it once the store's listener answers.
 * getAnnualSavingsString derives the yearly saving from the two full-access prices.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.Activity;
import android.content.Intent;

import appstore.AppStore;

/**
 * The one link to the app store: it reads the products the user owns into UpgradeManager and the
 * prices of the three products, and runs each purchase, telling the activity how it ended.
 */
public class PurchaseManager {

	/**
	 * Product ids as the store knows them; grant and the purchase callback compare against these.
	 */
	public static final String EXPLORER = "evvenix_jr_explorer_2.99";
	public static final String FULL = "evvenix_jr_full_access_6.99";
	public static final String FULL_YEAR = "evvenix_jr_full_access_yearly";

	/** The request code of the store's own screens. */
	public static final int STORE_REQUEST_CODE = 10001;

	/**
	 * Null until readStore fills them; getAnnualSavingsString returns its template unchanged while
	 * either full-access price is null.
	 */
	public static String explorerPrice;
	public static String fullPrice;
	public static String fullYearPrice;
	public static String username;

	private static PurchaseManager instance;

	public Activity activity;
	/**
	 * True from a purchase request until the store's listener answers, paid or not.
	 */
	public boolean isPurchasing = false;

	/**
	 * Made on first call; synchronized so that two threads get the same instance.
	 */
	public static synchronized PurchaseManager getInstance() {
		if (instance == null) {
			instance = new PurchaseManager();
		}
		return instance;
	}

	public static PurchaseManager getPurchaseManager() {
		return getInstance();
	}

	public void startApp() {
		readStore();
	}

	public void startConnection(BPActivity activity) {
		this.activity = activity;
		activity.purchaseManager = this;
		// Read before updatedPrice so the activity shows the prices just fetched.
		readStore();
		activity.updatedPrice();
	}

	public void stopConnection() {
		activity = null;
	}

	public void onResume() {
		readStore();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// True only for STORE_REQUEST_CODE, telling the caller the result was the store's; nothing
		// else is done with it here.
		return requestCode == STORE_REQUEST_CODE;
	}

	private void readStore() {
		AppStore store = AppStore.getInstance();
		username = store.getUserId();
		explorerPrice = store.getPrice(EXPLORER);
		fullPrice = store.getPrice(FULL);
		fullYearPrice = store.getPrice(FULL_YEAR);
		// Flags are only ever set here, never cleared, so a product seen owned once stays granted
		// for the process.
		for (String productId : store.getOwnedProducts()) {
			grant(productId);
		}
	}

	private void grant(String productId) {
		UpgradeManager upgrade = UpgradeManager.getInstance();
		if (productId.equals(EXPLORER)) {
			upgrade.hasExplorer = true;
		} else if (productId.equals(FULL)) {
			upgrade.hasFull = true;
		} else if (productId.equals(FULL_YEAR)) {
			// The yearly product grants full access as well.
			upgrade.hasFull = true;
			upgrade.hasFullYear = true;
		}
	}

	public void purchaseProduct(String productId, final BPActivity activity) {
		isPurchasing = true;
		AppStore.getInstance().purchase(productId, new AppStore.PurchaseListener() {
			public void onPurchaseFinished(String productId, boolean paid) {
				isPurchasing = false;
				// An unpaid result grants nothing and still clears isPurchasing above.
				if (!paid) {
					Logger.write("PurchaseManager", "purchase of " + productId + " not paid");
					activity.purchaseCancelled();
					return;
				}
				grant(productId);
				if (productId.equals(EXPLORER)) {
					activity.purchasedExplorer();
				} else if (productId.equals(FULL)) {
					activity.purchasedFull();
				} else {
					activity.purchasedFullYear();
				}
			}
		});
	}

	/**
	 * The savings line: the template's %s becomes what a year of monthly full access costs more
	 * than the yearly one, in the store's currency.
	 */
	public String getAnnualSavingsString(String template) {
		if (template == null || fullPrice == null || fullYearPrice == null) {
			return template;
		}
		try {
			// The currency is whatever precedes the first digit, comma or dot: "$6.99" gives "$".
			String currency = fullPrice.replaceAll("[0-9.,].*$", "");
			double monthly = Double.parseDouble(fullPrice.replaceAll("[^0-9.]", ""));
			double yearly = Double.parseDouble(fullYearPrice.replaceAll("[^0-9.]", ""));
			// With "$6.99" and "$59.99": 6.99 * 12 - 59.99 = 23.89, so "Save %s" becomes "Save
			// $23.89"; the US locale keeps a dot as the decimal mark.
			return template.replace("%s", currency + String.format(java.util.Locale.US, "%.2f", monthly * 12 - yearly));
		} catch (NumberFormatException e) {
			return template;
		}
	}
}
