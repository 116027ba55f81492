/*
 * Drives the details screen end to end. Each test searches through the application's search
 * dispatcher, loads the batch into the database with SearchBatchLoader, picks a listing by display
 * name, and starts DetailsActivity with the ShowDetailsIntent a results list would build. A
 * listing saved by a search has no update time, so opening it makes the app fetch details from
 * DirectoryServer. until waits for such work by idling the main looper and then draining Jobs, and
 * drain runs after every test so no job spills into the next. Two nested application subclasses,
 * chosen with @Config, switch the app into its non-native and classic modes.
 */
package com.veltenia.ed.verticals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.ed.verticals.adapter.ShareOptionAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.fragments.DetailsFragment;
import com.veltenia.ed.verticals.fragments.SingleOptionDialogFragment;
import com.veltenia.ed.verticals.intents.ShowDetailsIntent;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.WebIntent;
import com.veltenia.ed.verticals.loader.SearchBatchLoader;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import stubs.directory.DirectoryServer;

/**
 * Jobs 7, 8, 10 and 13: a listing opened from the results (details, call, share, save to contacts,
 * the photo gallery, the web view of its coupon) against the directory stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Upper bound in milliseconds for until. If a condition is never met, the loop stops after it
     * and the following assertion reports the failure instead of hanging.
     */
    private static final long TIMEOUT = 20000;

    @BeforeClass
    public static void startServer() throws Exception {
        DirectoryServer.start();
    }

    @After
    public void drain() throws Exception {
        Jobs.drain();
    }

    @AfterClass
    public static void stopServer() {
        DirectoryServer.stop();
    }

    private final VerticalApplication application = Jobs.application();

    /**
     * Searches as the search screen dispatches it and loads the results as the list does; returns the
     * intent that the results list builds for the listing of that name.
     */
    private Intent fromResults(String keyword, String location, String name) throws Exception {
        // The arguments are those of the search screen: log context "result", mode "list", type
        // "yp" and header 42. keyword may be null, as several tests pass it, for a search by place
        // only.
        application.getSearchDispatcher().dispatchSearch(application, "result", "list", "yp", 42,
                application.getEnabledVerticalHeaderIds(), null, keyword, location);
        // dispatchSearch starts an activity instead of returning the batch, so the batch id is
        // read from the recorded intent. getNextStartedActivity also takes that intent off
        // Robolectric's queue, so later reads see only newer starts.
        long batchId = ShowSearchIntent.getSearchBatchId(shadowOf(application).getNextStartedActivity());
        // The batch is loaded as the list's loader would load it, so the result rows exist before
        // the query below.
        Jobs.load(new SearchBatchLoader(application, application, batchId), 3);
        Cursor results = application.getDatabase().selectSearchResults("yp", batchId, 42);
        // Stays -1 if no row has the name; the intent then points at no listing, and open waits
        // out the timeout.
        long listingId = -1;
        // Every row is read, so if names repeat the last matching row wins.
        while (results.moveToNext()) {
            if (name.equals(results.getString(results.getColumnIndex("DisplayName")))) {
                listingId = results.getLong(results.getColumnIndex("ResultId"));
            }
        }
        results.close();
        ShowDetailsIntent intent = new ShowDetailsIntent(application, batchId, 42, "yp", "list", listingId);
        intent.setLogContext("result");
        return intent;
    }

    /** Starts the activity that the manifest's intent filters give the intent. */
    private Activity start(Intent intent, Class<? extends Activity> host) {
        // Resolving first checks that the manifest routes the intent to the expected class, not
        // only that the class can be built.
        ResolveInfo resolved = application.getPackageManager().resolveActivity(intent, 0);
        assertEquals(host.getName(), resolved.activityInfo.name);
        return Robolectric.buildActivity(host, intent).setup().get();
    }

    private DetailsFragment open(Intent intent) throws Exception {
        DetailsActivity activity = (DetailsActivity) start(intent, DetailsActivity.class);
        DetailsFragment details = (DetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.detailsfragment);
        // open returns only when the fragment shows the fetched details of this listing.
        await(details, ShowDetailsIntent.getListingId(intent));
        return details;
    }

    /** What a test waits for. */
    private interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition is met, then lets the queued background work end. */
    private static void until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The condition is tested before each round, so a condition already met does no idling.
        // idle() runs all main-looper work that is due.
        while (!condition.met() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs even after a timeout, so background work ends before the caller asserts.
        Jobs.drain();
    }

    /**
     * Waits until the details page shows the listing as the service's details give it: a listing
     * stored by a search has no update time yet, so DetailsLoader fetches its details.
     */
    private static void await(final DetailsFragment details, final long listingId) throws Exception {
        until(new Condition() {
            public boolean met() {
                ResultDetails shown = details.getResultDetails();
                // lastUpdate != 0 means the details fetch has been stored. isFlipping is also
                // checked, so getCurrentView returns the new page and not one still being
                // animated.
                return shown != null && shown.getListingId() == listingId && shown.getLastUpdate() != 0
                        && !details.isFlipping();
            }
        });
    }

    /** The texts of the view's shown text views, one a line. */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        // INVISIBLE and GONE subtrees add nothing. Each visible TextView adds its text plus '\n',
        // so an empty one adds just a newline; any other leaf view adds nothing.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                text.append(((TextView) view).getText()).append('\n');
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(text(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }

    /** The row of the shown page that holds the text. */
    private static View row(DetailsFragment details, String text) {
        // Only the direct children of the container are searched, and the first child whose text
        // contains the string wins. The error message carries the whole page text to show what was
        // there.
        ViewGroup page = (ViewGroup) details.getCurrentView().findViewById(R.id.detailcontainer);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (text(page.getChildAt(i)).contains(text)) {
                return page.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + text(page));
    }

    private static Gallery photoStrip(View view) {
        if (view instanceof Gallery) {
            return (Gallery) view;
        }
        // The instanceof test comes first, so a leaf ends the loop at once. The search is
        // depth-first and returns the first Gallery found, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Gallery gallery = photoStrip(((ViewGroup) view).getChildAt(i));
            if (gallery != null) {
                return gallery;
            }
        }
        return null;
    }

    /** A listing from the results, its contact rows, reviews and photos; the next listing. */
    @Test
    public void showsListingAndNextOne() throws Exception {
        DetailsFragment details = open(fromResults(null, "Amsterdam", "Bakkerij De Gouden Korenaar"));
        View page = details.getCurrentView();
        assertEquals("Bakkerij De Gouden Korenaar", text(page.findViewById(R.id.detailtitle)).trim());
        assertEquals("Kalverstraat 12, 1012 NX Amsterdam", text(page.findViewById(R.id.detailaddress)).trim());
        assertEquals("020 623 1234", text(page.findViewById(R.id.detailphonenumber)).trim());
        String shown = text(page);
        assertTrue(shown, shown.contains("info@korenaar.example\n"));
        assertTrue(shown, shown.contains("Reviews and ratings (2)\n(2)\n"));
        // The review rows only appear after this button is clicked.
        row(details, "Reviews and ratings").findViewById(R.id.detailbutton).performClick();
        // Runs the work the click posted before the page is read again.
        shadowOf(Looper.getMainLooper()).idle();
        shown = text(page);
        assertTrue(shown, shown.contains("Anna - 2013-03-02\nHeerlijk zuurdesembrood.\n"));
        assertEquals(2, photoStrip(page).getAdapter().getCount());

        DetailsActivity activity = (DetailsActivity) details.getActivity();
        // The expected next listing is taken from the database before the menu moves on.
        ResultDetails next = application.getDatabase().selectNextSearchResult(details.getResultDetails());
        Menu menu = new RoboMenu(activity);
        // The test creates and prepares the menu itself on a RoboMenu to read which items are
        // enabled. On this listing, prev is disabled and next is enabled.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menuprev).isEnabled());
        assertTrue(menu.findItem(R.id.menunext).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.menunext);
        await(details, next.getListingId());
        // the category banner opens its web page, so the next listing is the first normal result
        assertEquals("1. Tandartspraktijk Damrak", text(details.getCurrentView().findViewById(R.id.detailtitle)).trim());
        shadowOf(activity).clickMenuItem(R.id.menuprev);
        // Going back must return to the listing of the intent the activity was started with.
        await(details, ShowDetailsIntent.getListingId(activity.getIntent()));
        assertEquals("Bakkerij De Gouden Korenaar", text(details.getCurrentView().findViewById(R.id.detailtitle)).trim());
    }

    /** The app in a language other than the listings' own (isNative false). */
    public static class ForeignApplication extends VerticalApplication {
        @Override
        public boolean isNative() {
            return false;
        }
    }

    /** A listing refreshed from the service offers its languages; the English text is fetched. */
    @Test
    @Config(application = ForeignApplication.class)
    public void translatesText() throws Exception {
        final DetailsFragment details = open(fromResults(null, "Amsterdam", "Bakkerij De Gouden Korenaar"));
        // Before translating, the page shows the listing's text in its own language.
        assertTrue(text(details.getCurrentView()).contains("Ambachtelijke bakker sinds 1921."));
        row(details, "Translate").findViewById(R.id.detailbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SingleOptionDialogFragment dialog = (SingleOptionDialogFragment) details.getActivity()
                .getSupportFragmentManager().findFragmentByTag("translationDialog");
        // The dialog lists the listing's languages, with English at index 1.
        ListView languages = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals("Nederlands\nEnglish\n", text(languages));
        // Clicks the item as a user would, with its view, position and id.
        languages.performItemClick(languages.getChildAt(1), 1, languages.getItemIdAtPosition(1));
        // The translation is fetched in the background, so the test waits until English text
        // appears on the page.
        until(new Condition() {
            public boolean met() {
                return text(details.getCurrentView()).contains("Craft bakery");
            }
        });
        String shown = text(details.getCurrentView());
        assertTrue(shown, shown.contains("Craft bakery since 1921.\n\nOpen Monday to Sunday from 7:00 to 18:00.\n"));
        assertTrue(shown, shown.contains("Translated by the directory stand-in"));
    }

    /** The classic vertical, whose details show the listing's categories. */
    public static class ClassicApplication extends VerticalApplication {
        @Override
        public boolean isVerticalClassic() {
            return true;
        }
    }

    /** Classic: a category of the listing searches that category in the same place. */
    @Test
    @Config(application = ClassicApplication.class)
    public void categorySearchesAgain() throws Exception {
        DetailsFragment details = open(fromResults("brood", "Amsterdam", "Bakkerij De Gouden Korenaar"));
        // In classic mode, the listing's categories are shown as one clickable view each; here
        // there is one.
        ViewGroup categories = (ViewGroup) details.getCurrentView().findViewById(R.id.detailcategories);
        assertEquals("Bakkers\n", text(categories));
        // The click starts a new search instead of changing this page. The batch it stored keeps
        // the category as keyword and the original search's place.
        categories.getChildAt(0).performClick();
        SearchBatch search = application.getDatabase().selectSearchBatch(
                ShowSearchIntent.getSearchBatchId(shadowOf(application).getNextStartedActivity()));
        assertEquals("Bakkers", search.getKeyword());
        assertEquals("Amsterdam", search.getLocationName());
    }

    /** "all branches" searches the listings of the same headquarters. */
    @Test
    public void allBranches() throws Exception {
        // The province in the location picks the single town, so the search returns this listing.
        DetailsFragment details = open(fromResults("fietsenmaker", "Hengelo, Overijssel", "Fietsenmaker Snel Hengelo"));
        row(details, "All branches").findViewById(R.id.detailbutton).performClick();
        long batchId = ShowSearchIntent.getSearchBatchId(shadowOf(application).getNextStartedActivity());
        // load returns the batch states it delivered in order, so the last one shows the final
        // status.
        List<SearchBatch> delivered = Jobs.load(new SearchBatchLoader(application, application, batchId), 3);
        assertEquals(SearchBatch.Status.SUCCESS, delivered.get(delivered.size() - 1).getStatus());
        Cursor branches = application.getDatabase().selectSearchResults("yp", batchId, 42);
        // Both branches of the headquarters are stored under the new batch.
        assertEquals(2, branches.getCount());
        branches.close();
    }

    /** Call, share and save to contacts from the listing. */
    @Test
    public void callShareAndSaveToContacts() throws Exception {
        DetailsFragment details = open(fromResults("bakker", "Amsterdam", "Bakkerij De Gouden Korenaar"));
        DetailsActivity activity = (DetailsActivity) details.getActivity();

        // Tapping the number dials it, in international form, rather than calling it directly.
        details.getCurrentView().findViewById(R.id.detailphonenumber).performClick();
        Intent call = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+31206231234", call.getDataString());

        // one app on the device takes shared text
        ResolveInfo mail = new ResolveInfo();
        // The resolve entry is built with an activity, its application info and a label resource,
        // and is registered for plain-text ACTION_SEND only.
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = application.getPackageName();
        mail.activityInfo.name = "Mail";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = application.getPackageName();
        mail.activityInfo.applicationInfo.labelRes = R.string.appName;
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        shadowOf(activity).clickMenuItem(R.id.menushare);
        shadowOf(Looper.getMainLooper()).idle();
        SingleOptionDialogFragment dialog = (SingleOptionDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("shareDialog");
        // Exactly one share option is shown, the registered entry.
        assertEquals(1, dialog.getAdapter().getCount());
        ((ShareOptionAdapter) dialog.getAdapter()).onClick(dialog.getDialog(), 0);
        Intent share = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("Bakkerij De Gouden Korenaar\n"));
        assertTrue(message, message.contains("Kalverstraat 12"));

        shadowOf(activity).clickMenuItem(R.id.menuaddcontact);
        // Adding a contact opens the contacts insert screen with the listing's fields as extras.
        Intent contact = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contact.getData());
        assertEquals("Bakkerij De Gouden Korenaar", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+31206231234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("info@korenaar.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Kalverstraat 12, 1012 NX Amsterdam", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
    }

    /** A photo of the strip opens the gallery on that photo. */
    @Test
    public void photoOpensGallery() throws Exception {
        DetailsFragment details = open(fromResults("bakker", "Amsterdam", "Bakkerij De Gouden Korenaar"));
        Gallery strip = photoStrip(details.getCurrentView());
        // A null view suffices for the click; position 1 is the second photo.
        strip.performItemClick(null, 1, strip.getItemIdAtPosition(1));
        // The gallery intent is resolved through the manifest and started, as the system would
        // start it.
        Activity gallery = start(shadowOf(application).getNextStartedActivity(), GalleryActivity.class);
        final ImageView photo = (ImageView) gallery.findViewById(R.id.detailimage);
        // The photo loads in the background, so the test waits for a drawable.
        until(new Condition() {
            public boolean met() {
                return photo.getDrawable() != null;
            }
        });
        // until only times out without failing, so the result is asserted here.
        assertNotNull(photo.getDrawable());
        // The gallery opens on the tapped photo's position.
        assertEquals(1, ((Gallery) gallery.findViewById(R.id.detailimages)).getSelectedItemPosition());
    }

    /** The coupon and the website open the web view on their URLs. */
    @Test
    public void couponWebsiteAndBannerOpenWebView() throws Exception {
        DetailsFragment details = open(fromResults("bakker", "Amsterdam", "Bakkerij De Gouden Korenaar"));
        // The coupon row is found by its title text.
        row(details, "Gratis croissant").findViewById(R.id.detailbutton).performClick();
        Activity web = start(shadowOf(application).getNextStartedActivity(), WebViewActivity.class);
        assertEquals("http://127.0.0.1:8781/pages/yp-ams-korenaar/coupon",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        row(details, "Website").findViewById(R.id.detailbutton).performClick();
        web = start(shadowOf(application).getNextStartedActivity(), WebViewActivity.class);
        assertEquals("http://127.0.0.1:8781/pages/yp-ams-korenaar",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // a category banner of the list opens its page, and its details are loaded meanwhile
        Intent banner = fromResults(null, "Amsterdam", "Pizzeria Napoli");
        // The batch and listing ids come from the intent, so they match the stored result row.
        final long batchId = ShowDetailsIntent.getSearchBatchId(banner);
        final long listingId = ShowDetailsIntent.getListingId(banner);
        // Built as the list would build it for a banner tap: it opens the listing's page and
        // carries the ids needed to load its details.
        web = start(new WebIntent(application, batchId, 42, listingId, "yp", "list",
                "http://127.0.0.1:8781/pages/yp-ams-napoli"), WebViewActivity.class);
        assertEquals("http://127.0.0.1:8781/pages/yp-ams-napoli",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // lastUpdate becomes non-zero once the details fetched in the background are stored.
        until(new Condition() {
            public boolean met() {
                return application.getDatabase().selectSearchResult(batchId, 42, listingId).getLastUpdate() != 0;
            }
        });
        // The photos are stored with those details.
        assertEquals(2, application.getDatabase().selectPhotos(listingId).getCount());
    }
}
