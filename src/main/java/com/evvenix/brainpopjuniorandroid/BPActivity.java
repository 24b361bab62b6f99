/*
 * Base activity for purchase flows. purchase shows loading and hands the product to
 * purchaseManager, which must be set before that call. Billing results return through
 * onActivityResult, and the purchased callbacks set UpgradeManager flags and then navigate through
 * ScreenManager. Subclasses override the empty hideLoading, showLoading, showErrorOnUi and
 * updatedPrice hooks.
 */
package com.evvenix.brainpopjuniorandroid;

import android.app.Activity;
import android.content.Intent;

public class BPActivity extends Activity{
	
	/**
	 * Wraps hideLoading so that it can be handed to the UI thread from other threads.
	 */
	private final Runnable hideLoading = new Runnable() {
        public void run() {
                hideLoading();
        }
	};
	
	public PurchaseManager purchaseManager;
	
	public boolean purchasesChecked = false;
	
	public void showErrorOnUi(String title, String message){}
	public void purchaseCancelled(){
		hideLoading();
	}
	
	public void hideLoadingScreenOnUi(){
        // runOnUiThread runs the task at once if called on the UI thread; otherwise it posts it
        // there.
        this.runOnUiThread(hideLoading);
	}
	
	public void hideLoading(){}
	
	public void showLoading(){}
	
	public void purchasedFullYear(){
		UpgradeManager.getInstance().hasFull = true;
		UpgradeManager.getInstance().hasFullYear = true;
		ScreenManager.getInstance().goBackOnUi(this);
	}
	
	public void purchasedFull(){
		UpgradeManager.getInstance().hasFull = true;
		if(!UpgradeManager.getInstance().hasFull && UpgradeManager.getInstance().hasExplorer && !UpgradeManager.getInstance().fromRelated){
			UpgradeManager.getInstance().shouldRemovePrevious = true;
			Content.Topic topic = ContentManager.getInstance().content.featuredTopic;
			ContextDataItem promoteScreen = new ContextDataItem("related_movies", new Item(topic.title, topic.iconUrl, topic.dataUrl), true, false);
			ScreenManager.getInstance().gotoScreenOnUi(this, promoteScreen);
		}else{
			ScreenManager.getInstance().goBackOnUi(this);
		}
	}
	
	public void purchasedExplorer(){
		UpgradeManager.getInstance().hasExplorer = true;
		UpgradeManager.getInstance().justPurchasedExplorer = true;
		// hasExplorer is set just above, so the promote screen opens only when the full upgrade is
		// not owned and fromRelated is false. That screen shows related movies for the featured
		// topic, with shouldRemovePrevious set first.
		if(!UpgradeManager.getInstance().hasFull && UpgradeManager.getInstance().hasExplorer && !UpgradeManager.getInstance().fromRelated){
			UpgradeManager.getInstance().shouldRemovePrevious = true;
			Content.Topic topic = ContentManager.getInstance().content.featuredTopic;
			ContextDataItem promoteScreen = new ContextDataItem("related_movies", new Item(topic.title, topic.iconUrl, topic.dataUrl), true, false);
			ScreenManager.getInstance().gotoScreenOnUi(this, promoteScreen);
		}else{
			ScreenManager.getInstance().goBackOnUi(this);
		}
	}
	
	public void updatedPrice(){}
	
	/**
	 * The loading screen stays up until something hides it, for example purchaseCancelled or
	 * hideLoadingScreenOnUi.
	 */
	public void purchase(String productId, int page, int type, int screen){
		showLoading();
		purchaseManager.purchaseProduct(productId, this);
	}
	
	/**
	 * A method to get IAB billing results
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (purchaseManager == null || !purchaseManager.onActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    } 
}
