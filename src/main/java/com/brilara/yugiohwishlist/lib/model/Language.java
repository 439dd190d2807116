/*
 * Enumerates card languages, plus EMPTY meaning any language. Each carries an English name, a
 * display string id, a locale code and an id string that is empty for several constants. Static
 * lookups turn a name or the app's locale resource into a constant, falling back to EMPTY.
 * Instance methods derive codes for other systems: an entities.Language object, a short code from
 * getYuGiOhNumber, and a database column name.
 */
package com.brilara.yugiohwishlist.lib.model;

import android.content.Context;

import com.brilara.utils.interfaces.InternationalizedClass;
import com.brilara.yugiohwishlist.lib.R;

import java.util.Locale;

public enum Language implements InternationalizedClass {

    ENGLISH("English", R.string.languageEnglish, "en", "1"),
    FRENCH("French", R.string.languageFrench, "fr", "2"),
    GERMAN("German", R.string.languageGerman, "de", "3"),
    ITALIAN("Italian", R.string.languageItalian, "it", "5"),
    /**
     * An empty mkmId is only returned by getMkmId; getMKMLanguageCode ignores this field and uses
     * its own switch, which gives these languages "1".
     */
    PORTUGUESE("Portuguese", R.string.languagePortuguese, "pt", ""),
    SPANISH("Spanish", R.string.languageSpanish, "es", "4"),
    JAPANESE("Japanese", R.string.languageJapanese, "jp", ""),
    KOREAN("Korean", R.string.languageKorean, "ko", ""),
    /**
     * Locale codes here include a region, so getLocaleCodeUpper yields "ZH_CN" and "ZH_TW".
     */
    SCHINESE("S-Chinese", R.string.languageSChinese, "zh_CN", ""),
    TCHINESE("T-Chinese", R.string.languageTChinese, "zh_TW", ""),
    EMPTY("", R.string.languageAny, "", "");

    /**
     * Holds the English name, such as "German", not an ISO code; the name lookups and
     * getDeckboxLanguageCode work on it.
     */
    private String languageCode;
    private int stringId;
    private String localeCode;
    private String mkmId;

    Language(final String languageCode, final int stringId, final String localeCode, final String mkmId){
        this.languageCode = languageCode;
        this.stringId = stringId;
        this.localeCode = localeCode;
        this.mkmId = mkmId;
    }

    @Override
    public int getStringId(){
        return stringId;
    }

    public String getLanguageCode(){
        return languageCode;
    }

    /**
     * Returns the text after the first hyphen when the hyphen is not at the start: "S-Chinese" and
     * "T-Chinese" both give "Chinese". Names without a hyphen come back unchanged.
     */
    public String getDeckboxLanguageCode(){
        String language = languageCode;
        final int index = languageCode.indexOf("-");
        if(index > 0){
            language = languageCode.substring(index + 1, languageCode.length());
        }
        return language;
    }

    public String getLocaleCode(){
        return localeCode;
    }

    public String getLocaleCodeUpper(){
        return localeCode.toUpperCase(Locale.US);
    }

    public String getMkmId(){
        return mkmId;
    }

    /**
     * Exact, case-sensitive match on the English name; null or unknown input returns EMPTY.
     */
    public static Language getLanguageFromCode(final String code){
        for(final Language language : Language.values()){
            if(language.getLanguageCode().equals(code)){
                return language;
            }
        }
        return EMPTY;
    }

    /**
     * Like getLanguageFromCode but ignoring case, so "german" gives GERMAN; null never matches and
     * yields EMPTY.
     */
    public static Language getLanguageFromLanguageName(final String languageName){
        for(final Language language : Language.values()){
            if(language.getLanguageCode().equalsIgnoreCase(languageName)){
                return language;
            }
        }
        return EMPTY;
    }

    /**
     * Delegates directly, so deckbox input follows the same case-insensitive name rules.
     */
    public static Language getLanguageFromDeckBox(final String languageName){
        return getLanguageFromLanguageName(languageName);
    }

    /**
     * Compares R.string.locale with the locale resources in order. A zh locale maps to SCHINESE,
     * and ENGLISH and TCHINESE are never returned. A null context or a locale that matches none
     * gives EMPTY.
     */
    public static Language getLanguageFromResource(final Context context){
        if(context == null){
            return EMPTY;
        }
        Language language = EMPTY;
        final String localeCode = context.getString(R.string.locale);

        if(localeCode.equals(context.getString(R.string.locale_de))){
            language = GERMAN;
        }else if(localeCode.equals(context.getString(R.string.locale_es))){
            language = SPANISH;
        }else if(localeCode.equals(context.getString(R.string.locale_fr))){
            language = FRENCH;
        }else if(localeCode.equals(context.getString(R.string.locale_it))){
            language = ITALIAN;
        }else if(localeCode.equals(context.getString(R.string.locale_ja))){
            language = JAPANESE;
        }else if(localeCode.equals(context.getString(R.string.locale_pt))){
            language = PORTUGUESE;
        }else if(localeCode.equals(context.getString(R.string.locale_ko))){
            language = KOREAN;
        }else if(localeCode.equals(context.getString(R.string.locale_zh))){
            language = SCHINESE;
        }
        return language;
    }

    /**
     * Starts from "1", so ENGLISH and every constant without a case, including PORTUGUESE, the
     * Asian languages and EMPTY, end up with "1".
     */
    public com.brilara.tcgutils.mkm.entities.Language getMKMLanguageCode()
    {
        final com.brilara.tcgutils.mkm.entities.Language mkmLanguage = new com.brilara.tcgutils.mkm.entities.Language();
        mkmLanguage.idLanguage = "1";
        switch (this) {
            case FRENCH:
                mkmLanguage.idLanguage = "2";
                break;
            case GERMAN:
                mkmLanguage.idLanguage = "3";
                break;
            case SPANISH:
                mkmLanguage.idLanguage = "4";
                break;
            case ITALIAN:
                mkmLanguage.idLanguage = "5";
                break;
        }
        return mkmLanguage;
    }

    /**
     * Defaults to "EN", which is also what both Chinese constants and EMPTY receive.
     */
    public String getYuGiOhNumber() {
        String language = "EN";
        switch (this) {
            case FRENCH: {
                language = "F";
                break;
            }
            case GERMAN: {
                language = "DE";
                break;
            }
            case SPANISH: {
                language = "S";
                break;
            }
            case ITALIAN: {
                language = "I";
                break;
            }
            case PORTUGUESE: {
                language = "P";
                break;
            }
            case JAPANESE: {
                language = "JP";
                break;
            }
            case KOREAN: {
                language = "K";
                break;
            }
            default:
                break;
        }
        return language;
    }

    /**
     * Both Chinese constants share CARD_NAME_ZH; EMPTY gets "", so callers must handle an empty
     * column name.
     */
    public String getAllCardsDatabaseColumn() {
        String column = "";
        switch (this) {
            case ENGLISH:
                column = "CARD_NAME";
                break;
            case FRENCH:
                column = "CARD_NAME_FR";
                break;
            case GERMAN:
                column = "CARD_NAME_DE";
                break;
            case SPANISH:
                column = "CARD_NAME_ES";
                break;
            case ITALIAN:
                column = "CARD_NAME_IT";
                break;
            case PORTUGUESE:
                column = "CARD_NAME_PT";
                break;
            case JAPANESE:
                column = "CARD_NAME_JP";
                break;
            case KOREAN:
                column = "CARD_NAME_KO";
                break;
            case TCHINESE:
            case SCHINESE:
                column = "CARD_NAME_ZH";
                break;
        }
        return column;
    }
}
