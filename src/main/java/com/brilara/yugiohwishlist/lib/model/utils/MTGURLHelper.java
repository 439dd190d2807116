/*
 * Builds store query URLs, sends HTTP GET and POST requests, and runs background tasks that fetch
 * card prices and refresh wishlist items. Every public request method goes through the private
 * downloadUrl, which sets headers and timeouts, writes an optional UTF-8 body and retries once
 * while the device is online. StoreGetterAsyncTask downloads and parses one store's XML result for
 * a card and tries other names for double cards; TCGPlayerGetterAsyncTask supplies the URL, the
 * parser and the price mapping. AllGetterAsyncTask walks wishlist items in the background, sets
 * values for each StoreMode, saves each item and pushes it to the master/detail screens, with
 * refresh disabled until it finishes or is cancelled.
 */
package com.brilara.yugiohwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.stores.entities.TCGPEntry;
import com.brilara.tcgutils.utils.TCGXMLUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.LinkedStore;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * Static helpers and nested task classes only; the class itself is never instantiated.
 */
public class MTGURLHelper {

    protected static final String URL_PARAM_STARTER = "?";
    protected static final String URL_PARAM_SEPARATOR = "&";
    /**
     * Seven %s slots in order: pk, s, p, n, partner, utm_medium, utm_source; the card-number
     * template below has six because p is left empty.
     */
    private static final String TCGP_URL = "https://partner.tcgplayer.com/x3/ygophl.asmx/p?pk=%s&s=%s&p=%s&n=%s&partner=%s&utm_campaign=affiliate&utm_medium=%s&utm_source=%s";
    private static final String TCGP_CARD_NUMBER_URL = "https://partner.tcgplayer.com/x3/ygophl.asmx/p?pk=%s&s=%s&p=&n=%s&partner=%s&utm_campaign=affiliate&utm_medium=%s&utm_source=%s";
    private static final String TCGP_PARTNER_KEY = "YOUR_TCGP_PARTNER_KEY";

    /**
     * Throwing here means even a reflective call to the private constructor fails.
     */
    private MTGURLHelper() {
        throw new AssertionError();
    }

    /**
     * Strips apostrophes, acute accents and hyphens, so "Jinzo's-X" becomes "JinzosX"; a null name
     * throws because replaceAll is called on it.
     */
    public static String cleanString(String cardName) {
        return cardName.replaceAll("'", "").replaceAll("´", "").replaceAll("-", "");
    }

    /**
     * Passes null as the second argument and takes the context from the application object, so
     * callers need no Context of their own.
     */
    public static Document getDocumentFromUrl(String url)
                                                                throws DeviceNotOnlineException, IOException {
        return URLUtils.getDocumentFromUrl(url, null, YuGiOhWishlist.getAppContext());
    }
    
