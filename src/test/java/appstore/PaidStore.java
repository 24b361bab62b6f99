package appstore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store as a test sets it: the user owns the products given, and every purchase is paid. */
public class PaidStore extends AppStore {

	private final List<String> owned;

	private PaidStore(String... owned) {
		this.owned = new ArrayList<String>(Arrays.asList(owned));
	}

	/** Puts this store in place until the test's statics are reset. */
	public static void install(String... owned) {
		instance = new PaidStore(owned);
	}

	@Override
	public List<String> getOwnedProducts() {
		return owned;
	}

	@Override
	protected boolean charge(String productId) {
		owned.add(productId);
		return true;
	}
}
