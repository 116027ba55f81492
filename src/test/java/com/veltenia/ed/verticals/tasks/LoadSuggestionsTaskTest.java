package com.veltenia.ed.verticals.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.veltenia.ed.verticals.application.VerticalApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadSuggestionsTaskTest {

    @Test
    public void seedsWhereListsFromRaw() throws Exception {
        VerticalApplication application = (VerticalApplication) RuntimeEnvironment.getApplication();
        LoadSuggestionsTask task = new LoadSuggestionsTask(application, true) {
            @Override
            public void onSuccess(Void t) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        };
        task.execute();
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        Cursor cursor = application.getDatabase().selectSuggetions("where", "nl_nl", -1);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }
}
