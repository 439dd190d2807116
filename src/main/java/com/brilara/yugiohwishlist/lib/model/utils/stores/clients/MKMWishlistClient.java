package com.brilara.yugiohwishlist.lib.model.utils.stores.clients;

import android.os.Environment;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.MarketPlace;
import com.brilara.tcgutils.mkm.api.WantsListAPI;
import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Language;
import com.brilara.tcgutils.mkm.entities.Localization;
import com.brilara.tcgutils.mkm.entities.Metaproduct;
import com.brilara.tcgutils.mkm.entities.Product;
import com.brilara.tcgutils.mkm.entities.Want;
import com.brilara.tcgutils.mkm.entities.WantsList;
import com.brilara.tcgutils.mkm.entities.WantsListMetaproduct;
import com.brilara.tcgutils.mkm.entities.WantsListProduct;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.MarketPlaceImpl;
import com.brilara.tcgutils.mkm.impl.StockManagementImpl;
import com.brilara.tcgutils.mkm.impl.WantsListImpl;
import com.brilara.tcgutils.model.ImportExportResults;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;
import com.brilara.yugiohwishlist.lib.model.CardCondition;
import com.brilara.yugiohwishlist.lib.model.CardHolder;
import com.brilara.yugiohwishlist.lib.model.ExpansionSetHolder;
import com.brilara.yugiohwishlist.lib.model.StoreMode;
import com.brilara.yugiohwishlist.lib.model.WishlistItem;
import com.brilara.yugiohwishlist.lib.model.io.CsvReaderWriter;
import com.brilara.yugiohwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.yugiohwishlist.lib.model.utils.stores.MagicCardMarket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * MKM is the abbreviation used for MagicCardMarket.
 * This class is responsible for wishlist importation
 * and export to MKM Api.
 */
public class MKMWishlistClient extends MagicCardMarketAPI {

    /**
     * The Constant TAG.
     */
    protected static final String TAG = MKMWishlistClient.class.getName();
    /**
     * The Constant SEPARATOR.
     */
    private static final String SEPARATOR = "|";
    /**
     * The Constant CREATE.
     */
    private static final String CREATE = "CREATE";
    /**
     * The Constant EDIT.
     */
    private static final String EDIT = "EDIT";
    /**
     * The Constant REMOVE.
     */
    private static final String REMOVE = "REMOVE";
    /**
     * Wants list API
     */
    private WantsListAPI wantsListApi;
    /**
     * Market place API
     */
    private MarketPlace marketPlaceApi;
    /**
     * Stock management API
     */
    private StockManagementImpl stockApi;

    /**
     * Instantiates a new MKM client.
     *
     * @param appToken            the app token
     * @param appSecret           the app secret
     * @throws MagicCardMarketMissingCredentials the missing credentials exception
     */
    public MKMWishlistClient(final String appToken, final String appSecret) throws MagicCardMarketMissingCredentials {
        // All four API clients share the same credentials and application context.
        super(appToken, appSecret, YuGiOhWishlist.getAppContext());
        this.wantsListApi = new WantsListImpl(appToken, appSecret, YuGiOhWishlist.getAppContext());
        this.marketPlaceApi = new MarketPlaceImpl(appToken, appSecret, YuGiOhWishlist.getAppContext());
        this.stockApi = new StockManagementImpl(appToken, appSecret, YuGiOhWishlist.getAppContext());
    }

    /**
     * Gets the wishlist card items from wishlist name.
     *
     * @param wantsListName the wants list name
     * @return the workshop items from wishlist name
     * @throws InvalidURLExcepton the invalid url excepton
     */
    public List<WishlistItem> getWishlistItemsFromWishlistName(String wantsListName) throws InvalidURLExcepton {
        List<WishlistItem> list = new ArrayList<WishlistItem>();
        String wantsListId = "";
        List<WantsList> wantsLists = this.wantsListApi.getWantLists();
        for (WantsList wantsList : wantsLists) {
            // The first list whose name matches, ignoring case, wins. With no match the id stays
            // empty and an empty list is returned.
            if (wantsListName.equalsIgnoreCase(wantsList.name)) {
                wantsListId = wantsList.idWantsList;
                break;
            }
        }
        if (!TextUtils.isEmpty(wantsListId)) {
            List<Want> wants = this.wantsListApi.getWantsList(wantsListId);
            for (Want want : wants) {
                try {
                    // Wants that cannot be resolved are logged with the list id and skipped, so
                    // one bad want does not abort the import.
                    list.add(this.getWishlistItemFromWant(want));
                } catch (ElementNotFound e) {
                    UtilsLogger.debug(TAG, "MKM Want not found: " + wantsListId);
                }
            }
        }
        return list;
    }

