/*
 * Holds a product's name in one language and chooses which name to show.
 */
package com.brilara.tcgutils.mkm.entities;

import com.brilara.utils.TextUtils;

public class Name extends BasePojo {

    public String idLanguage;
    public String languageName;
    public String metaproductName;
    public String productName;

    /**
     * Falls back from metaproductName to productName, then to an empty string.
     */
    public String getName() {
        if (!TextUtils.isEmpty(metaproductName)) {
            return metaproductName;
        }
        if (!TextUtils.isEmpty(productName)) {
            return productName;
        }
        return "";
    }
}
