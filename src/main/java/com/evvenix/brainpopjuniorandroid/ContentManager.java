/*
 * Fetches the app's plist and search data over HTTP, stores it in a shared Content object, and
 * preloads the images the next screen needs before telling ScreenManager that the load succeeded
 * or failed. Each load method sets _loadingType, clears _didFail, queues PlistLoader requests in
 * _requests and starts them. Every loader reports back by ID through success or failure, and
 * success picks its branch from _loadingType. Several branches end by queuing images and calling
 * startPreloading; handlePreloadingResult then reports the outcome under the ID "Preloading".
 * failure cancels all requests and preloads and sets _didFail, which makes success ignore late
 * replies until the next load method resets it.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.androidquery.AQuery;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Used as one shared instance through getInstance. It is the LoadCallback for its own PlistLoaders
 * and the handler passed to each ImagePreloader.
 */
public class ContentManager implements LoadCallback,ImagePreloadingHandler {

    /**
     * Set when a fresh load (type 0) finishes preloading; in this class it is only written to the
     * log.
     */
    public boolean indexLoaded = false;
    /**
     * A day number, not milliseconds. It uses the same shifted-day formula as isIndexFresh and is
     * stored when a fresh load completes, so the index counts as fresh until that day number
     * advances.
     */
    public long indexLoadedTime = 0;
    /**
     * Starts true, so the first loadIndexPlist downloads the index, and is cleared when a fresh
     * load finishes preloading. While it is false, loadIndexPlist skips the download; nothing in
     * this class sets it back to true.
     */
    public boolean invalidIndex = true;
    /**
     * Set by loadTopicFromData to record whether the requested topic replaced the current one,
     * which decides whether a topic download is needed.
     */
    public boolean changedTopic = false;

    //////////////////////////////////////////////////////////////////////////////////////////

    public ArrayList<ImagePreloader> _preloaders = null;
    /**
     * Created fresh by each startPreloading call and handed to the loaders. It is set back to null
     * when images are assigned, cancelled, or preloading completes.
     */
    public AQuery aq = null;

    //////////////////////////////////////////////////////////////////////////////////////////

    public Content content;
    /**
     * Final, so purgeState empties this same object rather than replacing it.
     */
    private final Content savedContent;

    //////////////////////////////////////////////////////////////////////////////////////////

    public LoadCallback searchCallback;

    //////////////////////////////////////////////////////////////////////////////////////////

    private final ArrayList<PlistLoader> _requests;

    //////////////////////////////////////////////////////////////////////////////////////////

    private class PlistLoader {
        // Private data paired with constructor
        private final LoadCallback _callback;
        private final AsyncHttpClient _client;
        private final Context _context;
        private final String _url;
        /**
         * Once cancel sets it, both response handlers return without calling back, so a reply that
         * arrives after cancellation is dropped.
         */
        private boolean _cancelled;

        // Public data accessible after connection finishes
        public NSDictionary dictionary;
        public String result;
        public String ID;

        PlistLoader(Context context, String url, String ID, LoadCallback callback) {
            this.ID = ID;
            _callback = callback;
            _client = new AsyncHttpClient();
            _context = context;
            _url = url;
            _cancelled = false;
        }

        /**
         * Issues the GET asynchronously and returns at once; the callback fires later, when the
         * reply arrives. If the client, URL or context is null, failure is reported synchronously
         * instead.
         */
        public void start() {
            if(_client == null || _url == null || _context == null) {
                _callback.failure(ID);
                return;
            }

            Logger.write("Starting network call to "
                    + _url + " from context " + _context);

            _client.get(_context, _url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    //Bail if we were cancelled
                    if(_cancelled) { return; }

                    //Do whatever parsing is appropriate
                    try {
                        // Search replies are kept as plain text. Every other reply must parse as a
                        // plist whose root is a dictionary; otherwise the parse or the cast throws
                        // and dictionary stays null. getBytes uses the platform default charset.
                        if(ID.equals("SearchTerms") || ID.equals("SearchResults")) {
                            result = response;
                        } else {
                            dictionary = (NSDictionary)PropertyListParser.parse(response.getBytes());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A non-search ID with no dictionary counts as a failure; for the search IDs,
                    // only a null response fails.
                    if(dictionary == null && !( ID.equals("SearchTerms") || ID.equals("SearchResults"))) {
                        //It failed!
                        if(_callback != null) { _callback.failure(ID); }
                    } else {
                        if(response == null) {
                            //It failed!
                            if (_callback != null) {
                                _callback.failure(ID);
                            }
                        } else
                        {
                            //Completed!
                            if(_callback != null) { _callback.success(ID); }
                        }
                    }
                }

                // Network or HTTP errors arrive here and end the load through the callback's
                // failure.
                @Override
                public void onFailure(Throwable e) {
                    //Bail if we were cancelled
                    if(_cancelled) { return; }

                    //There was some error
                    Logger.write("Failed " + _url + " with error" + e);
                    if(_callback != null) {
                        _callback.failure(ID);
                    }
                }
            });
        }

