/*
 * Lists card rarities, each with a short code and a display string id, and converts to them from
 * codes used by three sources, with EMPTY for anything unrecognised. toString returns the code, so
 * printing or concatenating a rarity shows, for example, "ScR". Comparison against another Rarity
 * follows declaration order.
 */
package com.brilara.yugiohwishlist.lib.model;

import android.content.Context;

import com.brilara.tcgutils.utils.interfaces.TCGRarity;
import com.brilara.utils.interfaces.InternationalizedClass;
import com.brilara.yugiohwishlist.lib.R;

public enum Rarity implements TCGRarity, InternationalizedClass
{
    /**
     * Declaration order drives compareTo: COMMON sorts first and EMPTY last, regardless of how
     * rare each is.
     */
    COMMON("C", R.string.rarityCodeC),
    GHOSTRARE("GR", R.string.rarityCodeGR),
    GOLDRARE("GLDR", R.string.rarityCodeGLDR),
    MOSAICRARE("MSR", R.string.rarityCodeMSR),
    PSRARE("PSR", R.string.rarityCodePSR),
    RARE("R", R.string.rarityCodeR),
    SECRETRARE("ScR", R.string.rarityCodeScR),
    SPECIAL("Special", R.string.rarityCodeSpecial),
    STARFOILRARE("SFR", R.string.rarityCodeSFR),
    SUPERRARE("SR", R.string.rarityCodeSR),
    ULTIMATERARE("UtR", R.string.rarityCodeUtR),
    ULTRARARE("UR", R.string.rarityCodeUR),
    EMPTY("", R.string.rarityCodeEMPTY);

    private final String rarityCode;
    private final int rarityStringId;

    Rarity(final String rarityCode, final int rarityStringId)
    {
        this.rarityCode = rarityCode;
        this.rarityStringId = rarityStringId;
    }

    @Override
    public String getRarityCode()
    {
        return rarityCode;
    }

    @Override
    public int getStringId()
    {
        return rarityStringId;
    }

    /**
     * Uses the caller's context, unlike the other enums, which read the app-wide one.
     */
    @Override
    public String getRarityText(final Context context)
    {
        return context.getResources().getString(rarityStringId);
    }

    /**
     * Exact, case-sensitive match on the code: "ScR" gives SECRETRARE but "SCR" gives EMPTY, and
     * null also gives EMPTY.
     */
    public static Rarity getRarityFromCode(final String code) {
        for (final Rarity rarity : Rarity.values()) {
            if (rarity.getRarityCode().equals(code))
                return rarity;
        }
        return Rarity.EMPTY;
    }

    /**
     * Only the exact words "Rare" and "Common" are recognised; every other value, including null,
     * is EMPTY.
     */
    public static Rarity getRarityFromMKMCode(final String code)
    {
        if ("Rare".equals(code))
        {
            return Rarity.RARE;
        }
        if ("Common".equals(code))
        {
            return Rarity.COMMON;
        }
        return Rarity.EMPTY;
    }

    /**
     * Lowercase counterpart of getRarityFromMKMCode, with the same EMPTY fallback.
     */
    public static Rarity getRarityFromDTDescription(final String code)
    {
        if ("rare".equals(code))
        {
            return Rarity.RARE;
        }
        if ("common".equals(code))
        {
            return Rarity.COMMON;
        }
        return Rarity.EMPTY;
    }

    /**
     * For another Rarity, it delegates to Enum ordinal comparison, so COMMON versus RARE is
     * negative. A null or non-Rarity argument fails instanceof and always gives -1.
     */
    @Override
    public int compareTo(final TCGRarity another){
        if(another instanceof Rarity){
            return super.compareTo((Rarity) another);
        }
        return -1;
    }

    @Override
    public String toString()
    {
        return rarityCode;
    }
}
