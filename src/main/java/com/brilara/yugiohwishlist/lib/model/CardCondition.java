/*
 * Enumerates five card conditions, declared from POOR up to MINT, each carrying a string resource
 * id for its display text. It converts them to and from two external text forms: short codes such
 * as "NM" and full words such as "Near Mint". Both parsers fall back to MINT for empty or
 * unrecognised input, so they never return null. getConditionText reads the app-wide context from
 * YuGiOhWishlist, so that context must be available before it is called.
 */
package com.brilara.yugiohwishlist.lib.model;

import android.content.Context;
import android.text.TextUtils;

import com.brilara.utils.interfaces.InternationalizedClass;
import com.brilara.yugiohwishlist.lib.R;
import com.brilara.yugiohwishlist.lib.YuGiOhWishlist;

public enum CardCondition implements InternationalizedClass
{
    POOR(R.string.conditionPoor),
    PLAYED(R.string.conditionPlayed),
    EXCELLENT(R.string.conditionExcellent),
    NEAR_MINT(R.string.conditionNearMint),
    MINT(R.string.conditionMint);

    private final int stringId;

    CardCondition(final int stringId){
        this.stringId = stringId;
    }

    @Override
    public int getStringId()
    {
        return stringId;
    }

    /**
     * Resolves the label through the application context rather than a caller-supplied one, so it
     * depends on YuGiOhWishlist.getAppContext() returning a usable context.
     */
    public String getConditionText() {
        final Context mApp = YuGiOhWishlist.getAppContext();
        return mApp.getString(stringId);
    }

    /**
     * Every constant has a case, and each code parses back to the same constant through
     * getConditionFromMKMApiValue: for example EXCELLENT gives "GD", and "GD" gives EXCELLENT. The
     * initial "" would only be returned for a constant added without a case here.
     */
    public String getCardConditionMKMApi() {
        String mkmValue = "";
        switch (this) {
            case POOR:
                mkmValue = "PO";
                break;
            case PLAYED:
                mkmValue = "PL";
                break;
            case EXCELLENT:
                mkmValue = "GD";
                break;
            case NEAR_MINT:
                mkmValue = "NM";
                break;
            case MINT:
                mkmValue = "M";
                break;
        }
        return mkmValue;
    }

    /**
     * Matches full-word names ignoring case, and several words collapse onto one constant: "Good"
     * and "Excellent" both give EXCELLENT, and "Light Played" and "Played" both give PLAYED. Null,
     * empty or unrecognised text yields MINT.
     */
    public static CardCondition getConditionFromMKMValue(String mkmValue) {
        if (TextUtils.isEmpty(mkmValue)) {
            return MINT;
        }
        if (mkmValue.equalsIgnoreCase("Mint")) {
            return MINT;
        } else if (mkmValue.equalsIgnoreCase("Near Mint")) {
            return NEAR_MINT;
        } else if (mkmValue.equalsIgnoreCase("Excellent")) {
            return EXCELLENT;
        } else if (mkmValue.equalsIgnoreCase("Good")) {
            return EXCELLENT;
        } else if (mkmValue.equalsIgnoreCase("Light Played")) {
            return PLAYED;
        } else if (mkmValue.equalsIgnoreCase("Played")) {
            return PLAYED;
        } else if (mkmValue.equalsIgnoreCase("Poor")) {
            return POOR;
        }
        return MINT;
    }

    /**
     * Short-code counterpart of getConditionFromMKMValue, also ignoring case. "EX" and "GD" both
     * give EXCELLENT, and "LP" and "PL" both give PLAYED, so parsing is many-to-one while
     * getCardConditionMKMApi emits only "GD" and "PL". Anything else, including null, gives MINT.
     */
    public static CardCondition getConditionFromMKMApiValue(String mkmValue) {
        if (TextUtils.isEmpty(mkmValue)) {
            return MINT;
        }
        if (mkmValue.equalsIgnoreCase("M")) {
            return MINT;
        } else if (mkmValue.equalsIgnoreCase("NM")) {
            return NEAR_MINT;
        } else if (mkmValue.equalsIgnoreCase("EX")) {
            return EXCELLENT;
        } else if (mkmValue.equalsIgnoreCase("GD")) {
            return EXCELLENT;
        } else if (mkmValue.equalsIgnoreCase("LP")) {
            return PLAYED;
        } else if (mkmValue.equalsIgnoreCase("PL")) {
            return PLAYED;
        } else if (mkmValue.equalsIgnoreCase("PO")) {
            return POOR;
        }
        return MINT;
    }
}
