/*
 * Registers external store and reference sites as constants. Each constant holds one SiteLink,
 * built by its constructor reference when the enum class is initialized. getLinkedStore returns
 * that same instance on every call, so any state a SiteLink keeps is shared by all callers.
 * Constant order sets the order of values().
 */
package com.brilara.yugiohwishlist.lib.model;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.stores.link.CapeFearGames;
import com.brilara.tcgutils.stores.link.CoolStuffInc;
import com.brilara.yugiohwishlist.lib.model.utils.stores.Amazon;
import com.brilara.yugiohwishlist.lib.model.utils.stores.BigWeb;
import com.brilara.yugiohwishlist.lib.model.utils.stores.Card09;
import com.brilara.yugiohwishlist.lib.model.utils.stores.ChannelFireball;
import com.brilara.yugiohwishlist.lib.model.utils.stores.Ebay;
import com.brilara.yugiohwishlist.lib.model.utils.stores.Ideal808;
import com.brilara.yugiohwishlist.lib.model.utils.stores.InMint;
import com.brilara.yugiohwishlist.lib.model.utils.stores.Jakarade;
import com.brilara.yugiohwishlist.lib.model.utils.stores.ShuffleAndCut;
import com.brilara.yugiohwishlist.lib.model.utils.stores.SoloSagrado;
import com.brilara.yugiohwishlist.lib.model.utils.stores.ToyWiz;
import com.brilara.yugiohwishlist.lib.model.utils.stores.TrollAndToadYgo;
import com.brilara.yugiohwishlist.lib.model.utils.stores.YuGiOhCardsDatabase;
import com.brilara.yugiohwishlist.lib.model.utils.stores.YuGiOhMint;
import com.brilara.yugiohwishlist.lib.model.utils.stores.YuGiOhWikia;

import java.util.function.Supplier;

public enum LinkedStore
{
    AMAZON(Amazon::new),
    BIGWEB(BigWeb::new),
    CARD09(Card09::new),
    CAPEFEAR_GAMES(CapeFearGames::new),
    CHANNEL_FIREBALL(ChannelFireball::new),
    COOLSTUFFINC(CoolStuffInc::new),
    EBAY(Ebay::new),
    IDEAL808(Ideal808::new),
    INMINT(InMint::new),
    JAKARADE(Jakarade::new),
    SHUFFLE_AND_CUT(ShuffleAndCut::new),
    SOLOSAGRADO(SoloSagrado::new),
    TOYWIZ(ToyWiz::new),
    TROLLANDTOAD(TrollAndToadYgo::new),
    YUGIOH_DB(YuGiOhCardsDatabase::new),
    YUGIOH_MINT(YuGiOhMint::new),
    YUGIOH_WIKIA(YuGiOhWikia::new);


    /**
     * Assigned only in the constructor, and only once per constant.
     */
    private SiteLink linkedStore;

    /**
     * The supplier runs immediately during enum initialization; if any store constructor throws,
     * the whole LinkedStore class fails to initialize.
     */
    LinkedStore(Supplier<SiteLink> supplierLinkedStore)
    {
        linkedStore = supplierLinkedStore.get();
    }

    public SiteLink getLinkedStore()
    {
        return this.linkedStore;
    }
}
