/*
 * Builds the subscription upgrade screen in onCreate, placing every widget by a fixed design-grid
 * rectangle. The screen holds navigation buttons, a header banner chosen by whether explorer is
 * owned, a description with its trailing price cut off, and two rounded purchase buttons with
 * price labels from PurchaseManager laid over them. It also holds an annual-savings line and an
 * underlined terms link. The buttons call purchaseFull, purchaseFullYear and purchaseExplorer.
 * onResume reconnects the purchase manager on every resume after the first. updatedPrice and
 * showPrice fill in or hide the price widgets, skipping any field that is null.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpgradeActivity extends EvveNixActivity {

	public Button rightSelectButton;
	public Button leftSelectButton;
	public TextView leftPrice;
    public TextView rightPrice;
    
    public RoundedButton purchaseFullButton;
	public RoundedButton purchaseFullYearButton;
	public RoundedButton purchaseExplorerButton;
	public TextView annualSavingsLabel;
	public TextView fullTextView;
	public TextView fullYearTextView;
	public TextView explorerTextView;
	
	/**
	 * Each rectangle is x, y, width and height on the design grid. These are passed to
	 * EvveNixApp.UI() for positioning.
	 */
	public CGRect VIEWRECT_UPGRADE_HEADER = new CGRect(4, 172, 592, 94);
	public CGRect VIEWRECT_UPGRADE_BREADCRUMB = new CGRect(4, 270, 592, 30);
	public CGRect VIEWRECT_UPGRADE_CONTENT = new CGRect(4, 304, 592, 678);
	public CGRect VIEWRECT_UPGRADE_LEFTBOX = new CGRect(59, 433, 186, 428);
	public CGRect VIEWRECT_UPGRADE_MIDDLEBOX = new CGRect(134, 389, 332, 468);
	public CGRect VIEWRECT_UPGRADE_RIGHTBOX = new CGRect(359, 433, 186, 428);
	public CGRect VIEWRECT_UPGRADE_LEFTBUTTON = new CGRect(83, 830, 137, 45);
	public CGRect VIEWRECT_UPGRADE_RIGHTBUTTON = new CGRect(383, 830, 137, 45);
	public CGRect VIEWRECT_UPGRADE_FULL_BUTTON = new CGRect(140, 680, 320, 60);
	public CGRect VIEWRECT_UPGRADE_FULLYEAR_BUTTON = new CGRect(140, 760, 320, 60);
	public CGRect VIEWRECT_UPGRADE_ANNUAL_SAVINGS_LABEL = new CGRect(150, 825, 300, 25);
	public CGRect VIEWRECT_UPGRADE_SUBSCRIPION_TERMS = new CGRect(150, 865, 300, 35);

    public CGRect VIEWRECT_UPGRADE_EXPLORER_BUTTON = new CGRect(10, 277, 137, 40);
    public CGRect VIEWRECT_UPGRADE_CONTENT2 = new CGRect(4, 270, 592, 712);
    public CGRect VIEWRECT_UPGRADE_LEFT_PRICE = new CGRect(4, 773, 296, 45);
    public CGRect VIEWRECT_UPGRADE_RIGHT_PRICE = new CGRect(304, 773, 296, 45);
    public CGRect VIEWRECT_UPGRADE_MIDDLE_PRICE = new CGRect(4, 773, 592, 45);

    /**
     * Stays false through the first onResume, so only later resumes call startConnection. An
     * example is coming back after the terms link opened a browser.
     */
    public boolean resumedOnce = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
	    addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "free_movies");
	    addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "search");

		rightSelectButton = EvveNixApp.UI().addButton(VIEWRECT_UPGRADE_RIGHTBUTTON, "android_select_button", false, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.getInstance().playClick();
                FirebaseLogger.getInstance().logButtonTap("upgrade", "purchasefull", UpgradeActivity.this);
				// The loading screen is shown before purchaseExplorer starts.
				showLoadingScreen(true);
				purchaseExplorer();
			}
		});

		// Owners of explorer get the upgrade banner, and everyone else gets the subscribe banner.
		if(UpgradeManager.getInstance().hasExplorer) {
			EvveNixApp.UI().addImageView(VIEWRECT_UPGRADE_HEADER, "android_upgrade_banner", false);
		} else {
			EvveNixApp.UI().addImageView(VIEWRECT_UPGRADE_HEADER, "android_subscribe_banner", false);
		}
        EvveNixApp.UI().addImageView(VIEWRECT_UPGRADE_CONTENT2, "android_upgrade_single",false);

        TextView textView;
        textView = EvveNixApp.UI().addTextView(VIEWRECT_UPGRADE_MIDDLEBOX, removePrice(ContentManager.getInstance().content.basicContent.fullAccessSubscriptionDescription), Typeface.SANS_SERIF, 30, Typeface.NORMAL, 49, R.color.aboutustext);
        // setHyphenationFrequency exists only from API 23, and LOLLIPOP_MR1 is 22, so the check
        // admits 23 and up.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }

        purchaseFullButton = new RoundedButton(this, "#FFCC5C00", "#FF993300", new RoundedButton.RoundedButtonAction(){

            @Override
            public void doAction(View v) {
                Global.getInstance().playClick();
                purchaseFull();
            }
        });

        purchaseFullYearButton = new RoundedButton(this, "#FFCC5C00", "#FF993300", new RoundedButton.RoundedButtonAction(){

            @Override
            public void doAction(View v) {
                Global.getInstance().playClick();
                purchaseFullYear();
            }
        });
        EvveNixApp.UI().addCustomView(VIEWRECT_UPGRADE_FULL_BUTTON, purchaseFullButton);
        EvveNixApp.UI().addCustomView(VIEWRECT_UPGRADE_FULLYEAR_BUTTON, purchaseFullYearButton);

        String fullPrice =  PurchaseManager.fullPrice;
        String fullYearPrice =PurchaseManager.fullYearPrice;

        // The labels share the rectangles of the buttons, so each price sits on its own button.
        fullTextView = EvveNixApp.UI().addTextView(VIEWRECT_UPGRADE_FULL_BUTTON, fullPrice, Global.proxima_nova_bold, 26, Typeface.NORMAL, Gravity.CENTER, R.color.white);
        fullYearTextView = EvveNixApp.UI().addTextView(VIEWRECT_UPGRADE_FULLYEAR_BUTTON, fullYearPrice, Global.proxima_nova_bold, 26, Typeface.NORMAL, Gravity.CENTER, R.color.white);

        // The savings text comes from basic content and is passed through the inherited
        // purchaseManager to build the label string.
        String yearlySavings = purchaseManager.getAnnualSavingsString(ContentManager.getInstance().content.basicContent.annualSavingsText);
        annualSavingsLabel = EvveNixApp.UI().addTextView(VIEWRECT_UPGRADE_ANNUAL_SAVINGS_LABEL, yearlySavings, Global.arial, 17, Typeface.NORMAL, Gravity.CENTER, R.color.aboutustext );

        TextView subscriptionTermsTextView = new TextView(this);

        subscriptionTermsTextView.setTextColor(Color.parseColor("#FF336600"));
        Global.setPosition(subscriptionTermsTextView, 100, 0, 40, 60);
        subscriptionTermsTextView.setGravity(Gravity.CENTER);
        subscriptionTermsTextView.setTypeface(Global.arial);
        subscriptionTermsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getPx(24));
        String terms = "Terms of use";
        SpannableString content = new SpannableString(terms);
        content.setSpan(new UnderlineSpan(), 0, terms.length(), 0);
        subscriptionTermsTextView.setText(content);
        // Opens the terms URL from basic content with an ACTION_VIEW intent. Returning false
        // leaves the touch unconsumed.
        subscriptionTermsTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Uri uri = Uri.parse(ContentManager.getInstance().content.basicContent.termsOfServiceUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                Global.getInstance().playClick();
                return false;
            }
        });
        EvveNixApp.UI().addCustomView(VIEWRECT_UPGRADE_SUBSCRIPION_TERMS, subscriptionTermsTextView);
	}

    /**
     * Cuts the text at the last "$" and also drops the character before it. For example, "Full
     * access for $4.99" has "$" at index 16 and returns "Full access for". Text with no "$" is
     * returned unchanged. Text that starts with "$" makes substring(0, -1) throw, and null input
     * throws too.
     */
    public String removePrice(String input){
        int priceIndex = input.lastIndexOf("$");
        if(priceIndex < 0){
            return input;
        }

        return input.substring(0,priceIndex - 1);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume with leftSelectButton set, a missing explorer price or username
		// hides the prices and shows the same Google Play error.
		if(resumedOnce) {
			purchaseManager.startConnection(this);
		}else if(leftSelectButton != null) {
			if(PurchaseManager.explorerPrice == null) {
				showPrice(false);
				showErrorOnUi(Global.getStr("TEXT_ALERT_TITLE_ERROR"), Global.getStr("TEXT_ERROR_GOOGLE_PLAY"));
			} else if(PurchaseManager.username == null) {
				showPrice(false);
				showErrorOnUi(Global.getStr("TEXT_ALERT_TITLE_ERROR"), Global.getStr("TEXT_ERROR_GOOGLE_PLAY"));
			}
		}
		resumedOnce = true;
	}

	@Override
	public void updatedPrice() {
		showPrice(true);
		if(UpgradeManager.getInstance().hasExplorer) {
			if(leftPrice != null) {
				leftPrice.setText((PurchaseManager.fullPrice != null ? PurchaseManager.fullPrice : "" ));
			}
		} else {
			if(rightPrice != null) {
				rightPrice.setText((PurchaseManager.explorerPrice == null ? "" : PurchaseManager.explorerPrice));
			}
			if(leftPrice != null) {
				leftPrice.setText((PurchaseManager.fullPrice != null ? PurchaseManager.fullPrice : "" ));
			}
		}
	}
	
	public void showPrice(boolean show) {
		if (leftSelectButton != null) {
			leftSelectButton.setVisibility((show ? View.VISIBLE:View.INVISIBLE));
		}
		if(rightSelectButton != null) {
			rightSelectButton.setVisibility((show ? View.VISIBLE:View.INVISIBLE));
		}
		if(leftPrice != null) {
			leftPrice.setVisibility((show ? View.VISIBLE:View.INVISIBLE));
		}
		if(rightPrice != null) {
			rightPrice.setVisibility((show ? View.VISIBLE:View.INVISIBLE));
		}
	}
}
