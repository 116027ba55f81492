/*
 * Builds share texts for a listing from ResultDetails and the communications stored in the
 * application database: a short message limited by a 140-character budget, a long e-mail body
 * framed by resource strings, and a vCard 3.0 text. Phone lines in the first two go through
 * getFormatPhoneNumber, and slashes in names, categories and addresses become hyphens.
 */
package com.veltenia.ed.verticals.util;

import android.content.Context;
import android.database.Cursor;

import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.CommunicationTable;
import com.veltenia.ed.verticals.database.ResultDetails;

import java.util.List;

public class MessageUtil {

    public static final String FACEBOOK = "facebook";

    private MessageUtil() {
    }

    public static String getShortMessage(VerticalApplication application,
                                          Context context,
                                          ResultDetails result,
                                          String label) {
        // size tallies pieces in the order URL, name, phone, address; each is kept only while the
        // running total stays under 140, and they are prepended so the text reads name, phone,
        // address, URL. Example: URL 50, name 21, phone 15 gives 86; a 60-character address makes
        // 146, so it is left out.
        int maxCharacters=140;
        int size = 0;
        String messageBody = "";
        // The detail URL is only included when the query is the empty string; otherwise the body
        // starts empty.
        if("".equals(result.getQuery())){
            String detailUrl = result.getDetailUrl();
            messageBody = detailUrl != null ? detailUrl : "";
            size += messageBody.length();
        }

        // Add compulsory Name of the Listing
        String compulsory = result.getDisplayName().replace('/', '-') + "\n";
        size += compulsory.length();

        // If the name alone brings the total to 140 or more, nothing is prepended and only the URL
        // part, or an empty string, is returned.
        if(size < maxCharacters){
            // Add compulsory Contact Number
            String contactOption = CommunicationTable.getContactOptionValue(application.getDatabase().selectAllCommunications(result.getListingId()), "mainPhone");
            String contactNumber = getFormatPhoneNumber(context, contactOption) + "\n";
            size += contactNumber.length();
            // The phone line is only prepended when it fits; a name plus phone reaching 140 leaves
            // the message without the phone.
            if(size < maxCharacters){
                // Add Address if it fits
                String address = OpCo.getFormattedAddress(result, OpCo.SHORT_ADDRESS_FORMAT).replace('/', '-') + "\n";

                size += address.length();
                if(size < maxCharacters){
                    messageBody = address.concat(messageBody);
                }

                // Add compulsory Contact Number
                messageBody = contactNumber.concat(messageBody);
            }

            // Add compulsory Name
            messageBody = compulsory.concat(messageBody);
        }
        return messageBody;
    }

    /**
     * Returns an empty string for a null or empty number, otherwise the number prefixed with the
     * tel string resource.
     */
    private static String getFormatPhoneNumber(Context context, String tel) {
        String contactNumber = "";
        if (tel != null && tel.length() > 0) {
            contactNumber = ResourceUtil.getString(context,"tel") + tel;
        }
        return contactNumber;
    }

    public static String composeLongMessage(VerticalApplication application,
                                            final Context context,
                                            ResultDetails result) {
        String shareURL = "";
        String durl = result.getDetailUrl();
        if(durl != null && durl.length() != 0){
            shareURL = durl;
        }
        // Layout: emailBody, a blank line, the name, one line per category, the long address, the
        // phone, the detail URL when present, each of the last three followed by a blank line,
        // then emailSignature.
        StringBuffer message = new StringBuffer(ResourceUtil.getString(context, "emailBody"));
        message.append('\n');
        message.append('\n');
        message.append(result.getDisplayName().toString().replace('/', '-'));
        message.append('\n');
        // Categories come from the Value column; empty values are skipped and the cursor is closed
        // once read, while a null cursor adds nothing.
        Cursor cursor = application.getDatabase().selectCategories(result.getListingId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int textIndex = cursor.getColumnIndex("Value");
                do {
                    final String text = cursor.getString(textIndex);
                    if (text != null && text.length() > 0) {
                        message.append(text.replace('/', '-'));
                        message.append('\n');
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        message.append(OpCo.getFormattedAddress(result, OpCo.LONG_ADDRESS_FORMAT).replace('/', '-'));
        message.append('\n');
        message.append('\n');
        String mainPhoneValue = CommunicationTable.getContactOptionValue(application.getDatabase().selectAllCommunications(result.getListingId()), "mainPhone");
        message.append(getFormatPhoneNumber(context, mainPhoneValue));
        message.append('\n');
        message.append('\n');

        if(shareURL != null && shareURL.length() !=0){
            message.append(shareURL);
            message.append('\n');
            message.append('\n');
        }
        message.append(ResourceUtil.getString(context, "emailSignature"));
        message.append('\n');
        return message.toString();
    }

    public static String composeVCard(final VerticalApplication application,
                                      final Context context,
                                      ResultDetails result){

        // Only name, short address and external URL come from the listing; communication options
        // add one line each for mainPhone, mobilePhone, email, url and fax, matched
        // case-insensitively, and other types are dropped, so a listing can yield several TEL or
        // URL lines.
        StringBuilder builder = new StringBuilder();
        builder.append("BEGIN:VCARD\n");
        builder.append("VERSION:3.0\n");
        builder.append("N:").append(result.getDisplayName()).append("\n");
        String address = result.getShortAddress();
        if(address != null && address.length() > 0) {
            builder.append("ADR:").append(address).append("\n");
        }
        String url = result.getExternalUrl();
        if(url != null && url.length() > 0) {
            builder.append("URL:").append(url).append("\n");
        }
        List<CommunicationOption> list = application.getDatabase().selectAllCommunications(result.getListingId());
        if(list != null){
            for( CommunicationOption option : list ) {
                String type = option.getType();
                if( "mainPhone".equalsIgnoreCase(type)) {
                    builder.append("TEL").append(":").append(option.getUseValue()).append("\n");
                }
                else if("mobilePhone".equalsIgnoreCase(type)) {
                    builder.append("TEL;type=mobile:").append(option.getUseValue()).append("\n");
                }
                else if("email".equalsIgnoreCase(type)) {
                    builder.append("EMAIL:").append(option.getUseValue()).append("\n");
                }
                else if("url".equalsIgnoreCase(type)) {
                    builder.append("URL:").append(option.getUseValue()).append("\n");
                }
                else if("fax".equalsIgnoreCase(type)) {
                    builder.append("TEL;type=fax:").append(option.getUseValue()).append("\n");
                }
            }
        }
        builder.append("END:VCARD\n");
        return builder.toString();
    }
}
