/*
 * Builds the related-movies screen for ContentManager's currentTopic: nav buttons, a breadcrumb
 * bar, the topic's preview image with a play button, its description, a subject header and three
 * tappable related-movie tiles. Every view is placed through EvveNixApp.UI() at a fixed CGRect
 * field. Taps leave through ScreenManager. The play button navigates by the name "play_the_movie",
 * while a tile builds an Item from its related movie and passes it inside a ContextDataMovie.
 */
package com.evvenix.brainpopjuniorandroid;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

public class RelatedMoviesActivity extends EvveNixActivity {
    public CGRect VIEWRECT_RELATED_BREADCRUMB = new CGRect(4,172,592,30);

    public CGRect VIEWRECT_RELATED_PREVIEW = new CGRect(4,206,592,392);
    public CGRect VIEWRECT_RELATED_PREVIEW_PLAY = new CGRect(457,18,66,66);

    public CGRect VIEWRECT_RELATED_DESCRIPTION = new CGRect(4,602,592,103);
    public CGRect VIEWRECT_RELATED_DESCR = new CGRect(19,602,562,103);
    public CGRect VIEWRECT_RELATED_HEADER = new CGRect(4,709,592,74);
    /**
     * The three tiles share one row. Reading the numbers as origin and size, each next x is the
     * previous x plus width plus a gap of 4 (4+195+4=203, 203+194+4=401). The row ends at
     * 401+195=596, the same right edge as the 4+592 strips above.
     */
    public CGRect VIEWRECT_RELATED_TOPIC1 = new CGRect(4, 787, 195, 195);
    public CGRect VIEWRECT_RELATED_TOPIC2 = new CGRect(203, 787, 194, 195);
    public CGRect VIEWRECT_RELATED_TOPIC3 = new CGRect(401, 787, 195, 195);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Earlier history is pruned, when the upgrade check asks for it, before super.onCreate
        // runs the base setup.
        if (UpgradeManager.getInstance().shouldRemovePrevious) {
            HistoryManager.getInstance().removePreviousHistory();
        }

        super.onCreate(savedInstanceState);

        Content.Topic topic = ContentManager.getInstance().content.currentTopic;

        // The subject index is only used to pick the header image, named "android_related_" plus
        // the subject's image name.
        int subject = Global.getSubjectIndexForName(topic.defaultSubjectName);

        addEvveNixButton(VIEWRECT_COMMON_BUTTON1,"back");
        addEvveNixButton(VIEWRECT_COMMON_BUTTON2,"play_the_movie");
        addEvveNixButton(VIEWRECT_COMMON_BUTTON3,"features");

        EvveNixApp.UI().addImageView(VIEWRECT_RELATED_BREADCRUMB, "android_breadcrumbs_bar", false);
        Global.getBreadCrumbTrail(VIEWRECT_RELATED_BREADCRUMB, this);

        Bitmap bitmapMoviePreviewIcon = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.currentTopic.moviePreviewIconUrl, this);
        EvveNixApp.UI().addImageView(VIEWRECT_RELATED_PREVIEW, bitmapMoviePreviewIcon);

        EvveNixApp.UI().addPlayButton(VIEWRECT_RELATED_PREVIEW, VIEWRECT_RELATED_PREVIEW_PLAY, new ActionHandler(){
            @Override
            void doAction(View v) {
                ScreenManager.getInstance().gotoScreenNav(RelatedMoviesActivity.this, "play_the_movie");
            }
        });

        EvveNixApp.UI().addImageView(VIEWRECT_RELATED_DESCRIPTION, "android_white_area", false);

        EvveNixApp.UI().addTextView(VIEWRECT_RELATED_DESCR, topic.description, Global.proxima_nova_bold, 27,Typeface.NORMAL, 19, R.color.description);

        EvveNixApp.UI().addImageView(VIEWRECT_RELATED_HEADER, "android_related_"+Global.getSubjectImageName(subject), false);

        // The topic must carry at least three related movies. On a shorter list, get(0) to get(2)
        // throw IndexOutOfBoundsException before any tile is added.
        Bitmap bitmapRelated1 = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.currentTopic.relatedMovies.get(0).iconUrl, this);
        Bitmap bitmapRelated2 = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.currentTopic.relatedMovies.get(1).iconUrl, this);
        Bitmap bitmapRelated3 = ContentManager.getInstance().getBitmapForUrl(ContentManager.getInstance().content.currentTopic.relatedMovies.get(2).iconUrl, this);

        EvveNixApp.UI().addImageView(VIEWRECT_RELATED_TOPIC1, bitmapRelated1);
        EvveNixApp.UI().addImageView(VIEWRECT_RELATED_TOPIC2, bitmapRelated2);
        EvveNixApp.UI().addImageView(VIEWRECT_RELATED_TOPIC3, bitmapRelated3);

        // Each mask button covers its tile's rect and passes a fixed index to gotoRelated, so tile
        // order matches list order.
        EvveNixApp.UI().addMaskButton(VIEWRECT_RELATED_TOPIC1, R.drawable.android_topic_black_mask,new ActionHandler(){
            @Override
            void doAction(View v) { gotoRelated(0); }
        });

        EvveNixApp.UI().addMaskButton(VIEWRECT_RELATED_TOPIC2, R.drawable.android_topic_black_mask,new ActionHandler(){
            @Override
            void doAction(View v) { gotoRelated(1); }
        });

        EvveNixApp.UI().addMaskButton(VIEWRECT_RELATED_TOPIC3, R.drawable.android_topic_black_mask,new ActionHandler(){
            @Override
            void doAction(View v) { gotoRelated(2); }
        });
    }

    /**
     * Builds an Item from the current topic's own title, icon and data URLs for playMovie, whereas
     * the play button above navigates by name only.
     */
    public void gotoTopic() {
        Content.Topic topic = ContentManager.getInstance().content.currentTopic;
        Item item = new Item(topic.title, topic.iconUrl, topic.dataUrl);
        playMovie(item);
    }

    public void gotoRelated(int rel) {
        Content.Topic topic = ContentManager.getInstance().content.currentTopic;
        Item item = new Item(topic.relatedMovies.get(rel).name, topic.relatedMovies.get(rel).iconUrl, topic.relatedMovies.get(rel).dataUrl);
        gotoMovie(item);
    }

    /**
     * gotoMovie and playMovie differ only in the screen name given to ContextDataMovie.
     */
    public void gotoMovie(Item item) {
        ContextDataMovie cdm = new ContextDataMovie("related_movies", item, false, false);
        ScreenManager.getInstance().gotoScreen(this, cdm);
    }
    public void playMovie(Item item) {
        ContextDataMovie cdm = new ContextDataMovie("play_the_movie", item, false, false);
        ScreenManager.getInstance().gotoScreen(this, cdm);
    }
}
