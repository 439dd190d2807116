/*
 * Connects the TCGplayer store to the Yu-Gi-Oh wishlist. setValues hands the price lookup to
 * MTGURLHelper's TCGPlayerGetterAsyncTask. getPreferredValue picks among the stored low, average
 * and first-edition prices, and updateActualWishlistView shows them and wires the logo to the
 * item's link. getTopCardList separately scrapes a top-sellers page into new WishlistItem objects,
 * converting prices to the user's custom currency when one is needed.
 */
package com.brilara.yugiohwishlist.lib.model.utils.stores;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.tcgutils.stores.link.TcgPlayer;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.listener.OpenURLOnClickListener;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.yugiohwishlist.lib.model.utils.FragmentUtils;
import com.brilara.yugiohwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.yugiohwishlist.lib.model.utils.log.LoggerYuGiOhWishlist;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TCGPlayer extends TcgPlayer {
    /**
     * Holds four %s slots, in order product name, partner, utm_medium and utm_source; it reaches
     * the parent class through getGenericSearchUrlToBeFormatted.
     */
    private static final String GENERIC_TCGP_SEARCH_LINK = "http://store.tcgplayer.com/yugioh/product/show?productname=%s&partner=%s&utm_campaign=affiliate&utm_medium=%s&utm_source=%s";

    private static final String TOP_SELLERS = "http://yugioh.tcgplayer.com/?partner=PARTNER_ID";

    /**
     * Returns a list that may be empty but is never null: every exception is caught and logged,
     * and items added before a failure stay in the result.
     */
    public static List<WishlistItem> getTopCardList() {
        List<WishlistItem> topCardList = new ArrayList<>();
        try {

            Document doc = MTGURLHelper.getDocumentFromUrl(TOP_SELLERS);
            // jsoup returns null when no element has id "store"; the next line then throws, and
            // the generic catch returns an empty list.
            Element body = doc.getElementById("store");
            Elements cells = body.getElementsByTag("td");
            for (Element cell : cells) {

                // Only cells whose text contains "TOP 10 SELLERS" are read, and every link inside
                // such a cell is treated as a card entry.
                if (cell.getElementsContainingText("TOP 10 SELLERS").size() == 0) {
                    continue;
                }

                for (Element elementLink : cell.getElementsByTag("a")) {
                    String linkText = elementLink.text();
                    // The last hyphen splits name from price, so "Blue-Eyes White Dragon - $12.50"
                    // gives the name "Blue-Eyes White Dragon" and the value 12.5; a link with no
                    // hyphen, or one only at index 0, is skipped.
                    int hyphenIndex = linkText.lastIndexOf("-");
                    if (hyphenIndex > 0) {
                        WishlistItem wishlistItem = new WishlistItem(linkText.substring(0, hyphenIndex).trim());
                        Context context = YuGiOhWishlist.getAppContext();
                        String stringValue = linkText.substring(hyphenIndex + 1, linkText.length());
                        double value = TCGFormatTypeUtils.setDoubleField(stringValue.replace("$","").trim());

                        // When conversion fails, the warning is logged and the value stays in the
                        // TCGP store currency, so the item is still added.
                        if (TCGCurrency.isCustomCurrencyNeeded()) {
                            TCGCurrency currencyTo = TCGCurrency.getCustomCurrency(context);
                            try {
                                value = TCGCurrency.getConvertedCurrencyUsingCustom(context, value, StoreMode.TCGP.getCurrency(), currencyTo);
                            } catch (TCGWishlistException e) {
                                LoggerYuGiOhWishlist.warning("Error converting Currencies: " + e.getMessage(), e);
                            }
                        }

                        wishlistItem.setValue(value);

                        topCardList.add(wishlistItem);
                        LoggerYuGiOhWishlist.debug("TopSeller (TCGP): " + elementLink.text());
                    }
                }
            }
        } catch (DeviceNotOnlineException e) {
            LoggerYuGiOhWishlist.debug("Device offline");
        } catch (Exception e) {
            LoggerYuGiOhWishlist.debug("Error getting topSellerList", e);
        }
        return topCardList;
    }

    @Override
    protected Context getContext() {
        return YuGiOhWishlist.getAppContext();
    }

    @Override
    protected void openUrl(Activity activity, String url) {
        MTGURLHelper.openLink(activity, url);
    }

    @Override
    public void setValues(TCGWishlistItem tcgWishlistItem, TCGExpansionSetHolder tcgExpansionSetHolder) {
        setValues(tcgWishlistItem, tcgExpansionSetHolder, null);
    }

    @Override
    public double getPreferredValue(TCGWishlistItem tcgWishlistItem, boolean isSortedByMinPrice) {
        WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;
        // For a first edition with a positive average foil price, that price wins, e.g. 4.0 is
        // returned whatever isSortedByMinPrice says. Otherwise, or when it is 0, isSortedByMinPrice picks the low
        // price and its absence the average.
        double price = wishlistItem.isFirstEdition() ? wishlistItem.getTCGPAvgFoilPrice() : 0;
        return wishlistItem.isFirstEdition() && price > 0 ? price : isSortedByMinPrice ? wishlistItem.getTcgpLowPrice() : wishlistItem.getTcgpAvgPrice();
    }

    @Override
    public void updateActualWishlistView(View view, TCGWishlistItem tcgWishlistItem) {
        // The cast requires the Yu-Gi-Oh WishlistItem subclass, which holds the TCGP low, average,
        // high and foil prices read below.
        WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;
        TextView priceTextView = view.findViewById(R.id.detail_tcgpLowTitle);
        priceTextView.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getTcgpLowPrice(), StoreMode.TCGP));
        priceTextView = view.findViewById(R.id.detail_tcgpAvgTitle);
        priceTextView.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getTcgpAvgPrice(), StoreMode.TCGP));
        priceTextView = view.findViewById(R.id.detail_tcgpHighTitle);
        priceTextView.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getTcgpHighPrice(), StoreMode.TCGP));

        TextView tcgpLowAvgFirstTitle = view.findViewById(R.id.detail_tcgpAvgFirstTitle);
        // Whether the first-edition row is shown is decided from the average foil price passed in.
        FragmentUtils.setViewVisibilityBasedOnValue(tcgpLowAvgFirstTitle, view.findViewById(R.id.detail_tcgpFirstPriceRow), wishlistItem.getTCGPAvgFoilPrice(), StoreMode.TCGP);

        // The prices above are set for any context; only the logo click listener needs an
        // Activity, so a view built with a non-Activity context gets no link.
        if (!(view.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) view.getContext();
        // The link comes from StoreMode.TCGP and is wrapped with analytics parameters before the
        // listener opens it.
        view.findViewById(R.id.detail_tcgpImage).setOnClickListener(new OpenURLOnClickListener(activity, MTGURLHelper.getLinkWithAnalytics(StoreMode.TCGP.getLink(wishlistItem))));
    }

    @Override
    public void setValues(TCGWishlistItem tcgWishlistItem, TCGExpansionSetHolder tcgExpansionSetHolder, TCGCardHolder tcgCardHolder) {
        // doInBackground is called directly, so the lookup runs on the calling thread and finishes
        // before setValues returns. The casts require the Yu-Gi-Oh subclasses, while a null card
        // holder from the two-argument overload passes through.
        new MTGURLHelper.TCGPlayerGetterAsyncTask(getContext(), (WishlistItem) tcgWishlistItem, (ExpansionSetHolder) tcgExpansionSetHolder, (CardHolder) tcgCardHolder).doInBackground(new String[0]);
    }

    @Override
    protected String getGenericSearchUrlToBeFormatted() {
        return GENERIC_TCGP_SEARCH_LINK;
    }
}
