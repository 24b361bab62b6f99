/*
 * Builds the about screen: navigation buttons, banner and background images, a tap target that
 * opens a store listing, a contact button, and a transparent WebView with the about-us HTML
 * followed by a privacy-policy link. A second WebView holds the privacy policy, with a close
 * button placed over it. onCreate creates and adds both and then hides them, and showPrivacyPolicy
 * and hidePrivacyPolicy switch them together. BPClient catches any link tapped in the about text
 * and opens that overlay instead of loading the link. Checks on the API level choose small
 * strategy classes that set the overscroll and layer modes only on platforms that have those
 * calls.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

public class MoreEvveNixActivity extends EvveNixActivity {
    
    /**
     * Rectangles for the shared UI helpers. In each row the second value equals the previous row's
     * second value plus its fourth plus 4. For example, 172 + 94 + 4 = 270 and 270 + 460 + 4 =
     * 734, so the blocks stack with a 4-unit gap.
     */
    public CGRect VIEWRECT_MORE_HEADER =                   new CGRect(4, 172, 592, 94);
    public CGRect VIEWRECT_MORE_LINES =                    new CGRect(4, 270, 592, 460);
    public CGRect VIEWRECT_MORE_GETAPP =                   new CGRect(4, 734, 294, 164);
    public CGRect VIEWRECT_MORE_BUTTON1 =                  new CGRect(302, 734, 145, 164);
    public CGRect VIEWRECT_MORE_BUTTON2 =                  new CGRect(451, 734, 145, 164);
    public CGRect VIEWRECT_MORE_BOTTOM =                   new CGRect(4, 902, 592, 80);
    
    /**
     * The title and text rectangles fall inside the lines block (270 to 730), and the contact
     * rectangle falls inside the bottom strip (902 to 982).
     */
    public CGRect VIEWRECT_MORE_TITLE =                    new CGRect(19, 290, 562, 30);
    public CGRect VIEWRECT_MORE_TEXT =                     new CGRect(19, 330, 562, 385);
    public CGRect VIEWRECT_MORE_FACEBOOK =                 new CGRect(24, 917, 171, 51);
    public CGRect VIEWRECT_MORE_TWITTER =                  new CGRect(235, 917, 143, 51);
    public CGRect VIEWRECT_MORE_CONTACT =                  new CGRect(218, 924, 164, 40);
    
    /**
     * The policy rectangle starts at the origin and spans the full 600-unit width, so the overlay
     * covers the other blocks. Its close button sits at x 498, near the right edge.
     */
    public CGRect VIEWRECT_MORE_PRIVACY_POLICY =           new CGRect(0, 0, 600, 986);
    public CGRect VIEWRECT_MORE_PRIVACY_POLICY_CLOSE =     new CGRect(498, 18, 85, 80);
    
    /**
     * These are fields because hidePrivacyPolicy, showPrivacyPolicy and BPClient reach them after
     * onCreate has returned.
     */
    public WebView privacyPolicyWebView;
    public ImageButton privacyPolicyCloseButton;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addEvveNixButton(VIEWRECT_COMMON_BUTTON1, "back");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON2, "featured_movie");
		addEvveNixButton(VIEWRECT_COMMON_BUTTON3, "faq");
		
		EvveNixApp.UI().addImageView(VIEWRECT_MORE_HEADER, "android_more_bpjr_banner", false);
        // Before Honeycomb, the lines block is filled with a plain colour resource instead of the
        // lines image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            EvveNixApp.UI().addImageView(VIEWRECT_MORE_LINES, R.color.yellowish);
        }
        else {
            EvveNixApp.UI().addImageView(VIEWRECT_MORE_LINES, "android_lines", false);
        }
        EvveNixApp.UI().addImageView(VIEWRECT_MORE_BOTTOM, "android_about_us_bottom", false);
        EvveNixApp.UI().addImageView(VIEWRECT_MORE_GETAPP, "android_get_bp_app", false);
        // The play button reuses the get-app rectangle, so a tap on that image calls getBPApp.
        EvveNixApp.UI().addPlayButton(VIEWRECT_MORE_GETAPP, null, new ActionHandler() {
            @Override
            public void doAction(View view) {
                getBPApp();
            }
        });
        
        addEvveNixButton(VIEWRECT_MORE_BUTTON1, "free_movies");
        addEvveNixButton(VIEWRECT_MORE_BUTTON2, "browse_movies");
        

        
        // The contact image and the same rectangle go to addSingleImageButton, whose handler calls
        // goContact.
        ImageView contact = EvveNixApp.UI().addImageView(VIEWRECT_MORE_CONTACT, "android_contact_us", false);
        EvveNixApp.UI().addSingleImageButton(VIEWRECT_MORE_CONTACT, contact, new ActionHandler() {
            @Override
            public void doAction(View view) {
                goContact();
            }
        });
        

        EvveNixApp.UI().addTextView(VIEWRECT_MORE_TITLE, "ABOUT US", Global.proxima_nova_bold, 23, Typeface.NORMAL, 19, R.color.joketext);
        
        WebView moreText = new WebView(this);
        
        
        String privacy_policy_text = Global.getStr("TEXT_PRIVACY_POLICY");
        
        // Any anchor in this page, including the privacy-policy link and any link inside
        // aboutUsText, is caught by BPClient and opens the overlay. The href therefore only has to
        // start a navigation; it is never loaded.
        String content = "<html><head><meta name=\"viewport\" content=\"target-density=device-dpi\" /><style type=\"text/css\">  body { font-size: 18px; } </style></head><body topmargin=\"0\" leftmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\">"+ContentManager.getInstance().content.basicContent.aboutUsText+"<br/><br/><a href=\"evvenix://privacy_policyt\">"+privacy_policy_text+"</a></body></html>";
        
        // With a null base URL the page is rendered only from the string. Relative links or
        // resources in the HTML have nothing to resolve against.
        moreText.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        // A transparent background lets the lines image placed behind this view show through.
        moreText.setBackgroundColor(Color.TRANSPARENT);
        EvveNixApp.UI().setRealPosition(moreText, VIEWRECT_MORE_TEXT);
        
        // The client is set before the view is added, so the first tap on a link already goes
        // through BPClient.
        moreText.setWebViewClient(new BPClient());
        
        
        
        
        
        
        // setOverScrollMode exists only from Gingerbread (API 9) onward. The legacy setter does
        // nothing, so that call never runs on older platforms.
        ScrollModeSetter scrollModeSetter = null;
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            scrollModeSetter  = new LegacyScrollModeSetter();
        }
        else {
            scrollModeSetter = new L9ScrollModeSetter();
        }
        
        scrollModeSetter.setScrollMode(moreText);
        
        LayerSetter layerSetter = null;
        
        // setLayerType exists only from Honeycomb (API 11) onward. The newer setter asks for a
        // software layer, and the legacy setter does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            layerSetter  = new LegacyLayerSetter();
        }
        else {
            layerSetter = new L11LayerSetter();
        }
        
        layerSetter.setLayer(moreText);
        
        EvveNixApp.UI().addCustomView(moreText);
        

        privacyPolicyWebView = new WebView(this);
        // The heading reuses the same TEXT_PRIVACY_POLICY string as the link text. The policy body
        // comes from the loaded content.
        String privacy_policy_content = "<html><head><meta name=\"viewport\" content=\"target-density=device-dpi\" /><style type=\"text/css\">  body { font-size: 18px; margin: 18px;} </style></head><body topmargin=\"0\" leftmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\"><h1>"+Global.getStr("TEXT_PRIVACY_POLICY") + "</h1><br/>"+ContentManager.getInstance().content.basicContent.privacyPolicyText+"</body></html>";
                
        privacyPolicyWebView.loadDataWithBaseURL(null, privacy_policy_content, "text/html", "UTF-8", null);
        privacyPolicyWebView.setHorizontalScrollBarEnabled(false);

        
        
        // prepare show / hide functionality
        
        
        privacyPolicyCloseButton = new ImageButton(this);
        privacyPolicyCloseButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Global.getInstance().playClick();
                hidePrivacyPolicy();
            }
            
        });
        // The close image is looked up by its resource name in the drawable class instead of by a
        // compiled R constant.
        privacyPolicyCloseButton.setImageResource(Global.getResId("all_close", R.drawable.class));
        privacyPolicyCloseButton.setBackgroundColor(Color.TRANSPARENT);
        privacyPolicyCloseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        
        EvveNixApp.UI().setRealPosition(privacyPolicyCloseButton, VIEWRECT_MORE_PRIVACY_POLICY_CLOSE);
        
        EvveNixApp.UI().setRealPosition(privacyPolicyWebView, VIEWRECT_MORE_PRIVACY_POLICY);
        
        EvveNixApp.UI().addCustomView(privacyPolicyWebView);

        // The close button is added after the policy view it sits on.
        EvveNixApp.UI().addCustomView(privacyPolicyCloseButton);
        
        // hide by default
        hidePrivacyPolicy();
        
        
        
    }
    
    
    /**
     * Both views must already exist, so this can only run after onCreate has built them. Otherwise
     * the field access fails with a NullPointerException. INVISIBLE keeps the views in place and
     * only stops them from drawing.
     */
    public void hidePrivacyPolicy() {
        
        privacyPolicyCloseButton.setVisibility(View.INVISIBLE);
        privacyPolicyWebView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Scrolling back to (0, 0) makes every opening start at the heading, even if the user scrolled
     * down last time.
     */
    public void showPrivacyPolicy() {
        
        privacyPolicyCloseButton.setVisibility(View.VISIBLE);
        privacyPolicyWebView.setVisibility(View.VISIBLE);
        privacyPolicyWebView.scrollTo(0, 0);
    }

    
    /**
     * A strategy base class, so onCreate can call one method whatever the API level and leave the
     * version check to the choice of subclass.
     */
    public abstract class ScrollModeSetter {
        
        public abstract void setScrollMode(View v);
    }
    
    public class LegacyScrollModeSetter extends ScrollModeSetter {
        
        @Override
        public void setScrollMode(View v) {
            
        }
    }
    
    public class L9ScrollModeSetter extends ScrollModeSetter {
        

        @Override
        public void setScrollMode(View v) {
            // disable the overscroll effect
            v.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public abstract class LayerSetter {
        
        public abstract void setLayer(View v);
    }
    
    public class LegacyLayerSetter extends LayerSetter {
        
        @Override
        public void setLayer(View v) {
            
        }
    }
    
    public class L11LayerSetter extends LayerSetter {
        

        @Override
        public void setLayer(View v) {
            
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
    

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL. Every
     * link, whatever its address, plays a click and shows the policy overlay.
     */
    private class BPClient extends WebViewClient { 
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
            Global.getInstance().playClick();
            showPrivacyPolicy();
        
            return true;
        } 

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }  


    
    /**
     * Opens a fixed store-listing address with ACTION_VIEW. If no installed app handles the
     * intent, startActivity throws ActivityNotFoundException.
     */
    public void getBPApp() {
        
        String URL = "http://www.amazon.com/gp/mas/dl/android?p=com.evvenix.brainpopfeaturedmovieandroid"; 
        
        Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(URL) );
        
        startActivity(browse);
    }
    
    /**
     * The address comes from the downloaded content, so it depends on that content having been
     * loaded before the call.
     */
    public void goFacebook() {
        
        String URL = ContentManager.getInstance().content.basicContent.facebookUrl;
        
        Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(URL) );
        
        startActivity(browse);        
    }

    public void goTwitter() {
        
        String URL = ContentManager.getInstance().content.basicContent.twitterUrl;
        
        Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(URL) );
        
        startActivity(browse);
    }
    
    /**
     * Sends a support email through a chooser with an empty title. The recipient comes from a
     * string resource, the subject is fixed and the body is left null.
     */
    public void goContact() {
        
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
   
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ Global.getStr("contact_us_email")});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "EvveNix Jr. App Support");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, (String)null);
   
        startActivity(Intent.createChooser(emailIntent, ""));
    }
    
    
}
