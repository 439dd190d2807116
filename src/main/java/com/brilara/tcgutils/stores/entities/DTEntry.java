/*
 * Holds one store listing of a card (names per language, image links, illustrator, serial number
 * and a list of availability entries) and flattens that list into low and average prices. Each
 * availability entry carries a type string. initPrices walks the entries and copies each
 * recognized type's prices into one of four pairs of double fields, which the price getters
 * return. Those getters only reflect the list after initPrices has run.
 */
package com.brilara.tcgutils.stores.entities;

import java.util.ArrayList;
import java.util.List;

public class DTEntry {

    /**
     * Type strings are matched exactly and case-sensitively against Availability.type, and each
     * one selects one pair of price fields below.
     */
    private static final String AVAILABILITY_STANDARD = "standard";
    private static final String AVAILABILITY_STANDARD_FOIL = "standard-foil";
    private static final String AVAILABILITY_JAKORU = "standard-ja/ko/ru";
    private static final String AVAILABILITY_JAKORU_FOIL = "standard-foil-ja/ko/ru";

    String id;
    String name;
    LocalizedName localized_name = new LocalizedName();
    String url;
    ImageUrl image = new ImageUrl();
    String serial_number;
    String illustrator;
    List<Availability> availability = new ArrayList<>();

    /**
     * These are filled only by initPrices. A pair whose type never appears stays at 0.0, so zero
     * means no matching entry as well as a zero price.
     */
    double dtLowPrice;
    double dtAvgPrice;
    double dtLowPriceFoil;
    double dtAvgPriceFoil;
    double dtLowPriceJakoru;
    double dtAvgPriceJakoru;
    double dtLowPriceJakoruFoil;
    double dtAvgPriceJakoruFoil;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LocalizedName getLocalizedName() {
        return localized_name;
    }

    public String getUrl() {
        return url;
    }

    public ImageUrl getImage() {
        return image;
    }

    public String getSerialNumber() {
        return serial_number;
    }

    public String getIllustrator() {
        return illustrator;
    }

    public List<Availability> getAvailability() {
        return availability;
    }

    public double getDtLowPrice() {
        return dtLowPrice;
    }

    public double getDtAvgPrice() {
        return dtAvgPrice;
    }

    public double getDtLowPriceFoil() {
        return dtLowPriceFoil;
    }

    public double getDtAvgPriceFoil() {
        return dtAvgPriceFoil;
    }

    public double getDtLowPriceJakoru() {
        return dtLowPriceJakoru;
    }

    public double getDtAvgPriceJakoru() {
        return dtAvgPriceJakoru;
    }

    public double getDtLowPriceJakoruFoil() {
        return dtLowPriceJakoruFoil;
    }

    public double getDtAvgPriceJakoruFoil() {
        return dtAvgPriceJakoruFoil;
    }

    /**
     * Entries with unknown or null types are skipped, and when two entries share a type the later
     * one overwrites the earlier. Fields are not reset first, so calling this again after the list
     * changes keeps old values for types no longer present. Example: entries standard (1.5, 2.0)
     * and standard-foil (4.0, 5.5) give dtLowPrice 1.5, dtAvgPrice 2.0, dtLowPriceFoil 4.0 and
     * dtAvgPriceFoil 5.5, with the other four at 0.0.
     */
    public void initPrices() {
        for (Availability avail : availability) {
            String type = avail.type;
            if (AVAILABILITY_STANDARD.equals(type)) {
                dtLowPrice = avail.lowest_price;
                dtAvgPrice = avail.average_price;
            } else if (AVAILABILITY_STANDARD_FOIL.equals(type)) {
                dtLowPriceFoil = avail.lowest_price;
                dtAvgPriceFoil = avail.average_price;
            } else if (AVAILABILITY_JAKORU.equals(type)) {
                dtLowPriceJakoru = avail.lowest_price;
                dtAvgPriceJakoru = avail.average_price;
            } else if (AVAILABILITY_JAKORU_FOIL.equals(type)) {
                dtLowPriceJakoruFoil = avail.lowest_price;
                dtAvgPriceJakoruFoil = avail.average_price;
            }
        }
    }

    public static class LocalizedName {
        /**
         * One name per language code; any of them stays null when not set.
         */
        String en;
        String de;
        String es;
        String fr;
        String it;
        String ja;
        String pt;
        String ru;
        String zh;

        public String getEn() {
            return en;
        }

        public String getDe() {
            return de;
        }

        public String getEs() {
            return es;
        }

        public String getFr() {
            return fr;
        }

        public String getIt() {
            return it;
        }

        public String getJa() {
            return ja;
        }

        public String getPt() {
            return pt;
        }

        public String getRu() {
            return ru;
        }

        public String getZh() {
            return zh;
        }
    }

    public static class ImageUrl {
        String small;
        String medium;
        String large;

        public String getSmall() {
            return small;
        }

        public String getMedium() {
            return medium;
        }

        public String getLarge() {
            return large;
        }
    }

    public static class Availability {
        /**
         * One offer bucket: type picks which price pair initPrices fills, and quantity is not used
         * there.
         */
        int quantity;
        double lowest_price;
        double average_price;
        String type;

        public int getQuantity() {
            return quantity;
        }

        public double getLowestPrice() {
            return lowest_price;
        }

        public double getAveragePrice() {
            return average_price;
        }

        public String getType() {
            return type;
        }
    }
}
