/*
 * Holds one card's data as plain strings on top of TCGCardHolder: number, eight localized names,
 * type, monster property, attribute, level or rank, ATK/DEF, spell type, text and serial number.
 * Setters store values without validation, and most getters return them unchanged. Two accessors
 * derive their result. getLevel strips a "Rank " prefix, and getLocalizedName picks the stored
 * name that matches the app's locale resource, reading the app-wide context from YuGiOhWishlist.
 */
package com.brilara.yugiohwishlist.lib.model;

import android.content.Context;

import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

public class CardHolder extends TCGCardHolder {

    /**
     * Log tag used only when getLocalizedName catches an exception.
     */
    private static String TAG = CardHolder.class.getName();

    private String cardNumber;

    /**
     * Any of these may stay null; getLocalizedName turns a null pick into "", but the individual
     * getters return the raw value.
     */
    private String cardNameDe, cardNameEs, cardNameFr, cardNameIt, cardNamePt, cardNameZh, cardNameKo, cardNameJa; // Localized names

    private String cardType; // Type
    private String monsterType; // Monster Property
    private String attribute; // Attribute
    /**
     * Stored exactly as set, possibly with a "Rank " prefix; only getLevel removes it, so code
     * reading the field directly sees the prefix.
     */
    private String level; // Level or Rank

    private String atk;
    private String def;

    private String spellType; // Spell Type
    private String effects; // Text
    private String serialNumber;

    public String getAtk() {
        return atk;
    }

    public void setAtk(String atk) {
        this.atk = atk;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getMonsterType() {
        return monsterType;
    }

    public void setMonsterType(String monsterType) {
        this.monsterType = monsterType;
    }

    public String getSpellType() {
        return spellType;
    }

    public void setSpellType(String spellType) {
        this.spellType = spellType;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /**
     * Returns "" when com.brilara.utils.TextUtils.isEmpty reports the level empty. Otherwise it
     * drops a leading "Rank " (five characters), so "Rank 4" gives "4", while "4" or "rank 4" come
     * back unchanged because startsWith is case-sensitive.
     */
    public String getLevel() {
        if (TextUtils.isEmpty(level)) {
            return "";
        }
        String toReturn = level;
        if (level.startsWith("Rank ")) {
            toReturn = level.substring(5, level.length());
        }
        return toReturn;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * The number is kept in this class's own cardNumber field, and both accessors override the
     * parent's.
     */
    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardNameDe(String cardNameDe) {
        this.cardNameDe = cardNameDe;
    }

    public void setCardNameEs(String cardNameEs) {
        this.cardNameEs = cardNameEs;
    }

    public void setCardNameFr(String cardNameFr) {
        this.cardNameFr = cardNameFr;
    }

    public void setCardNameIt(String cardNameIt) {
        this.cardNameIt = cardNameIt;
    }

    public String getCardNamePt() {
        return cardNamePt;
    }

    public void setCardNamePt(String cardNamePt) {
        this.cardNamePt = cardNamePt;
    }

    public String getCardNameZh() {
        return cardNameZh;
    }

    public void setCardNameZh(String cardNameZh) {
        this.cardNameZh = cardNameZh;
    }

    public String getCardNameKo() {
        return cardNameKo;
    }

    public void setCardNameKo(String cardNameKo) {
        this.cardNameKo = cardNameKo;
    }

    public String getCardNameJa()
    {
        return cardNameJa;
    }

    public void setCardNameJa(String cardNameJa) {
        this.cardNameJa = cardNameJa;
    }

    public String getCardNameDe() {
        return cardNameDe;
    }

    public String getCardNameEs() {
        return cardNameEs;
    }

    public String getCardNameFr() {
        return cardNameFr;
    }

    public String getCardNameIt() {
        return cardNameIt;
    }

    /**
     * Reads R.string.locale and compares it, in order, with the eight locale_xx resources; the
     * first equal one selects that language's stored name. A locale matching none of them, such as
     * English, leaves the result "", not an English name.
     */
    public String getLocalizedName()
    {
        String localizedName = "";
        try {
            final Context context = YuGiOhWishlist.getAppContext();
            final String language = context.getString(R.string.locale);
            if (language.equals(context.getString(R.string.locale_de))) {
                localizedName = cardNameDe;
            } else if (language.equals(context.getString(R.string.locale_es))) {
                localizedName = cardNameEs;
            } else if (language.equals(context.getString(R.string.locale_fr))) {
                localizedName = cardNameFr;
            } else if (language.equals(context.getString(R.string.locale_it))) {
                localizedName = cardNameIt;
            } else if (language.equals(context.getString(R.string.locale_zh))) {
                localizedName = cardNameZh;
            } else if (language.equals(context.getString(R.string.locale_pt))) {
                localizedName = cardNamePt;
            } else if (language.equals(context.getString(R.string.locale_ja))) {
                localizedName = cardNameJa;
            } else if (language.equals(context.getString(R.string.locale_ko))) {
                localizedName = cardNameKo;
            }
            // Covers a locale that matched but whose name was never set, so callers always get a
            // non-null string.
            if (localizedName == null) {
                return "";
            }
        } catch (Exception e) {
            // Any exception raised while reading the context or its resources is logged under TAG
            // and turned into "" instead of propagating.
            UtilsLogger.error(TAG, "Error gettingLocalizedName: " + e.getMessage(), e);
            return "";
        }
        return localizedName;
    }

    public String getEffects() {
        return effects;
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

}