    /**
     * Gets the english name.
     *
     * @param cardName            the card name
     * @param language            the language id
     * @return the english name of a card
     * @throws InvalidURLExcepton the invalid url excepton
     */
    public String getEnglishName(final String cardName, Language language) throws InvalidURLExcepton {
        List<Product> list = this.marketPlaceApi.findProducts(cardName, language, true);
        // The first search result's localized name is returned. An empty string means no product
        // matched.
        if (list.size() > 0) {
            return list.get(0).localization.productName;
        }
        return "";
    }

    /**
     * Gets the workshop item from workshop item.
     *
     * @param workshopItem the workshop item with expansions and localized names for search
     * @param esh          the expansion holder to filter the name of the card
     * @return the workshop item from workshop item
     * @throws InvalidURLExcepton the invalid url excepton
     * @throws ElementNotFound    the element not found exception
     */
    public WishlistItem getWishlistItemFromItem(WishlistItem workshopItem, ExpansionSetHolder esh) throws InvalidURLExcepton, ElementNotFound {
        String name = workshopItem.getCardNameMagicCardMarketApi();
        List<Product> list = this.marketPlaceApi.findProducts(name, true);
        for (Product p : list) {
            // This matches on expansionName, ignoring case. The first matching product fills the
            // given item in place.
            if (esh.getMkmName().equalsIgnoreCase(p.expansionName)) {
                return this.getWishlistItemFromProduct(workshopItem, p);
            }
        }
        throw new ElementNotFound("Product not found: " + name);
    }

    /**
     * Gets the wishlists.
     *
     * @return the wish lists of the default game.
     * @throws InvalidURLExcepton the invalid url excepton
     */
    public List<WishlistRow> getWishlists() throws InvalidURLExcepton {
        List<WishlistRow> list = new ArrayList<WishlistRow>();
        List<WantsList> wantsLists = this.wantsListApi.getWantLists();
        for (WantsList wl : wantsLists) {
            // Lists with no game, or whose game id differs from the default game's MKM id, are
            // left out.
            if (wl.game != null) {
                if (TcgGames.getDefaultGame(YuGiOhWishlist.getAppContext()).getMkmId().equals(wl.game.idGame)) {
                    list.add(MKMWishlistClient.getWishlistFromWantsList(wl));
                }
            }
        }
        return list;
    }

    /**
     * Gets the wishlist from wants list.
     *
     * @param wantsList the wants list
     * @return the wishlist from wants list
     */
    public static WishlistRow getWishlistFromWantsList(WantsList wantsList) {
        // We try to find a previous wishlist with the same name
        WishlistCardsDataSource datasource = WishlistCardsDataSource.getInstance(false);
        // A local row with the same name is reused, so a re-import maps onto it. A new row only
        // gets its name set here.
        WishlistRow wishlistRow = datasource.getWishlistRowFromName(wantsList.name);
        if (wishlistRow == null) {
            // If not found we create it
            wishlistRow = new WishlistRow();
            wishlistRow.setName(wantsList.name);
        }
        return wishlistRow;
    }

