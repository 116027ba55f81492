/*
 * Opens the system contact-insert screen through the ContactsContract API, prefilled with the
 * listing's display name, main phone, e-mail and long address; the IContactManager Factory chooses
 * it on SDK level 5 and up.
 */
package com.veltenia.ed.verticals.util;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.CommunicationTable;
import com.veltenia.ed.verticals.database.ResultDetails;

import java.util.List;

public class NewVersionContactManager implements IContactManager {

    @Override
    public void saveContact(VerticalApplication application, Context context, ResultDetails result) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, result.getDisplayName());
        List<CommunicationOption> commOptions = application.getDatabase().selectAllCommunications(result.getListingId());
        // Phone and e-mail are taken from the stored communication options by type, as returned by
        // getContactOptionValue.
        String phone = CommunicationTable.getContactOptionValue(commOptions, "mainPhone");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, CommunicationTable.getContactOptionValue(commOptions, "email"));

        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, result.getLongAddress());
        // The new-task flag lets startActivity work from a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
