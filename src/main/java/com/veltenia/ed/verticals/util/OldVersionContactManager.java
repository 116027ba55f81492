/*
 * Does the same contact prefill as the new manager but through the deprecated Contacts.People API,
 * which the IContactManager Factory selects below SDK level 5 or when the level cannot be parsed.
 */
package com.veltenia.ed.verticals.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Contacts;

import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.CommunicationTable;
import com.veltenia.ed.verticals.database.ResultDetails;

import java.util.List;

public class OldVersionContactManager implements IContactManager {

    @SuppressWarnings("deprecation")
    @Override
    public void saveContact(VerticalApplication application, Context context, ResultDetails result) {
        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
        intent.putExtra (Contacts.Intents.Insert.NAME, result.getDisplayName());
        List<CommunicationOption> commOptions = application.getDatabase().selectAllCommunications(result.getListingId());
        // Name, main phone, e-mail and long address map onto the matching Contacts.Intents.Insert
        // extras.
        String phone = CommunicationTable.getContactOptionValue(commOptions, "mainPhone");
        intent.putExtra (Contacts.Intents.Insert.PHONE, phone);
        intent.putExtra (Contacts.Intents.Insert.EMAIL, CommunicationTable.getContactOptionValue(commOptions, "email"));

        intent.putExtra (Contacts.Intents.Insert.POSTAL, result.getLongAddress());
        // Without the new-task flag, starting an activity from a non-Activity context fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
