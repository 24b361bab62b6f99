/*
 * Stand-in for the app store that PurchaseManager talks to; in-app billing is not rebuilt here.
 * It sells the three products of its own small catalog, reports that its user owns none of them,
 * and ends every purchase unpaid, answering on the main thread as a store's callback would.
 */
package appstore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppStore {

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean paid);
	}

	private static final Map<String, String> PRICES = new LinkedHashMap<String, String>();
	static {
		PRICES.put("evvenix_jr_explorer_2.99", "$2.99");
		PRICES.put("evvenix_jr_full_access_6.99", "$6.99");
		PRICES.put("evvenix_jr_full_access_yearly", "$59.99");
	}

	static AppStore instance = new AppStore();

	public static AppStore getInstance() {
		return instance;
	}

	public String getUserId() {
		return "store-user-1";
	}

	public String getPrice(String productId) {
		return PRICES.get(productId);
	}

	public List<String> getOwnedProducts() {
		return new ArrayList<String>();
	}

	public void purchase(final String productId, final PurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchaseFinished(productId, PRICES.containsKey(productId) && charge(productId));
			}
		});
	}

	/** Whether the store takes the payment: never, here. */
	protected boolean charge(String productId) {
		return false;
	}
}
