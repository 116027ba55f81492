/*
 * Formats addresses as text: three methods join street, postcode and city, or the parts of an
 * Address, into one string, while the ResultDetails overload and getAddress pick a stored short or
 * long address by a format constant.
 */
package com.veltenia.ed.verticals.util;

import com.veltenia.ed.domain.Address;
import com.veltenia.ed.verticals.database.ResultDetails;

public class OpCo {
    /**
     * Any format value other than SHORT_ADDRESS_FORMAT selects the long address in the two
     * selector methods.
     */
    public static final int SHORT_ADDRESS_FORMAT = 1;
    public static final int LONG_ADDRESS_FORMAT = 2;

    private OpCo() {
    }

    /**
     * Joins the non-empty parts with spaces, with a comma after the street.
     */
    public static final String getFormattedAddress(final String street, final String postCode, final String city) {
        final StringBuilder fmtAddress = new StringBuilder();
        for (String token : new String[]{street, postCode, city}) {
            if (token != null && token.length() > 0) {
                if (fmtAddress.length() > 0) {
                    fmtAddress.append(' ');
                }
                fmtAddress.append(token);
                // The street is recognised by reference, and only a non-empty street gets the
                // comma: ("Main St 1", "1000", "Gent") gives "Main St 1, 1000 Gent", and an empty
                // street gives "1000 Gent".
                if (token == street) {
                    fmtAddress.append(',');
                }
            }
        }
        return fmtAddress.toString();
    }
    

    /**
     * Get a formatted address from a listing
     */
    public static final String getFormattedAddress(final ResultDetails listingDetails, final int addressFormat) {
        return (addressFormat == SHORT_ADDRESS_FORMAT) ? listingDetails.getShortAddress()
                : listingDetails.getLongAddress();
    }

    /**
     * Joins street and street number with a space, then a comma and the city; "Rue X", "5", "Gent"
     * gives "Rue X 5, Gent". A null Address or all parts empty returns null.
     */
    public static final String getFormattedAddress(Address address) {
        StringBuffer strAddress = new StringBuffer();
        if(address!=null) {
            append(strAddress, address.getStreet());
            append(strAddress, address.getStreetNumber());

            if(address.getCity() != null && !address.getCity().equals("")) {
                // The comma is skipped when nothing precedes the city, so a city alone yields just
                // the city.
                if(!strAddress.toString().trim().equals(""))
                    strAddress.append(",");

                append(strAddress, address.getCity());
            }
        }

        return strAddress.length() > 0 ? strAddress.toString() : null;
    }

    private static void append(StringBuffer sb, String append) {
        if (append == null || append.length() <= 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(" ");
        }
        sb.append(append);
    }

    /**
     * Parameters come as street, city, postCode; ("Main St", "Paris", "75001") gives "Main St,
     * 75001 Paris", and without a postcode "Main St, Paris". All parts empty returns null.
     */
    public static final String getFormattedOneLineAddress(final String street, final String city, final String postCode) {
        StringBuffer strAddress = new StringBuffer();
        if (street != null && street.length() > 0) {
            strAddress.append(street);
        }

        if (postCode != null && postCode.length() > 0) {
            if (strAddress.length() > 0) {
                strAddress.append(", ");
            }
            strAddress.append(postCode);
        }

        if (city != null && city.length() > 0) {
            if (postCode != null && postCode.length() > 0) {
                strAddress.append(" ");
            } else if (strAddress.length() > 0) {
                strAddress.append(", ");
            }
            strAddress.append(city);
        }

        return strAddress.length() > 0 ? strAddress.toString() : null;
    }

    /**
     * Get a formatted address from a listing
     */
    public static final String getAddress(final ResultDetails listingDetails, final int addressFormat) {
        return (addressFormat == SHORT_ADDRESS_FORMAT) ? listingDetails.getShortAddress()
                : listingDetails.getLongAddress();
    }
}