    /**
     * Gets the workshop item from want.
     *
     * @param want the want
     * @return the workshop item from want
     * @throws ElementNotFound    the element not found exception
     * @throws InvalidURLExcepton the invalid url excepton
     */
    private WishlistItem getWishlistItemFromWant(final Want want) throws ElementNotFound, InvalidURLExcepton {
        WishlistItem workshopItem = null;
        // Metaproduct wants are checked before product wants. A want that is neither raises
        // ElementNotFound, which callers use to skip it.
        if (want.isMetaproduct()) {
            workshopItem = this.getWishlistItemFromMetaproduct(this.marketPlaceApi.getMetaproduct(want.idMetaproduct));
        } else if (want.isProduct()) {
            workshopItem = this.getWishlistItemFromProduct(this.marketPlaceApi.getProduct(want.idProduct));
        }
        if (workshopItem == null) {
            throw new ElementNotFound("Want not found: " + want.idWant);
        }
        // From here the workshopItem has been filled up with product information
        workshopItem.setAltered(TextUtils.parseBoolean(want.isAltered));
        workshopItem.isFirstEdition(TextUtils.parseBoolean(want.isFirstEd));
        workshopItem.setSigned(TextUtils.parseBoolean(want.isSigned));
        workshopItem.setQty(want.count);
        try {
            // If the wish price cannot be parsed or converted, this is logged and the item keeps
            // its previous value. Conversion runs only when a custom currency is set, from the MKM
            // store currency to that one.
            double price = Double.valueOf(want.wishPrice);
            if (TCGCurrency.isCustomCurrencyNeeded()) {
                price = TCGCurrency.getConvertedCurrency(YuGiOhWishlist.getAppContext(), price, StoreMode.MKM.getCurrency(), TCGCurrency.getCustomCurrency(YuGiOhWishlist.getAppContext()));
            }
            workshopItem.setValue(price);
        } catch (Exception e) {
            UtilsLogger.debug(TAG, "Error setting the value: " + e.getMessage(), e);
        }
        if (TextUtils.parseBoolean(want.isPlayset)) {
            int qty = workshopItem.getQty();
            // A playset want is stored as four cards per count, so count 3 becomes qty 12.
            // The price is left as it was. This must run after setQty(want.count),
            // or the multiplier is overwritten.
            workshopItem.setQty(qty * 4);
        }
        workshopItem.setCondition(CardCondition.getConditionFromMKMApiValue(want.minCondition));
        if (want.language != null) {
            // The language is only set when MKM sends one, so otherwise the item keeps its
            // default.
            workshopItem.setLanguage(com.brilara.yugiohwishlist.lib.model.Language.getLanguageFromLanguageName(want.language.langName));
        }
        return workshopItem;
    }

    /**
     * Gets the workshop item from metaproduct.
     *
     * @param metaproduct the metaproduct
     * @return the workshop item from metaproduct
     * @throws InvalidURLExcepton the invalid url excepton
     */
    private WishlistItem getWishlistItemFromMetaproduct(final Metaproduct metaproduct) throws InvalidURLExcepton {
        List<Product> listProduct = metaproduct.products;
        WishlistItem item = new WishlistItem(MagicCardMarket.unescapeMKMString(metaproduct.localization.productName));
        // If the metaproduct has no products, or its first product cannot be fetched, the item
        // carries only the unescaped metaproduct name.
        if (listProduct.size() > 0) {
            try {
                item = this.getWishlistItemFromProduct(this.marketPlaceApi.getProduct(listProduct.get(0).idProduct));
            } catch (ElementNotFound e) {
                UtilsLogger.debug(TAG, "metaproduct not found: " + metaproduct.localization.productName, e);
            }
        }
        return item;
    }

    /**
     * Gets the workshop item from product.
     *
     * @param product the product
     * @return the workshop item from product
     */
    private WishlistItem getWishlistItemFromProduct(final Product product) {
        return this.getWishlistItemFromProduct(new WishlistItem(MagicCardMarket.unescapeMKMString(product.localization.productName)), product);
    }

    /**
     * Fills the information needed for this workshop item.
     *
     * @param workshopItem the item to fill
     * @param product      the product to read from
     * @return the filled item
     */
    private WishlistItem getWishlistItemFromProduct(WishlistItem workshopItem, final Product product) {
        MagicCardMarket.setWishlistItemExpansion(product.expansionName, workshopItem);
        MagicCardMarket.setRarity(workshopItem, product.rarity);
        // A product from a name search may come without a price guide, so it is fetched with a
        // second getProduct call and stored back on the passed product. If that fails, the MKM
        // prices are left unset.
        if (product.priceGuide == null) {
            try {
                product.priceGuide = this.marketPlaceApi.getProduct(product.idProduct).priceGuide;
            } catch (Exception e) {
                UtilsLogger.debug("Error setting price guide for product: " + product);
            }
        }
        if (product.priceGuide != null) {
            workshopItem.setMkmLowPrice(product.priceGuide.LOW);
            workshopItem.setMkmAvgPrice(product.priceGuide.AVG);
            workshopItem.setMkmSellPrice(product.priceGuide.SELL);
        }
        String image = product.image;
        if (!TextUtils.isEmptyTrim(image)) {
            workshopItem.setCardImageLink("https:" + image);
        }
        for (Localization localization : product.names) {
            if (localization.idLanguage.equals("2")) {
                workshopItem.setCardNameFr(localization.productName);
            } else if (localization.idLanguage.equals("3")) {
                workshopItem.setCardNameDe(localization.productName);
            } else if (localization.idLanguage.equals("4")) {
                workshopItem.setCardNameEs(localization.productName);
            } else if (localization.idLanguage.equals("5")) {
                workshopItem.setCardNameIt(localization.productName);
            }
        }
        return workshopItem;
    }

