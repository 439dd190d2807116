package com.brilara.yugiohwishlist.lib.model;

import com.brilara.tcgutils.model.TCGExpansionSetHolder;

import java.text.Collator;
import java.util.Locale;

public class ExpansionSetHolder extends TCGExpansionSetHolder
{
    /**
     * The collator uses the device's default locale at construction, so set names sort by that
     * locale's rules rather than raw character codes.
     */
    private Collator collator = Collator.getInstance(Locale.getDefault());

    public String getChannelFireballLowerDescription() {
        return getMkmName().toLowerCase(Locale.US);
    }

    public String getCardSharkName() {
        return expansionName;
    }

    @Override
    public String toString() {
        return expansionName;
    }

    /**
     * A null other set, or one with no name, sorts before this set. If this set's name is also
     * null, the two compare equal; a set with no name sorts before a named one.
     */
    @Override
    public int compareTo(final TCGExpansionSetHolder other) {
        final String name1 = getExpansionName();
        if (other == null || other.getExpansionName() == null) {
            if (name1 == null) {
                return 0;
            } else {
                return 1;
            }
        }
        if (name1 == null) {
            return -1;
        }
        return collator.compare(name1, other.getExpansionName());
    }
}
