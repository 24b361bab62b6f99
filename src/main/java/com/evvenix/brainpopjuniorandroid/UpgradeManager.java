/*
 * Holds the purchase flags for the whole process in one lazily created singleton, with every flag
 * starting false. shouldShowTodaysMovies combines these flags with ContentManager's featured and
 * current topics and ProfileManager's login state to decide whether today's movies show.
 */
package com.evvenix.brainpopjuniorandroid;

public class UpgradeManager {
	
	private static UpgradeManager _instance;
	public boolean hasExplorer;
	public boolean hasFull;
	public boolean hasFullMonthly;
	public boolean hasFullYear;
	public boolean shouldRemovePrevious;
	public boolean justPurchasedExplorer;
    public boolean fromRelated;

    public final static String TAG = "UpgradeManager";

    public static UpgradeManager getInstance() {
		if(_instance == null) {
			_instance = new UpgradeManager();
		}
		return _instance;
	}

	public boolean shouldShowTodaysMovies() {
		if(ContentManager.getInstance().content.featuredTopic == null) {
			return false;
		}
		String featureTitle = ContentManager.getInstance().content.featuredTopic.title;
		if(featureTitle == null) {
			return false;
		}
        // With no current topic, the featured title stands in, so the title comparison below
        // passes.
        String currentTitle = featureTitle;
        if (ContentManager.getInstance().content.currentTopic != null) {
            currentTitle = ContentManager.getInstance().content.currentTopic.title;
        }
		// This is true when the titles match ignoring case, explorer is owned without full access,
		// and no profile is logged in.
		if(ContentManager.getInstance().content.featuredTopic.title.equalsIgnoreCase(currentTitle)
                && hasExplorer && !hasFull && !ProfileManager.getInstance().loggedIn) {
            //normal case when showing today's movies for explorers
            return true;
		}
        // A one-shot flag: it is cleared when read, so only the first call after an explorer
        // purchase returns true through this path.
        if(justPurchasedExplorer){//we just came from the explorer purchase
            justPurchasedExplorer = false;
            return true;
        }
		return false;
	}
}