    /**
     * Gets the WantsListProduct.
     *
     * @param workshopItem the workshop item
     * @param esh          the expansion holder
     * @return the want product
     * @throws ElementNotFound    the element not found exception
     * @throws InvalidURLExcepton the invalid url excepton
     */
    private WantsListProduct getWantProduct(final WishlistItem workshopItem, ExpansionSetHolder esh) throws ElementNotFound, InvalidURLExcepton {
        WantsListProduct wantProduct = null;
        List<Product> products = this.marketPlaceApi.findProducts(workshopItem.getCardNameMagicCardMarketApi(), true);
        for (Product product : products) {
            // The first product whose expansion exactly equals the holder's MKM name
            // (case-sensitive) is used. Later matches are ignored, and with no match
            // ElementNotFound names both the card and the expansion.
            if (esh.getMkmName().equals(product.expansion)) {
                wantProduct = new WantsListProduct();
                wantProduct.count = Integer.toString(workshopItem.getQty());
                wantProduct.idProduct = product.idProduct;
                wantProduct.minCondition = workshopItem.getCondition().getCardConditionMKMApi();
                // Double.toString keeps the stored value as is. For example, 2.5 is sent as "2.5",
                // with no currency conversion back to MKM.
                wantProduct.wishPrice = Double.toString(workshopItem.getValue());
                wantProduct.idLanguage = workshopItem.getLanguage().getMkmId();
                wantProduct.isAltered = Boolean.toString(workshopItem.isAltered());
                wantProduct.isFirstEd = Boolean.toString(workshopItem.isFirstEdition());
                wantProduct.isSigned = Boolean.toString(workshopItem.isSigned());
                break;
            }
        }
        if (wantProduct == null) {
            throw new ElementNotFound("WantProduct: " + workshopItem.getCardName() + " exp: " + esh.getExpansionName());
        }
        return wantProduct;
    }

    /**
     * Gets the WantsListMetaproduct.
     *
     * @param workshopItem the workshop item
     * @return the want meta product
     * @throws ElementNotFound    the element not found exception
     * @throws InvalidURLExcepton the invalid url excepton
     */
    private WantsListMetaproduct getWantMetaProduct(final WishlistItem workshopItem) throws ElementNotFound, InvalidURLExcepton {
        WantsListMetaproduct wantMetaProduct = new WantsListMetaproduct();
        // The metaproduct is looked up by the card's MKM-formatted name only, with no expansion
        // filter.
        Metaproduct metaProduct = this.marketPlaceApi.findMetaproduct(workshopItem.getCardNameMagicCardMarketApi());
        wantMetaProduct.count = Integer.toString(workshopItem.getQty());
        wantMetaProduct.idMetaproduct = metaProduct.idMetaproduct;
        wantMetaProduct.idLanguage = workshopItem.getLanguage().getMkmId();
        wantMetaProduct.isAltered = Boolean.toString(workshopItem.isAltered());
        wantMetaProduct.isFirstEd = Boolean.toString(workshopItem.isFirstEdition());
        wantMetaProduct.isSigned = Boolean.toString(workshopItem.isSigned());
        wantMetaProduct.minCondition = workshopItem.getCondition().getCardConditionMKMApi();
        wantMetaProduct.wishPrice = Double.toString(workshopItem.getValue());
        return wantMetaProduct;
    }