        /**
         * Stops the client's requests for this context with interruption allowed, then flags the
         * loader so that any callback still delivered is ignored.
         */
        public void cancel() {
            //Cancel the connection and set our cancelled flag to true
            Log.v("EvveNix", "Trying to cancel all connections from context " + _context);
            _client.cancelRequests(_context, true);
            _cancelled = true;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////

    private boolean 	 _didFail;
    /**
     * Set by each load method before its requests start, and read by success to choose its branch.
     */
    private int 		 _loadingType; // what type of loading did we do?/what were we doing?

    //////////////////////////////////////////////////////////////////////////////////////////

    protected ContentManager() {
        content = new Content();
        savedContent = new Content();

        _requests = new ArrayList<PlistLoader>();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    // this simply checks whether the preloadtable is initialized whenever we need it
    private void checkArray()
    {
        if (_preloaders == null)
            _preloaders = new ArrayList<ImagePreloader>();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void addToPreloading (String url)
    {
        checkArray();

        Logger.write("BwainPOPBitmapManager", "AQuery: adding " + url + " to queue of size " + _preloaders.size());
        _preloaders.add(new ImagePreloader(ScreenManager.caller, url, this));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void addToPreloading (String url, int width, int height)
    {
        checkArray();

        Logger.write("BwainPOPBitmapManager", "AQuery: adding " + url + " to queue of size " + _preloaders.size());
        _preloaders.add(new ImagePreloader(ScreenManager.caller, url, this, width, height));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void startPreloading()
    {
        Logger.write("BwainPOPBitmapManager", "AQuery: starting preloading");
        aq = new AQuery(ScreenManager.caller);

        boolean started = false;

        if (_preloaders != null)
        {
            if (_preloaders.size() == 0)
            {
                handlePreloadingResult();
                return;
            }

            for (int i = 0; i < _preloaders.size(); i++)
            {
                if (_preloaders.get(i).assigned == false)
                {
                    _preloaders.get(i).load(aq);
                    started = true;
                }
            }
        }
        else
        {
            handlePreloadingResult();
            return;
        }

        if (!started)
            handlePreloadingResult();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void assignPreloaded(Context context)
    {
        Logger.write("BwainPOPBitmapManager", "AQuery: assigning context " + context + " to all unassigned images" );
        int count = 0;

        if (_preloaders != null)
        {
            // assign the context to all unassigned images
            for(int i  = _preloaders.size()-1; i > -1; i--)
            {
                if (_preloaders.get(i).assigned == false)
                {
                    _preloaders.get(i).assign(context);
                    count++;
                }
            }
            aq = null;
        }
        Logger.write("BwainPOPBitmapManager", "AQuery: assigned " + count);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void cancelPreloading()
    {
        Logger.write("BwainPOPBitmapManager", "AQuery: cancelling preloading images that might still be loading");

        if (_preloaders != null)
        {
            // release and remove all unassigned images
            for(int i  = _preloaders.size()-1; i > -1; i--)
            {
                ImagePreloader pl = _preloaders.get(i);
                Logger.write("BwainPOPBitmapManager", "check: " + pl.url + "iv: " + pl.iv + " a: " + pl.assigned + " c: " + pl.getContext());

                if (_preloaders.get(i).assigned == false)
                {
                    _preloaders.get(i).release();
                    _preloaders.remove(i);
                }
            }
            aq = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void cancelPreloaded(Context context)
    {
        Logger.write("BwainPOPBitmapManager", "AQuery: cancelling preloaded images for " + context);

        int count = 0;
        if (_preloaders != null)
        {
            // release and remove the images belonging to this context
            for(int i  = _preloaders.size()-1; i > -1; i--)
            {
                ImagePreloader pl = _preloaders.get(i);
                Logger.write("BwainPOPBitmapManager", "check: " + pl.url + "iv: " + pl.iv + " a: " + pl.assigned + " c: " + pl.getContext());

                if (_preloaders.get(i).release(context))
                {
                    _preloaders.remove(i);
                    count++;
                }
            }
            aq = null;
        }
        Logger.write("BwainPOPBitmapManager", "AQuery: removed " + count);

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public Bitmap getBitmapForUrl(String url, Context context)
    {
        if (_preloaders == null)
            return null;

        for(int i  = 0; i < _preloaders.size(); i++)
        {
            ImagePreloader pl = _preloaders.get(i);
            if (pl.url.equalsIgnoreCase(url) == true)
            {
                if (context == null)
                    return pl.bitmap;
                else if (pl.getContext() != null && pl.getContext().equals(context))
                    return pl.bitmap;
            }
        }

        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void handlePreloadingResult()
    {
        if (_preloaders != null)
        {
            int toDo = 0;
            for(int i = 0; i < _preloaders.size(); i++)
            {
                int state = _preloaders.get(i).state;

                if (state == 0)
                    toDo++;

                // state 2: preloading failed
                if (state == 2)
                {
                    cancelPreloading();
                    failure("Preloading");
                }
            }

            if (toDo == _preloaders.size())
            {
                aq = null;
                success("Preloading");
            }
        }
        else
        {
            aq = null;
            success("Preloading");
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isIndexFresh(){
        long currentDay = (System.currentTimeMillis() + 7 * 60 * 60 * 1000) / ( 24 * 60 * 60 * 1000);
        Logger.write("Current day = " + currentDay + " indexLoadedTime = " + indexLoadedTime + " indexLoaded = " + indexLoaded);
        if( currentDay > indexLoadedTime )
            return false;
        else
            return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static ContentManager getInstance() {
        if(instance == null) {
            instance = new ContentManager();
        }

        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void cancel() {
        _didFail = true;
        cancelAllRequests();
        // kill the preloading connections for the content manager
        cancelPreloading();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void success(String ID) {
        if(_didFail) { return; }

        // The loader is fetched before removeRequest drops it. request is null for IDs that never
        // had a loader, such as Preloading, START_PRELOAD or IndexTopicAlreadyLoaded.
        final PlistLoader request = getRequest(ID);
        removeRequest(ID);

        Logger.write("Network call success: " + ID + " loadingType = " + _loadingType + " _requests.size() = " + _requests.size());

        if(ID.equals("Login")) {
            ScreenManager.getInstance().loadSuccess();
            return;
        }

        switch(_loadingType) {
            case 0: // Fresh load -- checking for index, loading featured topic etc.
            {
                // Preloading is the last step of a fresh load. It records the day number for
                // isIndexFresh and marks the index valid, so later loadIndexPlist calls skip the
                // download.
                if( ID.equals("Preloading")) {
                    indexLoaded = true;
                    invalidIndex = false;
                    indexLoadedTime = (System.currentTimeMillis() + 7 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000);
                    ScreenManager.getInstance().loadSuccess();
                    return;
                }

                // Stores the index and chains the featured topic request. The list now holds only
                // Topic, so the preload check below waits for it.
                if( ID.equals("Index")) {
                    if (request == null) {
                        failure(ID);
                        return;
                    } else if (request.dictionary == null) {
                        failure(ID);
                        return;
                    }
                    content.setIndexData(request.dictionary);
                    Context context = EvveNixApp.getContext();
                    addRequest(new PlistLoader(context, DeviceManager.getFeaturedPlist(), "Topic", this));
                    startAllRequests();
                }

                // The featured topic becomes the current topic. With _requests now empty, the
                // check below queues its preview icon.
                if( ID.equals("Topic")) {
                    if (request == null) {
                        failure(ID);
                        return;
                    } else if (request.dictionary == null) {
                        failure(ID);
                        return;
                    }
                    content.featuredTopic.setData(request.dictionary);
                    content.featuredTopic.isFeatured = true;
                    content.setCurrentTopicToFeatured();
                }

                // Reached with an empty list after Topic, or directly for IndexTopicAlreadyLoaded
                // when loadIndexPlist queued no request.
                if(_requests.isEmpty() && !ID.equals("Preloading")) {
                    // {start preloading images now}
                    addToPreloading(content.currentTopic.moviePreviewIconUrl);
                    startPreloading();
                }
            } break;

            case 4: // Read current topic
            {
                // START_PRELOAD comes from loadFreeMovies or from loadTopicFromData without a
                // download, so there is no dictionary to store. A downloaded CurrentTopic reply is
                // stored before preloading.
                if(!ID.equals("START_PRELOAD")) {
                    if( ID.equals("Preloading")) {
                        ScreenManager.getInstance().loadSuccess();
                        return;
                    }
                    if(request != null) {
                        content.currentTopic.setData(request.dictionary);
                    }
                }

                // The screen type decides which images to preload. The preloading result comes
                // back here as Preloading and ends in loadSuccess.
                if( ScreenManager.getInstance().getType().equals("related_movies")) {
                    // add the related movies icons for preloading
                    addToPreloading(content.currentTopic.moviePreviewIconUrl);
                    // Takes the first three related movies, so the topic needs at least three.
                    int movieCount = 0;
                    addToPreloading(content.currentTopic.relatedMovies.get(movieCount++).iconUrl);
                    addToPreloading(content.currentTopic.relatedMovies.get(movieCount++).iconUrl);
                    addToPreloading(content.currentTopic.relatedMovies.get(movieCount++).iconUrl);
                    startPreloading();
                }
                else if( ScreenManager.getInstance().getType().equals("moviepreview")) {
                    addToPreloading(content.currentTopic.moviePreviewIconUrl);
                    startPreloading();
                }
                else if( ScreenManager.getInstance().getType().equals("bellyup")) {
                    addToPreloading(content.currentTopic.bellyUpUrl);
                    startPreloading();
                }
                else if( ScreenManager.getInstance().getType().equals("free_movies")) {
                    // add preview icons for preloading
                    addToPreloading(content.freeMovies.get(0).moviePreviewIconUrl);
                    addToPreloading(content.freeMovies.get(1).moviePreviewIconUrl);
                    addToPreloading(content.freeMovies.get(2).moviePreviewIconUrl);
                    addToPreloading(content.freeMovies.get(3).moviePreviewIconUrl);
                    addToPreloading(content.freeMovies.get(4).moviePreviewIconUrl);
                    addToPreloading(content.freeMovies.get(5).moviePreviewIconUrl);
                    startPreloading();
                }
                else if( ScreenManager.getInstance().getType().equals("endscreen")
                        || ScreenManager.getInstance().getType().equals("play_the_movie")
                        || ScreenManager.getInstance().getType().equals("featured_movie")) {
                    // These screens queue no new images. startPreloading still runs, so any
                    // entries already queued load; if none are left to start, the result is
                    // reported at once.
                    startPreloading();
                }
                else if( ScreenManager.getInstance().getType().equals("easyquiz")) {
                    content.currentTopic.loadQuiz(content.currentTopic.easyquiz);
                    startPreloading();
                }
                else if( ScreenManager.getInstance().getType().equals("hardquiz")) {
                    content.currentTopic.loadQuiz(content.currentTopic.hardquiz);
                    startPreloading();
                }
                else {
                    // Other screen types finish without any preloading.
                    ScreenManager.getInstance().loadSuccess();
                }
            } break;

            case 5: // Read current subject
            {
                // Only a missing loader fails here. A loader with a null dictionary has already
                // reported failure instead of success.
                if(request == null) {
                    failure(ID);
                    return;
                }

                content.setUnitListData(request.dictionary);

                ScreenManager.getInstance().loadSuccess();
            }break;

            case 6: // Read current unit
            {
                // Preloading of the vertical graphic completes the unit load.
                if(ID.equals("Preloading")) {
                    ScreenManager.getInstance().loadSuccess();
                    return;
                }

                if(request == null) {
                    failure(ID);
                    return;
                }

                content.setTopicListData(request.dictionary);

                // Requires the key Android_Vertical_Graphic_URL in the unit plist.
                content.vertGraphicUrl = request.dictionary.objectForKey("Android_Vertical_Graphic_URL").toString();

                addToPreloading(content.vertGraphicUrl);
                startPreloading();
            } break;

            case 7: //keyword search
            {
                if(ID.equals("SearchTerms")) {
                    if (request == null) {
                        failure(ID);
                        return;
                    }
                    content.setSearchTerms(request.result);
                }

                if(ID.equals("SearchResults")) {
                    if(request == null) {
                        failure(ID);
                        return;
                    }
                    // When setSearchResults rejects the reply, the load ends with a message string
                    // and no loadSuccess follows.
                    if(!content.setSearchResults(request.result)) {
                        ScreenManager.getInstance().loadFailed(Global.getStr("could_not_load_screen_message"));
                        return;
                    }
                }

                // loadSuccess waits until both SearchTerms and SearchResults, whichever were
                // queued, have answered.
                if(_requests.isEmpty()) {
                    ScreenManager.getInstance().loadSuccess();
                }

            } break;
            // Results go only to searchCallback, never to ScreenManager. A missing loader or a
            // rejected reply is reported as a failure to that callback alone.
            case 8: // search text modified
            {
                if(request == null) {
                    if ( searchCallback != null) searchCallback.failure(ID);
                }
                else {
                    if(content.setSearchResults(request.result)) {
                        if ( searchCallback != null) searchCallback.success(ID);
                    }
                    else {
                        if ( searchCallback != null) searchCallback.failure(ID);
                    }
                }
            } break;

            default:
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void failure(String ID) {
        // cancel preloading right away
        cancelPreloading();

        _didFail = true;
        Logger.write("Network call failed: " + ID + " loadingType = " + _loadingType +  " _requests.size() = " + _requests.size());

        cancelAllRequests();

        if( ID.equalsIgnoreCase("SearchResults")) {
            if (searchCallback != null) {
                searchCallback.failure(ID);
            }
        }
        else {
            ScreenManager.getInstance().loadFailed();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void saveState()
    {
        Logger.write("Saving current content state 'content' into 'savedContent'.");
        content.save(savedContent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void reloadState()
    {
        Logger.write("Loading content state 'savedContent' into current content state 'content'.");
        content.load(savedContent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void purgeState()
    {
        Logger.write("Purging 'savedContent' to save memory.");
        savedContent.purge();
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadFreeMovies () {
        _loadingType = 4;
        _didFail = false;
        success("START_PRELOAD");
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadIndexPlist() {
        //Describe the task
        _loadingType = 0;
        _didFail = false;

        Context context = EvveNixApp.getContext();

        //Start the download
        if ( invalidIndex == true ) {
            addRequest(new PlistLoader(context, DeviceManager.getIndexPlist(), "Index", this));
            startAllRequests();
        } else {
            success("IndexTopicAlreadyLoaded");
        }
    }

    /**
     * Queues up to two requests: the results for a non-empty term, and the keyword list if none is
     * cached. An empty term with cached keywords reports loadSuccess at once and starts nothing.
     * content.items is cleared in every case.
     */
    public void loadSearchTerms(String term) {
        //Describe the task
        _loadingType = 7;
        _didFail = false;

        Context context = EvveNixApp.getContext();

        content.items.clear();

        if( !Global.isEmpty(term)) {

            String encodedString = "";
            try {
                encodedString = URLEncoder.encode(term, "utf-8");
            } catch( UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // setup search results directly
            Logger.write("Starting to search for " + encodedString);

            // The search_url string takes the device type, and the encoded keyword is appended as
            // a query. Example: "sea turtles" encodes to sea+turtles, giving
            // ...?keyword=sea+turtles.
            String plistString = String.format(Global.getStr("search_url"), DeviceManager.useiPadPlists ? "ipad" : "iphone");
            plistString = plistString + "?keyword=" + encodedString;
            addRequest(new PlistLoader(context, plistString, "SearchResults", this));
        }

        if( content.searchTerms.size() == 0 ) {
            //Start the download
            Logger.write("Loading keyword list now");
            addRequest(new PlistLoader(context, Global.getStr("search_autocomplete_movie_names"), "SearchTerms", this));
        }
        else if( Global.isEmpty(term)) {
            ScreenManager.getInstance().loadSuccess();
        }

        startAllRequests();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadCurrentSubjectUnitsPlist() {
        //Describe the task
        _loadingType = 5;
        _didFail = false;
        Logger.write("Starting to read the current subject: " + Global.getSubjectName( content.currentSubject ));

        Context context = EvveNixApp.getContext();

        //Start the download
        addRequest(new PlistLoader(context, content.subjects.get(content.currentSubject).unitsUrl, "Units", this));
        startAllRequests();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadCurrentUnitTopicsPlist() {
        //Describe the task
        _loadingType = 6;
        _didFail = false;
        Logger.write("Starting to read the current unit: " + content.currentUnit.name );

        Context context = EvveNixApp.getContext();

        //Start the download
        addRequest(new PlistLoader(context, content.currentUnit.dataUrl, "Topics", this));
        startAllRequests();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void loadTopicFromData(ContextDataItem context) {
        // a featured topic takes its item from the featured topic data
        if( context.isFeatured ) {
            Content.Topic t = ContentManager.getInstance().content.featuredTopic;
            context.item = new Item(t.title, t.iconUrl, t.dataUrl);
        }

        // A topic that canWatch rejects is redirected to the preview screen. A watchable one
        // requested from the preview moves on to related movies; otherwise the target screen is
        // left as it was.
        if( !ContentManager.getInstance().content.canWatch(context.item.name)) {
            ScreenManager._requested_activity = "com.evvenix.brainpopjuniorandroid.MoviePreviewActivity";
            ScreenManager._targetScreen = "moviepreview";
        }
        else {
            if( ScreenManager.getInstance().getType().equals("moviepreview")) {
                ScreenManager._requested_activity = "com.evvenix.brainpopjuniorandroid.RelatedMoviesActivity";
                ScreenManager._targetScreen = "related_movies";
            }
        }

        //Describe the task
        _loadingType = 4;
        _didFail = false;

        if( context.item != null )
            Logger.write("Starting to read the current topic: " + context.item.name);
        else if ( context.isFeatured )
            Logger.write("Featured topic! Already ready");

        Context appContext = EvveNixApp.getContext();

        changedTopic = false;

        // now set this topic as the current topic
        if ((context.isFeatured && content.currentTopic != content.featuredTopic) ||
                (!context.item.name.equalsIgnoreCase(content.currentTopic.title)))
        {
            changedTopic = true;

            content.setCurrentTopic(context);
        }

        //Start the download now if we have to

        if( !context.isFeatured ) {
            if(!changedTopic) {
                success("START_PRELOAD");
            }
            else {
                addRequest(new PlistLoader(appContext, content.currentTopic.dataUrl, "CurrentTopic", this));
                startAllRequests();
            }
        }
        else {
            success("START_PRELOAD");
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadSearchResults(Context context, String term) {
        //Describe the task
        _loadingType = 8;
        _didFail = false;

        Context appContext = EvveNixApp.getContext();
        String encodedString = "";
        try {
            encodedString = URLEncoder.encode(term, "utf-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Logger.write("Starting to do a search for " + encodedString);

        String plistString = String.format(Global.getStr("search_url"), DeviceManager.useiPadPlists ? "ipad" : "iphone");
        plistString = plistString + "?keyword=" + encodedString;
        // A search still in flight is dropped, so only the newest one is sent and answered.
        PlistLoader pending = getRequest("SearchResults");
        if (pending != null) {
            pending.cancel();
            removeRequest("SearchResults");
        }
        addRequest(new PlistLoader(appContext, plistString, "SearchResults", this));

        startAllRequests();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void startAllRequests() {
        for(int i =  0; i < _requests.size(); ++i) {
            _requests.get(i).start();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void cancelAllRequests() {
        for(int i =  0; i < _requests.size(); ++i) {
            _requests.get(i).cancel();
        }
        _requests.clear();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void addRequest(PlistLoader request)
    {
        _requests.add(request);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void removeRequest(String ID)
    {
        for(int i =  0; i < _requests.size(); ++i) {
            PlistLoader pl = _requests.get(i);
            if (pl.ID.equals(ID)) {
                _requests.remove(i);
                return;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private PlistLoader getRequest(String ID) {
        for(int i =  0; i < _requests.size(); ++i) {
            PlistLoader pl = _requests.get(i);
            if (pl.ID.equals(ID)) {
                return pl;
            }
        }
        return null;
    }

    /**
     * Holds the one manager created by getInstance.
     */
    private static ContentManager instance;
}