    /**
     * Form-encodes the name, so "Dark Magician" becomes "Dark+Magician"; if the encoding throws,
     * the name is returned unchanged.
     */
    public static final String getUTF8Url(String cardName){
    	String returnCardName = cardName;
    	
    	try {
			returnCardName = URLEncoder.encode(cardName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			//if any error happens, just return the same string
		}
    	
    	return returnCardName;
    }

    /**
     * GET with caller headers, marked as a first attempt so one internal retry is still allowed.
     */
    public static InputStream downloadUrl(String urlString, Map<String, String> headerParams) throws IOException {

        return downloadUrl(urlString, false, headerParams, "GET", null);
    }

    /**
     * GET with an empty, mutable header map, because the core loop iterates over the map's keys.
     */
    public static InputStream downloadUrl(String urlString) throws IOException {

        return downloadUrl(urlString, false, new HashMap<String,String>(), "GET", null);
    }

    /**
     * The caller's map is changed in place by the puts below, so a map reused across calls carries
     * these headers forward.
     */
    public static InputStream postRequest(String urlString, String xmlContent, HashMap<String, String> params, String contentType) throws IOException {
        if (params == null) {
            params = new HashMap<>();
        }

        // A null or empty contentType falls back to application/xml.
        params.put("Content-Type", TextUtils.isEmpty(contentType) ? "application/xml" : contentType);
        // The length counts the bytes of the UTF-8 encoding of the body, the charset declared below
        // and the one the body is written in.
        params.put("Content-Length", Integer.toString(xmlContent.getBytes("UTF-8").length));
        // Each map entry becomes a request property, so "charset" is sent as its own header line.
        params.put("charset", "utf-8");

        return downloadUrl(urlString, false, params, "POST", xmlContent);
    }

    /**
     * isRetry limits the recursion to one extra attempt, and xmlContent non-null means a body is
     * written. The method returns null instead of throwing when the request fails and no retry
     * follows, so callers get a null stream.
     */
    private static InputStream downloadUrl(String urlString, boolean isRetry, Map<String, String> headerParams, String requestMethod, String xmlContent)
                                                                                                                       throws IOException {
        InputStream stream = null;
        HttpURLConnection urlConnection = null;
        URL url = new URL(urlString);
        Date startDate = new Date();
        LoggerYuGiOhWishlist.debug("URL: " + url.toString());

        // openConnection does not connect yet, which is why the request properties can still be
        // set in the loop below.
        urlConnection = (HttpURLConnection) url.openConnection();
        for (String paramKey : headerParams.keySet()) {
            urlConnection.setRequestProperty(paramKey, headerParams.get(paramKey));
        }

        if (urlConnection != null) {
            // Up to 15 s to connect and 10 s between reads; with the one retry, a stalled request
            // can wait about twice that before giving up.
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            urlConnection.setRequestMethod(requestMethod);
            urlConnection.setDoInput(true);

            // Only postRequest passes a body; GET calls skip this block and never enable output.
            if (xmlContent != null) {
                DataOutputStream wr = null;
                try {
                    urlConnection.setDoOutput(true);
                    // Redirects are turned off for body requests, so a 3xx answer reaches the
                    // caller as it is instead of being followed without the body.
                    urlConnection.setInstanceFollowRedirects(false);
                    wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(xmlContent.getBytes("UTF-8"));
                    wr.flush();
                } catch (Exception e) {
                    LoggerYuGiOhWishlist.debug("downloadUrl error: " +e.getMessage(), e);
                } finally {
                    IOUtils.closeSilently(wr);
                }
            }

            try {
                // HttpURLConnection throws an IOException (FileNotFoundException for 404) from
                // getInputStream on error statuses, which lands in the catch below.
                urlConnection.connect();
                Date endDate = new Date();
                LoggerYuGiOhWishlist.debug("The response code for url " + urlString + ": " + urlConnection.getResponseCode());
                // Integer division of milliseconds, so a 1.9 s request logs "1".
                LoggerYuGiOhWishlist.debug("Connection time (seconds): " + Long.toString((endDate.getTime() - startDate.getTime()) / 1000));
                stream = urlConnection.getInputStream();
            } catch (IOException e) {
                // A first failure retries only while online; offline first failures return null
                // unlogged, and a failed retry returns null after logging.
                if (!isRetry && isOnline()) {
                    stream = downloadUrl(urlString, true, headerParams, requestMethod, xmlContent);
                } else if (isRetry) {
                    LoggerYuGiOhWishlist.debug("IOException after retry", e);
                }
            }
        } else {
            throw new IOException("Error trying to connect to: " + urlString);
        }

        return stream;
    }

    public static boolean isOnline() {
        return URLUtils.isOnline(YuGiOhWishlist.getAppContext());
    }

    public static String getLinkWithAnalytics(String link) {
        return URLUtils.getLinkWithAnalytics(YuGiOhWishlist.getAppContext(), link);
    }

    /**
     * An empty link becomes ""; links containing the match string of either of the two linked
     * stores are returned as is, and all others get analytics parameters added.
     */
    public static String getMTGLinkByStoreCodeResourceIdWithAnalytics(int codeResourceId, WishlistItem item) {
        String link = StoreUtils.getMTGLinkByStoreCodeResourceId(codeResourceId, item);

        if (TextUtils.isEmpty(link)) {
            link = "";
        } else if (!(link.contains(LinkedStore.YUGIOH_MINT.getLinkedStore().getStringToMatch()) || link.contains(LinkedStore.JAKARADE.getLinkedStore().getStringToMatch()))) {
            link = getLinkWithAnalytics(link);
        }

        return link;
    }

    /**
     * The link is opened first and then recorded as an analytics event for the same activity.
     */
    public static void openLink(Activity activity, String link) {
        URLUtils.openLink(activity, link);
        GoogleAnalyticsYuGiOhWishlistUtils.trackLinkEvent(activity, link);
    }


    /**
     * Price fetcher for the TCGP store: builds the query URL, parses the XML with the TCGPlayer
     * parser and copies a single match into the wishlist item.
     */
    public static class TCGPlayerGetterAsyncTask extends StoreGetterAsyncTask<TCGPEntry> {

        /**
         * Optional; when present and its card number has a hyphen, the query searches by number
         * instead of by set.
         */
        protected CardHolder cardHolder;

        public TCGPlayerGetterAsyncTask(Context context, WishlistItem card, ExpansionSetHolder expansionSet, CardHolder cardHolder) {
            super(context, card, expansionSet);
            this.cardHolder = cardHolder;
        }

        @Override
        public String getURL(String cardName) {
            // With cardNumber "LOB-001" the card-number template gets s=cardName, p empty and
            // n=LOB-001; a number without "-" or no holder falls through to the set-based query
            // below.
            String cardNumber = null;
            if (cardHolder != null) {
                cardNumber = cardHolder.getCardNumber();
                if (cardNumber.contains("-")) {
                    String url = TCGP_CARD_NUMBER_URL;
                    // The six arguments fill pk, s, n, partner, utm_medium and utm_source; the
                    // partner key fills four of those slots.
                    url = String.format(url, TCGP_PARTNER_KEY, cardName, cardNumber, TCGP_PARTNER_KEY, TCGP_PARTNER_KEY, TCGP_PARTNER_KEY);
                    // Spaces, "+" and "#" are escaped here, after formatting; "&" is escaped before
                    // it, in the TCGPlayer card name and the set name. Other characters in the names
                    // go into the URL unencoded.
                    url = url.replace(" ", "%20").replace("+", "%2B").replace("#", "%23");
                    return url;
                }
            }
            String url = TCGP_URL;
            // Fallback query: s is the English set name with "&" made "%26", p is the card name
            // and n is left empty.
            url = String.format(url, TCGP_PARTNER_KEY, expansionSet.getNameEnglish().replace("&", "%26"), cardName, "", TCGP_PARTNER_KEY, TCGP_PARTNER_KEY, TCGP_PARTNER_KEY);
            url = url.replace(" ", "%20").replace("+", "%2B").replace("#", "%23");
            return url;
        }

        /**
         * Uses the item's TCGPlayer-specific name rather than the general card name.
         */
        public String getCardName() {
            return card.getCardNameTCGPlayer();
        }

        @Override
        protected String getSplitCardName() {
            // "Fire/Ice" becomes "Fire%20//%20Ice"; "%" is not escaped later in getURL, so the
            // encoded spaces survive.
            return getCardName().replaceAll("/", "%20//%20");
        }

        @Override
        protected String getTwoFaceCardName() {
            // Keeps the text before the first "/", so "Fire/Ice" gives "Fire".
            return getLeftPart(getCardName(), "/");
        }

        @Override
        protected TCGXMLUtils.MTGXmlParser<TCGPEntry> getParser() {
            return new TCGXMLUtils.TCGPlayerXmlParser();
        }

        @Override
        protected void handleList(List<TCGPEntry> list) {
            // Exactly one entry copies its prices, id and link into the item; an empty list resets
            // the item with the current result code, -4.0 when parsing gave nothing; two or more
            // entries leave the item and isChanged untouched.
            if (list.size() == 1) {
                TCGPEntry tcgPEntry = list.get(0);
                card.setTcgpAvgPrice(tcgPEntry.getAvgPrice());
                card.setTcgpLowPrice(tcgPEntry.getLowPrice());
                card.setTcgpHighPrice(tcgPEntry.getHiPrice());
                card.setTcgpId(tcgPEntry.getId());
                card.setTcgpLink(tcgPEntry.getLink());
                card.setTCGPAvgFoilPrice(tcgPEntry.getAvgFoilPrice());
                isChanged = true;
            } else if (list.size() == 0) {
                LoggerYuGiOhWishlist.debug("TCGP result: " + result);
                card.resetTcgpValues(result);
                isChanged = true;
            }
        }

        @Override
        protected void updateViewState(TCGDetailFragment detailFragment) {
            // Called from onPostExecute only when isChanged, and the fragment may be null there.
            if (detailFragment != null) {
                StoreMode.TCGP.updateActualWishlistView(detailFragment.getView(), detailFragment.getItem());
            }
        }

        @Override
        protected StoreMode getStore() {
            return StoreMode.TCGP;
        }
    }

    /**
     * Refreshes whole wishlist items: the parameters are the items, each progress step is one
     * item/store pair, and the result string tells onPostExecute whether to refresh the detail
     * view.
     */
    public static class AllGetterAsyncTask extends AsyncTask<TCGWishlistItem, CardStore, String> {
        /**
         * Weak reference, so a running refresh does not keep a closed activity alive; every UI
         * step rechecks it for null.
         */
        protected WeakReference<Context> contextRef;
        protected boolean isChanged;
        protected ExpansionSetHolder expansionSet;
        private WishlistCardsDataSource dataSource;
        private boolean isOnline;
        /**
         * Set in onPreExecute and cleared in onCancelled or onPostExecute; combined with the task
         * status in isRunning().
         */
        private boolean isRunning;

        public AllGetterAsyncTask(Context context) {
            this.contextRef = new WeakReference<>(context);
            isChanged = false;
            dataSource = null;
            isOnline = true;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the refresh control stays disabled
            // until onPostExecute or onCancelled turns it back on.
            try {
                Context context = this.contextRef.get();
                if (context instanceof TCGMasterDetailActivity) {
                    TCGMasterDetailActivity masterDetailActivity = (TCGMasterDetailActivity) context;
                    masterDetailActivity.setRefreshEnabled(false);
                }

                super.onPreExecute();
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error("Error on PreAllGetterAsyncTask", e);
            } finally {
                // Set in finally so the flag holds even when disabling refresh throws.
                isRunning = true;
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after cancel, so it must re-enable
            // refresh and notify the list itself.
            try {
                Context context = contextRef.get();
                if (context instanceof TCGMasterDetailActivity) {
                    TCGMasterDetailActivity masterDetailActivity = (TCGMasterDetailActivity) context;
                    masterDetailActivity.setRefreshEnabled(true);
                }
                if (context instanceof TCGMasterActivity) {
                    TCGMasterActivity activity = (TCGMasterActivity) context;
                    activity.notifyItemChanged();
                }
                if (this.dataSource != null) {
                    this.dataSource.isOpen();
                }
            } catch (Exception e) {
                LoggerYuGiOhWishlist.warning("Error onCancelled", e);
            }
            isRunning = false;
            LoggerYuGiOhWishlist.warning("Refresh operation cancelled");
            super.onCancelled();
        }

        /**
         * Returns "DeviceNotOnline" or "ContextNull" early, otherwise the card name when exactly
         * one item was passed, else "".
         */
        @Override
        protected String doInBackground(TCGWishlistItem... params) {
            // The data source is kept in a field because publishProgressHelper writes each updated
            // item through it.
            dataSource = WishlistCardsDataSource.getInstance(false);
            isOnline = MTGURLHelper.isOnline();
            if (!isOnline) {
                return "DeviceNotOnline";
            }

            try {
                Context context = contextRef.get();
                if (context == null) {
                    return "ContextNull";
                }
                boolean useLocalName = TCGWishlistPreferenceUtils.isLocalNameChecked(YuGiOhWishlist.getAppContext());

                // One-based counter used only in the log line, e.g. "3 of 10".
                int cont = 1;
                for (TCGWishlistItem tcgItem : params) {
                    // A failing item is logged and the refresh goes on with the next one.
                    try {
                        // Items are skipped without a log when the data source is missing or
                        // closed, or the item is null.
                        if (dataSource != null && dataSource.isOpen() && tcgItem != null) {
                            TCGCardHolder cardHolder = null;
                            List<TCGCardHolder> cardList = dataSource.getCardHolderListFromAllCards(tcgItem.getCardName());

                            // With local names on and no match by the shown name, the item is
                            // converted to its English form and searched again; tcgItem is
                            // replaced, so later steps and the published CardStore use the English
                            // item.
                            if (useLocalName && cardList.size() == 0) {
                                WishlistItem wishlistItem = (WishlistItem) tcgItem;
                                WishlistItem englishWishlistItem = (WishlistItem) ActivityUtils.getEnglishItemFromLocale(wishlistItem);
                                tcgItem = englishWishlistItem;
                                cardList = dataSource.getCardHolderListFromAllCards(tcgItem.getCardName());
                            }
                            // Takes the first holder from the same expansion; with no match
                            // cardHolder stays null, and the TCGPlayer lookup then queries by set
                            // instead of by card number.
                            for (TCGCardHolder tcgCard : cardList) {
                                if (tcgItem.getExpansion().equals(tcgCard.getExpansionSet())) {
                                    cardHolder = tcgCard;
                                    break;
                                }
                            }

                            ExpansionSetHolder expansionSetHolder = dataSource.getExpansionFromExpansionCode(tcgItem.getExpansion());
                            // Only the log line uses this fallback text; a null set holder is
                            // still passed to setStoreValues.
                            String expansionCode = (expansionSetHolder != null) ? expansionSetHolder.getExpansionCode() : "empty expansion";
                            LoggerYuGiOhWishlist.debug("Refresh of card: " + tcgItem.getCardName() + "(" + expansionCode + ") " + cont++ + " of " + params.length);
                            // One database save and one UI update per StoreMode, so an item with N
                            // stores is published N times.
                            for (StoreMode store : StoreMode.values()) {
                                StoreUtils.setStoreValues(context, tcgItem, expansionSetHolder, store, (CardHolder) cardHolder);

                                publishProgressHelper(new CardStore(tcgItem, store));
                            }
                        }
                    } catch (Exception e) {
                        LoggerYuGiOhWishlist.error(e);
                    }
                }
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error(e);
            }

            // A single-item refresh returns that item's name so onPostExecute updates the detail
            // view; a multi-item run returns "".
            return params != null && params.length == 1 ? params[0].getCardName() : "";
        }

        /**
         * Runs on the background thread inside doInBackground, so the database write stays off the
         * UI thread and only the view update is posted via publishProgress.
         */
        protected void publishProgressHelper(CardStore cardStore) {
            if (cardStore == null) {
                return;
            }
            dataSource.updateWishlistItemNonEditable(cardStore.getItem());
            try {
                publishProgress(cardStore);
            } catch (Exception e) {
                LoggerYuGiOhWishlist.debug(e);
            }
        }

        @Override
        protected void onProgressUpdate(CardStore... values) {
            // Only the first CardStore is used; an empty call just passes through.
            if (values == null || values.length == 0) {
                super.onProgressUpdate(values);
                return;
            }

            CardStore cardStore = null;
            try {
                Context context = contextRef.get();
                cardStore = values[0];
                TCGStoreMode store = cardStore.getStore();

                if (context != null && context instanceof TCGMasterDetailActivity) {
                    TCGDetailFragment detailFragment;
                    // A master activity hosts the detail fragment itself, otherwise the context is
                    // taken as a detail activity.
                    if (context instanceof TCGMasterActivity) {
                        TCGMasterActivity masterActivity = (TCGMasterActivity) context;
                        detailFragment = masterActivity.getDetailFragmentImpl();
                    } else {
                        TCGDetailActivity detailActivity = (TCGDetailActivity) context;
                        detailFragment = detailActivity.getDetailFragmentImpl();
                    }
                    if (detailFragment != null) {
                        // The view is updated from the new item first, and the fragment then keeps
                        // that item so later reads see the refreshed values.
                        store.updateActualWishlistView(detailFragment.getView(), cardStore.getItem());

                        detailFragment.setItem(cardStore.getItem());
                    }

                    // Only the master screen has a list; it is notified and its footer redrawn,
                    // with an IllegalStateException from the footer refresh just logged.
                    if (context != null && context instanceof TCGMasterActivity) {
                        TCGMasterActivity masterActivity = (TCGMasterActivity) context;
                        masterActivity.notifyItemChanged();
                        TCGMasterFragment masterFragment = masterActivity.getMasterFragmentImpl();
                        if (masterFragment != null) {
                            try {
                                FragmentUtils.refreshFooter(masterFragment, masterFragment.getListView());
                            } catch (IllegalStateException e) {
                                LoggerYuGiOhWishlist.debug(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error("Error updating progress " + (cardStore != null ? cardStore.getStore().getLabel() : ""), e);
            } finally {
                super.onProgressUpdate(values);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, never after cancellation.
            try {
                Context context = contextRef.get();
                if (context != null && (context instanceof TCGMasterDetailActivity)) {
                    TCGDetailFragment detailFragment = null;
                    if (context instanceof TCGMasterActivity) {
                        TCGMasterActivity masterActivity = (TCGMasterActivity) context;
                        detailFragment = masterActivity.getDetailFragmentImpl();
                    } else {
                        TCGDetailActivity detailActivity = (TCGDetailActivity) context;
                        detailFragment = detailActivity.getDetailFragmentImpl();
                    }

                    if (detailFragment != null) {
                        // Any non-empty result, including the "DeviceNotOnline" and "ContextNull"
                        // markers, triggers the list notification and the detail refresh.
                        if (result.length() > 0) {
                            if (context instanceof TCGMasterActivity) {
                                TCGMasterActivity activity = (TCGMasterActivity) context;
                                activity.notifyItemChanged();
                            }
                            detailFragment.initLocalizedName();
                            TCGFragmentUtils.updateActualUpdateDate(detailFragment.getView(), detailFragment.getItem());
                        }
                    }

                    //This will happen ALWAYS
                    TCGMasterDetailActivity masterDetailActivity = (TCGMasterDetailActivity) context;
                    masterDetailActivity.setRefreshEnabled(true);
                }


                super.onPostExecute(result);
            } catch (Exception e) {
                LoggerYuGiOhWishlist.error("Error on PostAllGetterAsyncTask", e);
            } finally {
                // Cleared in finally so an exception in the UI updates does not leave isRunning()
                // true.
                isRunning = false;
            }
        }

        public boolean isRunning() {
            // True while the status is PENDING or RUNNING, so a created but never executed task
            // also counts as running.
            return super.getStatus() != Status.FINISHED || isRunning;
        }
    }

    /**
     * Shared flow for one store lookup: doInBackground builds the URL, getListFromURL downloads
     * and parses it, handleList maps entries onto the card, and onPostExecute refreshes the detail
     * view when the card changed.
     */
    abstract static class StoreGetterAsyncTask<T> extends AsyncTask<String, Void, List<T>> {

        protected WeakReference<Context> contextRef;
        protected WishlistItem card;
        protected ExpansionSetHolder expansionSet;
        protected boolean isChanged;
        /**
         * Status code handed to the reset methods: 0 at start, -4.0 when the store returned no
         * entries, -2.0 on any download or parse error.
         */
        protected double result;

        public StoreGetterAsyncTask(Context context, WishlistItem card, ExpansionSetHolder expansionSet) {
            this.contextRef = new WeakReference<>(context);
            this.card = card;
            this.expansionSet = expansionSet;
            isChanged = false;
            result = 0;
        }

        /**
         * Third fallback name in doInBackground; by default the text before the first "/".
         */
        protected String getFlipCardName() {
            return getLeftPart(getCardName(), "/");
        }

        /**
         * Query for the card's primary name; doInBackground uses it first and builds
         * alternate-name URLs with getURL(String).
         */
        protected String getURL() {
            return getURL(getCardName());
        }

        public abstract String getURL(String cardName);

        public abstract String getCardName();

        protected abstract String getSplitCardName();

        protected abstract String getTwoFaceCardName();

        /**
         * The StoreMode constant name, used only in log messages.
         */
        protected final String getStoreName() {
            return getStore().name();
        }

        /**
         * A null phrase gives "", and a null or empty separator returns the phrase unchanged.
         */
        protected String getLeftPart(String phrase, String separator) {
            if (phrase == null) {
                return "";
            }
            if (separator == null || separator.length() == 0) {
                return phrase;
            }

            int ix = phrase.indexOf(separator);
            // If the plain separator is missing, its URL-encoded form is tried, so "/" also
            // matches "%2F" and "Fire%2FIce" gives "Fire".
            if (ix < 0) {
                try {
                    separator = URLEncoder.encode(separator, "UTF-8");
                    ix = phrase.indexOf(separator);
                } catch (UnsupportedEncodingException e) {
                    LoggerYuGiOhWishlist.debug("Error encoding element", e);
                }
            }
            // A separator at position 0 returns the whole phrase, so "/Ice" stays "/Ice" instead
            // of becoming empty.
            if (ix > 0) {
                return phrase.substring(0, ix);
            } else {
                return phrase;
            }
        }

        protected List<T> handleInputStream(InputStream input) throws IOException,
                                                               TCGWishlistException {
            // Each subclass supplies a parser for its store's XML format.
            TCGXMLUtils.MTGXmlParser<T> parser = getParser();
            return parser.parse(input);
        }

        protected abstract TCGXMLUtils.MTGXmlParser<T> getParser();

        protected abstract void handleList(List<T> result);

        /**
         * The execute() arguments are ignored and the URL comes from the card. Offline returns an
         * empty list without resetting the card.
         */
        @Override
        public List<T> doInBackground(String... params) {
            if (!isOnline()) {
                return new ArrayList<T>();
            }
            List<T> list = getListFromURL(getURL());
            // For double cards with no hit, the two-face, split and flip names are tried in that
            // order; the first non-empty list wins, otherwise the last empty list is returned.
            if (list.size() == 0 && card.isDoubleCard()) {
                String[] cardNames = {getTwoFaceCardName(), getSplitCardName(), getFlipCardName()};
                for (int i = 0; i < cardNames.length; i++) {
                    list = getListFromURL(getURL(cardNames[i]));
                    if (list.size() > 0) {
                        return list;
                    }
                }
            }

            return list;
        }

        /**
         * Downloads, parses and hands the list to handleList; on an empty list or any failure it
         * resets the card's values for this store with the code in result.
         */
        protected List<T> getListFromURL(String url) {
            InputStream input = null;
            List<T> list = new ArrayList<T>();
            Date startDate = new Date();

            try {
                if (!isOnline()) {
                    throw new TCGWishlistException("Device not Online");
                }
                try {
                    input = downloadUrl(url);
                } catch (FileNotFoundException e) {
                    if (isOnline()) {
                        LoggerYuGiOhWishlist.debug("FileNotFoundException catched, retrying: " + url);
                        input = downloadUrl(url);
                    }
                } catch (Exception e) {
                    if (e.getCause() != null && isOnline()) {
                        if (e.getCause() instanceof SocketTimeoutException) {
                            LoggerYuGiOhWishlist.debug("TimeoutException catched, retrying: " + url);
                            input = downloadUrl(url);
                        } else {
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }
                // handleList receives an empty list too, so result is set to -4.0 first and the
                // subclass reset sees that code.
                list = handleInputStream(input);
                LoggerYuGiOhWishlist.debug("List size: " + list.size() + " for: " + url);
                if (list.size() == 0) {
                    result = -4.0;
                }
                handleList(list);

            } catch (TCGWishlistException e) {
                result = -2.0;
                LoggerYuGiOhWishlist.debug(e);

            } catch (FileNotFoundException e) {
                result = -2.0;
                LoggerYuGiOhWishlist.warning("2nd FileNotFoundException catched on: " + getURL());

            } catch (SocketException e) {
                result = -2.0;
                LoggerYuGiOhWishlist.debug(e);

            } catch (Exception e) {
                // A timeout, direct or as the cause, logs a warning with the elapsed whole
                // seconds, and a runtime wrapper around a TCGWishlistException is only logged at
                // debug level.
                if (e instanceof SocketTimeoutException ||
                        (e.getCause() != null && e.getCause() instanceof SocketTimeoutException)) {
                    Date endDate = new Date();
                    SocketTimeoutException socketTimeOutException = (e instanceof SocketTimeoutException)
                            ? (SocketTimeoutException) e
                            : (SocketTimeoutException) e.getCause();
                    LoggerYuGiOhWishlist.warning("2nd TimeoutException on Store: " + getStoreName() + ". It took : " + Long.toString((endDate.getTime() - startDate.getTime()) / 1000) + " secs",
                                        card, socketTimeOutException);
                } else if (e instanceof RuntimeException &&
                        e.getCause() != null && e.getCause() instanceof TCGWishlistException) {
                    LoggerYuGiOhWishlist.debug(e);
                } else {
                    LoggerYuGiOhWishlist.error("Generic Exception on Store: " + getStoreName(), card, e);
                }
                result = -2.0;

            } finally {
                IOUtils.closeSilently(input);
            }

            // Resets the store's values on every empty outcome, even when handleList already reset
            // them, so a failed lookup leaves no old prices behind.
            if (list == null || list.size() == 0) {
                card.resetValues(result, getStore());
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<T> result) {
            Context context = contextRef.get();
            // Only a master activity is refreshed here; the detail fragment may still be null when
            // passed on.
            if (context != null && (context instanceof TCGMasterActivity)) {
                TCGDetailFragment detailFragment = null;
                if (context instanceof TCGMasterActivity) {
                    TCGMasterActivity masterActivity = (TCGMasterActivity) context;
                    detailFragment = masterActivity.getDetailFragmentImpl();
                }

                if (isChanged) {
                    updateViewState(detailFragment);
                }
            }
        }

        protected abstract void updateViewState(TCGDetailFragment detailFragment);

        protected abstract StoreMode getStore();
    }
}