    /**
     * Send the wishlist to the selected name (Create if name does not exists).
     *
     * @param wishlistRow  the wishlist row object
     * @param sendProducts if true we forced search the products, in case of errors it will send the result
     *                     but no exceptions will be throw.
     * @param replace      the replace
     * @return the processed and errored items
     * @throws DeviceNotOnlineException the device not online exception
     * @throws IOException              Signals that an I/O exception has occurred.
     * @throws InvalidURLExcepton       the invalid url excepton
     */
    public ImportExportResults sendWishlist(final WishlistRow wishlistRow, final boolean sendProducts, final boolean replace)
            throws DeviceNotOnlineException, IOException, InvalidURLExcepton {
        String listName = wishlistRow.getName();
        ImportExportResults results = new ImportExportResults();
        List<WantsList> wantsLists = this.wantsListApi.getWantLists();
        WantsList wantsList = null;
        String gameId = TcgGames.getDefaultGame(YuGiOhWishlist.getAppContext()).getMkmId();
        for (WantsList w : wantsLists) {
            // The name match here is exact and case-sensitive, unlike the case-insensitive match
            // used on import.
            if (listName.equals(w.name)) {
                wantsList = w;
                break;
            }
        }
        // Existing list of this game: optionally clear its wants
        if (wantsList != null && wantsList.game != null && gameId.equals(wantsList.game.idGame)) {
            if (replace) {
                List<Want> wants = this.wantsListApi.getWantsList(wantsList.idWantsList);
                for (Want want : wants) {
                    if (!TextUtils.isEmpty(want.idWant)) {
                        UtilsLogger.debug(TAG, "MKM Removing want " + want.idWant);
                        this.wantsListApi.removeWant(wantsList, want);
                    }
                }
            }
        } else {
            // Create the wants list in MKM
            Game game = new Game();
            game.idGame = gameId;
            if (wantsList != null && wantsList.game != null && !gameId.equals(wantsList.game.idGame)) {
                // In case the name has been taken by other game type this name won't be available
                listName += "MTG";
            }
            wantsList = this.wantsListApi.createWantsList(game, listName);
        }
        if (wantsList != null) {
            WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
            boolean add = false;
            List<TCGWishlistItem> list = dataSource.getWishlistCardsFromWishlistRowId(wishlistRow.getId());
            for (TCGWishlistItem item : list) {

                if (sendProducts) {
                    ExpansionSetHolder esh = dataSource.getExpansionFromExpansionCode(item.getExpansion());
                    try {
                        // The cast requires the data source to return WishlistItem instances for
                        // this row.
                        WantsListProduct want = this.getWantProduct((WishlistItem) item, esh);
                        // These fields are sent as empty strings on every product want.
                        want.isFoil = "";
                        want.isAltered = "";
                        want.isPlayset = "";
                        this.wantsListApi.addToWantsList(wantsList, want);
                        results.addProcessedItem(item);
                        add = false;
                    } catch (ElementNotFound e) {
                        UtilsLogger.debug(TAG, "MKM Product not found " + e.getMessage(), e);
                        add = true;
                    } catch (InvalidURLExcepton e) {
                        UtilsLogger.debug(TAG, "MKM MetaProduct not found " + e.getMessage(), e);
                        add = true;
                    }
                } else {
                    add = true;
                }
                // Only a successful product send skips the metaproduct step. A failed product
                // lookup, or sendProducts false, falls through, so each item is counted once as
                // processed, or as errored only when the metaproduct step also fails.
                if (sendProducts && !add) {
                    continue;
                }
                try {
                    WantsListMetaproduct want = this.getWantMetaProduct((WishlistItem) item);
                    // The same fields are cleared on every metaproduct want.
                    want.isFoil = "";
                    want.isAltered = "";
                    want.isPlayset = "";
                    this.wantsListApi.addToWantsList(wantsList, want);
                    results.addProcessedItem(item);
                } catch (ElementNotFound e) {
                    results.addErroredItem(item);
                    UtilsLogger.debug(TAG, "MKM MetaProduct not found " + e.getMessage(), e);
                } catch (InvalidURLExcepton e) {
                    results.addErroredItem(item);
                    UtilsLogger.debug(TAG, "MKM MetaProduct not found " + e.getMessage(), e);
                }
            }
        }
        return results;
    }

