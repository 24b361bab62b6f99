/*
 * Fits a fixed 600-wide logical design into the real screen and asks a server about this device.
 * setupDevice picks a scaling factor, offsets and a cropped header height, which the static scale
 * and getY helpers then apply to design coordinates. getInstance builds the singleton and runs
 * init, which sets device-based defaults for stickToTop and useiPadPlists. getDeviceSettings sends
 * one device-description request at a time; its response can clear useiPadPlists, set the HLS flag
 * and fill the upgrade fields in Global, then reports to the LoadCallback. getIndexPlist reads
 * useiPadPlists, so its answer depends on these steps having run.
 */
package com.evvenix.brainpopjuniorandroid;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    public static final String TAG = "DeviceManager";
    /**
     * Converts design units to screen pixels; it stays 0 until setupDevice runs, so scale and getY
     * return 0 before then.
     */
    public static float pixelScalingFactor;
    public static int screenDesignWidth;
    public static int screenDesignHeight;
    /**
     * The logical canvas is 600 units wide and 986 tall; newDesignHeight is the height left after
     * the header is cropped, and setupDevice recomputes it.
     */
    public static int designWidth = 600;
    public static int newDesignHeight = 986;

    /**
     * These defaults are overwritten by init; a server response can later turn useiPadPlists off.
     */
    public static boolean stickToTop = true;
    public static boolean allowFullscreen = true;
    public static boolean useiPadPlists = true;

    /**
     * With minDesignHeight 966, at most 986 - 966 = 20 units are ever cropped, all taken from the
     * 170-unit header, so newHeaderHeight ends between 150 and 170.
     */
    public static int headerHeight = 170;
    public static int designHeight = 986;
    public static int minDesignHeight = 966;

    /**
     * Offset of the design area's upper-left corner on screen, set by setupDevice to centre it.
     */
    public static int screenX;
    public static int screenY;

    public static int newHeaderHeight = 170;

    /**
     * Static, so it is shared across requests: true from the moment getDeviceSettings starts a
     * request until one of its response handlers runs.
     */
    private static boolean isSending = false;

    // Convert design coordinates to the current screen scale
    public static int scale(int p){
        // A value equal to the full design height is swapped for the cropped height so it still
        // fills the used screen height; e.g. with factor 800/966, scale(100) = ceil(82.8) = 83.
        return (int) Math.ceil((p == designHeight ? newDesignHeight : p) * pixelScalingFactor);
    }
    /**
     * Points at or below the header's lower edge move up by the cropped header amount; with
     * newHeaderHeight 150 and factor 1, getY(300) is 280 while getY(100) stays 100.
     */
    public static int getY(int y){
        return (int) Math.ceil((y >= headerHeight ? y-(headerHeight-newHeaderHeight) : y) * pixelScalingFactor);
    }

    /**
     * The latest request started by getDeviceSettings; each call replaces it.
     */
    private DeviceRequest request = null;

    /**
     * Created lazily on the first call, which also runs init once.
     */
    public static DeviceManager getInstance() {

        if (instance == null) {
            instance = new DeviceManager();
            instance.init();
        }

        return instance;
    }

    /**
     * Takes the screen size in pixels and must run before scale or getY are used, since it sets
     * the scaling factor and header crop they read.
     */
    public void setupDevice(int screen_width, int screen_height) {

        // Calculate the position on screen and scaling factor for rendering the logical design screen
        // into a screen with different dimensions
        float aspectScreen = (float)screen_width/(float)screen_height;
        // The design aspect is 600/986, about 0.6085; the cut-off 600/966, about 0.6211, is the
        // widest aspect that can still be filled by cropping only the header.
        float aspectMax = (float)designWidth/(float)designHeight;
        float screenWidth = 0, screenHeight = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)EvveNixApp.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Aspect at this point refers to width/height
        int screenwidth = metrics.widthPixels;
        // These display metrics only appear in the log line; the layout uses the passed width and
        // height.
        int screenheight = metrics.heightPixels;

        if(aspectScreen >= aspectMax) { // Screen has a greater-than-original aspect, elongate the corresponding dimension
            // Between the two aspects the full screen is used: e.g. 600x975 gives 600*975/600 =
            // 975 fitting units, so the header is cut by 986 - 975 = 11 to 159 and the factor is
            // 975/975 = 1.
            if(aspectScreen <= (float)designWidth/minDesignHeight) {
                newHeaderHeight = (designWidth*screen_height)/screen_width; // go with the scaling required to make the width fit, and cut the top/bottom (if needed)
                newHeaderHeight = (int)(headerHeight-((float)designHeight-(float)Math.floor(newHeaderHeight))); // crop the header by the height that does not fit
                screenWidth = (float) screen_width; // width of screen required to show the correct width with the current aspect
                screenHeight = (float) screen_height; // the whole height shows the cropped design
            } else {
                // Wider than 600/966: e.g. 1280x800 gives a header of 150, a used width of
                // 600*800/966 = 496 by integer division, screenX = (1280 - 496)/2 = 392 and a
                // factor of 800/966, about 0.828.
                newHeaderHeight = headerHeight - (designHeight - minDesignHeight); // crop the top/bottom the minimum we can
                screenWidth = (designWidth*screen_height)/minDesignHeight; // the screen is wider, so only a portion of the width is used
                screenHeight = (float) screen_height; // the whole height shows
            }
        } else { // Screen has a smaller-than-original aspect, elongate the corresponding dimension
            // The header is cropped the most we can, as in the branch above. Worked example with
            // 600x1200: header 150, height 966, screenY is 117.
            newHeaderHeight = headerHeight - (designHeight - minDesignHeight);
            screenHeight = (minDesignHeight*screen_width)/designWidth; // we have reached the maximum height we will ever crop from original design
            screenWidth = (float) screen_width;
        }
        // The design height shrinks by exactly the header crop, e.g. a header of 150 gives 986 -
        // 20 = 966.
        newDesignHeight = designHeight - (headerHeight - newHeaderHeight);

        this.screenDesignWidth = (int) screenWidth;
        this.screenDesignHeight = (int) screenHeight;
        // Half the unused width or height is left on each side; in the branch that fills the whole
        // screen both offsets are 0.
        this.screenX = (int) ((float)(screen_width-screenWidth)/2f); // center screen on x if need be
        this.screenY = (int) ((float)(screen_height-screenHeight)/2f); // center screen on y if need be

        // Height drives the factor because the design width also fits the chosen area:
        // screenHeight/newDesignHeight equals screenWidth/600 up to integer rounding.
        pixelScalingFactor = (float) screenHeight/(float) newDesignHeight;

        Logger.write(TAG, "Screen dimensions = " + screen_width + " x " + screen_height + " View dimensions = " + designWidth + " x " + designHeight + " Real view dimensions = " + screenDesignWidth + " x " + screenDesignHeight + " Upper left coordinate on screen = (" + screenX + ", " + screenY + ") pixelScalingFactor = " + pixelScalingFactor + " h/w = " + screenheight + "/" + screenwidth + " new design height = " + newDesignHeight);
    }

    private void init() {

        // A width of 480 or less from Global.get_W selects the iphone plists in getIndexPlist.
        if (Global.get_W() <= 480)
            useiPadPlists = false;
        else
            useiPadPlists = true;

        // stickToTop ends up false only for the KINDLE FIRE model; the NOOKTABLET check sets the
        // value it already has.
        stickToTop = true;

        // Device specific overrides
        if (android.os.Build.PRODUCT.equalsIgnoreCase("NOOKTABLET"))
            stickToTop = true;
        if (android.os.Build.MODEL.equalsIgnoreCase("KINDLE FIRE"))
            stickToTop = false;
        // Any model name longer than three characters that starts with GT-, in any case, also
        // selects the iphone plists.
        if(android.os.Build.MODEL.length() > 3 && android.os.Build.MODEL.substring(0, 3).equalsIgnoreCase("GT-"))
            useiPadPlists = false;

        allowFullscreen = true;

    }

    /**
     * Reports failure at once, without a request, when one is already in flight or Global reports
     * no network; the callback gets the tag DeviceInfo either way and may be null.
     */
    public void getDeviceSettings(LoadCallback callback) {

        if (isSending) {
            if (callback != null)
                callback.failure("DeviceInfo");
            return;
        }

        if (!Global.haveNetworkConnection()) {
            if (callback != null)
                callback.failure("DeviceInfo");
            return;
        }

        // Mark a request as in flight for the duration of our request
        isSending = true;

        // isSending is cleared only in the onSuccess and onFailure handlers set up by start.
        request = new DeviceRequest(callback);
        request.start();
    }

    /**
     * One device-description request: the constructor builds the URL, start sends it, and cancel
     * makes the handlers ignore the outcome.
     */
    public class DeviceRequest {

        public String _url;

        private final AsyncHttpClient client;
        /**
         * Both handlers check this after they clear isSending, so a cancelled request still frees
         * the slot for a new one.
         */
        private boolean _cancelled;
        private final LoadCallback _callback;

        public String _deviceInfo = null;

        DeviceRequest(LoadCallback callback) {
            _callback = callback;

            client = new AsyncHttpClient();

            // The specs are sent as one ampersand-joined key=value string built from system
            // properties, Build fields and Global values.
            _deviceInfo = "os_version=" + System.getProperty("os.version");
            _deviceInfo += "&os_version_incremental=" + android.os.Build.VERSION.INCREMENTAL;
            _deviceInfo += "&api_level=" + android.os.Build.VERSION.SDK_INT;
            _deviceInfo += "&device=" + android.os.Build.DEVICE;
            _deviceInfo += "&model=" + android.os.Build.MODEL;
            _deviceInfo += "&product=" + android.os.Build.PRODUCT;
            _deviceInfo += "&screen_width=" + Global.getScreenwidth();
            _deviceInfo += "&screen_height=" + Global.getScreenheight();
            _deviceInfo += "&taskbar_height=" + Global.getTaskbarHeight();
            _deviceInfo += "&screen_dpi=" + Global.getDensity();
            _deviceInfo += "&memory_class=" + Global.memoryClass;
            _deviceInfo += "&app_name=juniorapp_amazon";
            _deviceInfo += "&app_version=" + Global.appVersion;
            _deviceInfo += "&app_language=" + Global.language;
            _deviceInfo += "&app_version_code=" + Global.appVersionCode;

            _deviceInfo = _deviceInfo.replace("\r", "");
            _deviceInfo = _deviceInfo.replace("\n", "");

            Logger.write("AppLoginLogout", "_deviceInfo = " + _deviceInfo);

            // URL-safe Base64 without padding or wrapping uses only letters, digits, - and _,
            // which URLEncoder leaves as they are, so the result goes straight into the specs
            // parameter.
            String deviceInfoEncoded = (URLEncoder.encode(Base64.encodeToString(_deviceInfo.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)));

            _url = "https://content.example/idevice/android_specs.weml?specs=" + deviceInfoEncoded;

            _cancelled = false;
        }

        public void start() {

            Logger.write("AppLoginLogout", "Starting device request to " + _url + " with device information: " + _deviceInfo);

            // The loopj client calls one of these handlers asynchronously once the GET completes.
            client.get(EvveNixApp.getContext(), _url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String successResponse) {

                    // The request is done, allow new ones
                    isSending = false;

                    // A cancelled request returns here before touching any Global state or the
                    // callback.
                    if (_cancelled)
                        return;

                    // The response is a JSON object with version information and a device list
                    Logger.write(successResponse);

                    // Each member of the device list has the fields:
                    // device, product, model, ipad, hls
                    //
                    // Every matching member is applied in order, so the last match decides
                    JSONArray deviceList = null;

                    // Defaults used when a key is absent: version code 0, null strings, no forced
                    // upgrade and a display count of 1.
                    int serverVersionCode = 0;
                    String serverVersionName = null, updateUrl = null, updateMsg = null;
                    boolean forceUpgrade = false;

                    int upgradeCount = 1;
                    try {
                        // parse the JSON response into individual fields
                        JSONObject jo = new JSONObject(successResponse);

                        serverVersionCode = 0;
                        // Each key is read in its own try, so a missing or mistyped one keeps its
                        // default without stopping the others.
                        try {
                            serverVersionCode = jo.getInt("version_code");
                        } catch (JSONException je0) {}

                        serverVersionName = null;
                        try {
                            serverVersionName = jo.getString("version_name");
                        } catch (JSONException je0) {}

                        updateMsg = null;
                        try {
                            updateMsg = jo.getString("version_description");
                        } catch (JSONException je0) {}

                        updateUrl = null;
                        try {
                            updateUrl = jo.getString("market_url");
                        } catch (JSONException je0) {}

                        forceUpgrade = false;
                        try {
                            String force = jo.getString("force_upgrade");
                            // Only Y or y forces the upgrade; any other text leaves it false.
                            forceUpgrade = force.equalsIgnoreCase("Y");
                        } catch (JSONException je0) {}

                        upgradeCount = 1;
                        try {
                            upgradeCount = jo.getInt("display_count");
                        } catch (JSONException je0) {}

                        // OK try to find the device list array
                        deviceList = null;
                        // HLS is re-enabled on each parsed response, so it stays true unless a
                        // matching entry says N.
                        Global.shouldShowHLS = true;
                        try {
                            deviceList = jo.getJSONArray("device_list");
                        } catch (JSONException je0) {}

                        // A response without device_list leaves useiPadPlists and the HLS flag at
                        // their values from above.
                        if(deviceList != null) { // we could find the device list array
                            // For each member of the array
                            for (int i = 0; i < deviceList.length(); i++) {

                                // A member that cannot be read ends the scan
                                JSONObject entry = deviceList.getJSONObject(i);

                                // Not everything might be defined, a missing field stays null
                                String device = null;
                                try {
                                    device = entry.getString("device");
                                } catch (JSONException je0) {}

                                String model = null;
                                try {
                                    model = entry.getString("model");
                                } catch (JSONException je0) {}

                                String product = null;
                                try {
                                    product = entry.getString("product");
                                } catch (JSONException je0) {}

                                String iPad = null;
                                try {
                                    iPad = entry.getString("ipad");
                                } catch (JSONException je0) {}

                                String hls = null;
                                try {
                                    hls = entry.getString("hls");
                                } catch (JSONException je0) {}

                                Logger.write("Checking for device " + device + " and model " + model + " and product " + product);

                                // Pattern matching: "*" matches anything, "<" a prefix, ">" a suffix,
                                // "-" a substring, otherwise a case-insensitive exact match
                                boolean matchedDevice = false;
                                // A missing or empty field leaves its match false, so an entry
                                // must give device, model and product all three to ever apply.
                                if(!Global.isEmpty(device)) {

                                    // A star matches any value; otherwise the marker checks below
                                    // compare the rest of the pattern case-sensitively, e.g. <ab
                                    // matches abc but not ABC, while the exact check ignores case.
                                    if(device.equalsIgnoreCase("*"))
                                        matchedDevice = true;
                                    else {
                                        if (device.substring(0, 1).equalsIgnoreCase("<") && android.os.Build.DEVICE.startsWith(device.substring(1, device.length()))) {
                                            matchedDevice = true;
                                        }
                                        if (device.substring(0, 1).equalsIgnoreCase(">") && android.os.Build.DEVICE.endsWith(device.substring(1, device.length()))) {
                                            matchedDevice = true;
                                        }
                                        if (device.substring(0, 1).equalsIgnoreCase("-") && android.os.Build.DEVICE.contains(device.substring(1, device.length()))) {
                                            matchedDevice = true;
                                        }

                                        if (android.os.Build.DEVICE.equalsIgnoreCase(device)) {
                                            matchedDevice = true;
                                        }
                                    }
                                }

                                boolean matchedModel = false;
                                if(!Global.isEmpty(model)) {

                                    // Model patterns follow the same rules as device patterns,
                                    // tested against Build.MODEL.
                                    if(model.equalsIgnoreCase("*"))
                                        matchedModel = true;
                                    else {
                                        if (model.substring(0, 1).equalsIgnoreCase("<") && android.os.Build.MODEL.startsWith(model.substring(1, model.length()))) {
                                            matchedModel = true;
                                        }
                                        if (model.substring(0, 1).equalsIgnoreCase(">") && android.os.Build.MODEL.endsWith(model.substring(1, model.length()))) {
                                            matchedModel = true;
                                        }
                                        if (model.substring(0, 1).equalsIgnoreCase("-") && android.os.Build.MODEL.contains(model.substring(1, model.length()))) {
                                            matchedModel = true;
                                        }

                                        if (android.os.Build.MODEL.equalsIgnoreCase(model)) {
                                            matchedModel = true;
                                        }
                                    }
                                }

                                boolean matchedProduct = false;
                                if(!Global.isEmpty(product)) {

                                    // Product patterns follow the same rules, tested against
                                    // Build.PRODUCT.
                                    if(product.equalsIgnoreCase("*"))
                                        matchedProduct = true;
                                    else {

                                        if (product.substring(0, 1).equalsIgnoreCase("<") && Build.PRODUCT.startsWith(product.substring(1, product.length()))) {
                                            matchedProduct = true;
                                        }
                                        if (product.substring(0, 1).equalsIgnoreCase(">") && Build.PRODUCT.endsWith(product.substring(1, product.length()))) {
                                            matchedProduct = true;
                                        }
                                        if (product.substring(0, 1).equalsIgnoreCase("-") && Build.PRODUCT.contains(product.substring(1, product.length()))) {
                                            matchedProduct = true;
                                        }

                                        if (android.os.Build.PRODUCT.equalsIgnoreCase(product)) {
                                            matchedProduct = true;
                                        }
                                    }
                                }

                                // On a hit, apply the flags; the iPad flag is never reset to true here
                                if(matchedDevice && matchedModel && matchedProduct){
                                    Logger.write("MATCHED!");

                                    // A missing hls field or any value but N turns HLS on, so a
                                    // later match can undo an earlier N.
                                    if(hls == null)
                                        Global.shouldShowHLS = true;
                                    else if(hls.equalsIgnoreCase("N"))
                                        Global.shouldShowHLS = false;
                                    else
                                        Global.shouldShowHLS = true;

                                    if(iPad != null && iPad.equalsIgnoreCase("N"))
                                        useiPadPlists = false;
                                }
                            }
                        }
                    }
                    catch (JSONException je) {
                        // A parse error skips the remaining fields and entries but falls through,
                        // so upgrade handling and the success callback still run with whatever was
                        // read.
                        je.printStackTrace();
                    }

                    // If the server's version code is greater than ours, offer the upgrade
                    if(serverVersionCode > Global.appVersionCode) {
                        // E.g. a server version_code of 12 against an app code of 10 stores 12
                        // together with the message, link, name, count and force flag read above.
                        Global.shouldUpgrade = true;
                        Global.upgradeToVersion = serverVersionCode;
                        Global.upgradeCount = upgradeCount;
                        Global.upgradeMessage = updateMsg;
                        Global.upgradeUrl = updateUrl;
                        Global.upgradeToVersionName = serverVersionName;
                        Global.forceUpgrade = forceUpgrade;
                    }
                    else {
                        // Otherwise every upgrade field is reset, so an offer from an earlier
                        // response does not linger.
                        Global.shouldUpgrade = false;
                        Global.upgradeCount = 0;
                        Global.upgradeToVersion = 0;
                        Global.upgradeMessage = null;
                        Global.upgradeUrl = null;
                        Global.upgradeToVersionName = null;
                        Global.forceUpgrade = false;
                    }

                    Logger.write("AppLoginLogout", "DeviceInfo response:  shouldUpgrade = " + Global.shouldUpgrade + " upgradeCount = " + Global.upgradeCount +  " upgradeToVersion = " + Global.upgradeToVersion + " upgradeToVersionName = " + Global.upgradeToVersionName + " updateUrl = " + Global.upgradeUrl + " upgradeMessage = " + Global.upgradeMessage + " forceUpgrade = " + Global.forceUpgrade);

                    // Success is reported even when the body failed to parse.
                    if (_callback != null)
                        _callback.success("DeviceInfo");
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.write("AppLoginLogout", "Failed sending DeviceInfo with error" + e);

                    // The request is done, allow new ones
                    isSending = false;

                    if (_cancelled)
                        return;

                    // A failed request clears the upgrade offer but leaves useiPadPlists and the
                    // HLS flag as they were.
                    Global.shouldUpgrade = false;
                    Global.upgradeCount = 0;
                    Global.upgradeToVersion = 0;
                    Global.upgradeMessage = null;
                    Global.upgradeUrl = null;
                    Global.upgradeToVersionName = null;
                    Global.forceUpgrade = false;

                    if (_callback != null)
                        _callback.failure("DeviceInfo");

                }
            });
        }

        /**
         * Cancels the client's requests for the app context and marks this request, so that any
         * handler that still runs returns early without touching Global or the callback.
         */
        public void cancel() {
            Logger.write("AppLoginLogout", "Trying to cancel DeviceInfo request");
            client.cancelRequests(EvveNixApp.getContext(), true);
            _cancelled = true;
        }
    }

    /**
     * Reflects init's device check; nothing else in this class changes stickToTop.
     */
    public static boolean shouldStickToTopForCurrentDevice() {

        return stickToTop;
    }

    private static DeviceManager instance;

    /**
     * Non-English languages get null; English picks the ipad or iphone index by useiPadPlists, so
     * call it after init and the device response if their choice should apply.
     */
    public static String getIndexPlist(){

        if(Global.language.equals(Global.LanguageEnglish)) { // for english users
            return "https://content.example/idevice/" + (useiPadPlists ? "ipad" : "iphone") + "_index.plist";
        }
        return null;
    }

    public static String getFeaturedPlist(){

        // Reads the featured URL from the ContentManager singleton's loaded content; nothing here
        // depends on the device settings.
        return ContentManager.getInstance().content.basicContent.featuredTopicUrl;
    }
}