    /**
     * Gets the workshop item from stock article from MKM.
     *
     * @param article the article from stock management
     * @return the workshop item from stock article
     * @throws ElementNotFound    the element not found exception
     * @throws InvalidURLExcepton the invalid url excepton
     */
    private WishlistItem getWishlistItemFromArticle(final Article article) throws ElementNotFound, InvalidURLExcepton {
        WishlistItem item = null;
        item = this.getWishlistItemFromProduct(this.marketPlaceApi.getProduct(article.idProduct));
        if (item == null) {
            throw new ElementNotFound("Null product for " + article.idProduct);
        }
        // From here the workshopItem has been filled up with product information
        item.addNotes(article.comments);
        item.setAltered(TextUtils.parseBoolean(article.isAltered));
        item.setSigned(TextUtils.parseBoolean(article.isSigned));
        item.setQty(article.count);
        try {
            double price = Double.valueOf(article.price);
            if (TCGCurrency.isCustomCurrencyNeeded()) {
                price = TCGCurrency.getConvertedCurrency(YuGiOhWishlist.getAppContext(), price, StoreMode.MKM.getCurrency(), TCGCurrency.getCustomCurrency(YuGiOhWishlist.getAppContext()));
            }
            item.setValue(price);
        } catch (Exception e) {
            UtilsLogger.debug(TAG, "Error setting the value: " + e.getMessage(), e);
        }
        if (TextUtils.parseBoolean(article.isPlayset)) {
            int qty = item.getQty();
            item.setQty(qty * 4);
            // A playset article is turned into single cards. For example, count 2 at price 10.0
            // becomes qty 8 at value 2.5. The division runs on whatever value is set, so a failed
            // price parse divides the previous value.
            item.setValue(item.getValue() / 4.0);
            item.addNotes("Playset");
        }
        item.setCondition(CardCondition.getConditionFromMKMApiValue(article.condition));
        if (article.language != null) {
            // The language is only set when the article carries one.
            item.setLanguage(com.brilara.yugiohwishlist.lib.model.Language.getLanguageFromLanguageName(article.language.languageName));
        }
        return item;
    }

    /**
     * Gets the sells stock.
     *
     * @param start the start
     * @return the sells stock
     * @throws DeviceNotOnlineException the device not online exception
     * @throws InvalidURLExcepton       the invalid url excepton
     */
    public List<WishlistItem> getSellsStock(final int start) throws DeviceNotOnlineException, InvalidURLExcepton {
        // "start" is passed straight to the stock call as the paging offset. Articles that cannot
        // be resolved are logged as warnings and skipped, while URL errors propagate.
        List<Article> list = this.stockApi.getStock(start);
        List<WishlistItem> workshopItems = new ArrayList<WishlistItem>();
        for (Article article : list) {
            try {
                workshopItems.add(this.getWishlistItemFromArticle(article));
            } catch (ElementNotFound e) {
                UtilsLogger.warning(TAG, "MKM Article not found: " + e.getMessage(), e);
            }
        }
        return workshopItems;
    }

    /**
     * Writes the cards of the local database, matched against MKM products, to text files
     * in the export dir (one line per expansion set of each card, failures to an errors file).
     *
     * @throws InvalidURLExcepton the invalid url excepton
     * @throws IOException        Signals that an I/O exception has occurred.
     */
    public void mkmTest() throws IOException, InvalidURLExcepton {
        File exportDir = null;
        FileOutputStream fosCards = null;
        FileOutputStream fosErrors = null;
        int i = 0;
        List<CardHolder> allCards = null;
        WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        allCards = (List<CardHolder>) dataSource.getCardFromAllCards(new HashMap<>());
        UtilsLogger.debug(TAG, "Mkm Total cards=" + allCards.size());
        exportDir = CsvReaderWriter.getExportDir();
        if (!exportDir.exists()) {
            boolean mkdirs = exportDir.mkdirs();
            UtilsLogger.debug(TAG, "Mkm MkDirs: " + mkdirs + " IsDirectory: " + exportDir.isDirectory() + " Exists: " + exportDir.exists() + " dir: " + exportDir.getAbsolutePath() + " State: " + Environment.getExternalStorageState());
        } else {
            UtilsLogger.debug(TAG, "Mkm MkDir: " + exportDir.getAbsolutePath());
        }
        // Both files are opened in append mode, so repeated runs add to the earlier output rather
        // than replacing it.
        fosCards = new FileOutputStream(new File(exportDir, "YuGiOh_cards.txt"), true);
        // Both streams are closed in the finally, also when a write or the product search throws.
        try {
            fosErrors = new FileOutputStream(new File(exportDir, "YuGiOh_errors.txt"), true);
            UtilsLogger.debug(TAG, "Mkm allCardsSize: " + allCards.size());
            // Nothing is written unless the database holds more than four cards, but both files are
            // still created.
            if (allCards.size() > 4) {
                for (CardHolder card : allCards) {
                    i++;
                    // The counter is 1-based and incremented before this check, so every card before
                    // the 5948th in the list is skipped.
                    if (i >= 5948) {
                        // Processing stops at the first card reached while offline, and the lines
                        // written so far are kept.
                        if (!URLUtils.isOnline(YuGiOhWishlist.getAppContext())) {
                            break;
                        }
                        // The name is normalised before the search. "’" is dropped, "´" becomes "'",
                        // runs of spaces collapse, and "AE" becomes "Æ". It is then URL-encoded as
                        // UTF-8, with "+" turned into "%20". For example, "Dark  Magician" becomes
                        // "Dark%20Magician".
                        String cardName = URLEncoder.encode(card.getCardName().replaceAll("’", "").replace("´", "'").trim().replaceAll(" +", " ").replaceAll("AE", "Æ"), "UTF-8").replace("+", "%20");
                        // The line prefix is the zero-padded counter ("%04d", so 7 gives "0007")
                        // followed by the card fields, each ended by "|".
                        String linePrefix = String.format("%04d", i) + SEPARATOR + card.getCardName() + SEPARATOR
                                + card.getCardType() + SEPARATOR + card.getMonsterType() + SEPARATOR + card.getAttribute() + SEPARATOR
                                + card.getLevel() + SEPARATOR + card.getSpellType() + SEPARATOR + card.getAtk() + SEPARATOR + card.getDef() + SEPARATOR
                                + card.getText() + SEPARATOR;
                        String[] expSet = card.getExpansionSet().split(";");
                        String[] collNumber = card.getCardNumber().split(";");
                        // Expansion sets and card numbers are parallel ";"-separated lists, indexed
                        // together below. A count mismatch is written to the errors file and the card
                        // is skipped.
                        if (expSet.length != collNumber.length) {
                            fosErrors.write((linePrefix + SEPARATOR + "LENGTHERROR\n").getBytes());
                            UtilsLogger.debug(TAG, "Mkm LENGTHERROR: " + cardName);
                            continue;
                        }
                        List<Product> products = this.marketPlaceApi.findProducts(cardName, true);
                        if (products.size() == 0) {
                            fosErrors.write((linePrefix + SEPARATOR + "NOTFOUND\n").getBytes());
                        } else {
                            int j = 0;
                            for (String exSet : expSet) {
                                String out = linePrefix + this.mkmLoopProducts(products, exSet + SEPARATOR + collNumber[j] + SEPARATOR, exSet) + "\n";
                                fosCards.write(out.getBytes());
                                UtilsLogger.debug(TAG, "Mkm writing line: " + out);
                                j++;
                            }
                            try {
                                // There is a one-second pause after each card whose search returned
                                // products, which spaces out the calls to the marketplace API.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } finally {
            IOUtils.closeSilently(fosCards);
            IOUtils.closeSilently(fosErrors);
        }
    }

    /**
     * Mkm loop products.
     *
     * @param products the products
     * @param line     the line built so far
     * @param expaCode the expansion code
     * @return the line with the localized names and rarity of the matching products
     */
    private String mkmLoopProducts(List<Product> products, String line, final String expaCode) {
        for (Product product : products) {
            // Only products whose image path starts with this prefix plus the expansion code and
            // "/" are taken. Each match appends its own block of names and rarity, and writes an
            // expansion line to a separate file. With no match, the line comes back unchanged.
            if (product != null && product.image != null && product.image.startsWith("./img/items/5/" + expaCode + "/")) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(CsvReaderWriter.getExportDir(), "YuGiExpansion_Sets.txt"), true);
                    fos.write((expaCode + SEPARATOR + product.expansion + "\n").getBytes());
                } catch (Exception e) {
                    UtilsLogger.debug(TAG, "Error writing expansions", e);
                } finally {
                    IOUtils.closeSilently(fos);
                }

                String itName = "", deName = "", frName = "", esName = "";
                for (Localization localization : product.names) {
                    if (localization.idLanguage.equals("2")) {
                        frName = localization.productName;
                    } else if (localization.idLanguage.equals("4")) {
                        esName = localization.productName;
                    } else if (localization.idLanguage.equals("3")) {
                        deName = localization.productName;
                    } else if (localization.idLanguage.equals("5")) {
                        itName = localization.productName;
                    }
                }
                line = line + esName + "|" + frName + SEPARATOR + deName + SEPARATOR + itName + SEPARATOR;
                line = line + product.rarity;

            }
        }
        return line;
    }
}
