/*
 * Builds the home-screen widget's views and turns taps on them into app actions. onUpdate attaches
 * a broadcast PendingIntent to the home button, the edit box and up to nine vertical buttons, each
 * carrying a data URI made by getUri or getVerticalUri. When a tap comes back, onReceive reads
 * that URI's scheme and query parameters and checks that the package parameter names this app. It
 * then either starts an activity or hands a vertical search to the application's search
 * dispatcher. The URI format is the contract between the two halves, so getUri and the parsing in
 * onReceive must change together.
 */
package com.veltenia.ed.verticals.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.veltenia.ed.verticals.HomeActivity;
import com.veltenia.ed.verticals.R;
import com.veltenia.ed.verticals.WidgetSearchActivity;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * Provides widget layout. Uses intents for protocol between button actions and activities.
 */
public class EDWidgetProvider extends AppWidgetProvider {
    private static final String WIDGET_ACTION = "WIDGET_ACTION";
    private static final String SCHEMA = "vertical";
    private static final String PACKAGE_NAME = "opco";
    private static final String CATEGORY = "category";
    private static final String ACTION = "action";
    /**
     * Action codes sent as the action query parameter and matched by the switch in onReceive.
     */
    private static final int ACTION_HOMESCREEN = 0;
    private static final int ACTION_SHOW_POP_UP = 1;
    private static final int ACTION_VERTICAL_SEARCH = 2;
    /**
     * Caps the widget at nine vertical buttons and is the button number the last vertical entry
     * always takes.
     */
    private static final int BUTTON_RIGHT = 9;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                ResourceUtil.getLayoutResourceId(context, "widget_layout"));
        // One intent object serves every click target; only its data URI changes between them.
        Intent intent = new Intent(WIDGET_ACTION);
        // Register home button.
        setPendingIntent("home", getUri(ACTION_HOMESCREEN, context), context, intent, remoteViews);
        // And edit box
        setPendingIntent("editText", getUri(ACTION_SHOW_POP_UP, context), context, intent, remoteViews);
        // And any buttons required
        addWidgetButtons(context, remoteViews, intent);
        // Push configuration to the widget manager.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without data, or with another scheme, only reach the superclass call at the
        // end.
        if (intent.getData() != null) {
            if (SCHEMA.equals(intent.getData().getScheme())) {

                // Taps are acted on only when the URI names this app's own package.
                String packageName = intent.getData().getQueryParameter(PACKAGE_NAME);
                // Package name identifies opco.
                if (packageName != null && packageName.equals(context.getPackageName())) {

                    String action = intent.getData().getQueryParameter(ACTION);
                    // OnReceive should always be relatively quick so start an activity
                    // and defer to that.
                    if (action != null) {
                        Intent newIntent = null;
                        // parseInt throws NumberFormatException when the value is not a number; a
                        // number with no matching case launches nothing.
                        switch (Integer.parseInt(action)) {
                            case ACTION_HOMESCREEN:
                                // If the main app is running, this will simply bring it to the foreground,
                                // otherwise it will launch it.
                                newIntent = new Intent(context, HomeActivity.class);
                                break;

                            case ACTION_SHOW_POP_UP:
                                newIntent = new Intent(context, WidgetSearchActivity.class);
                                // Clear any activities above an existing search activity
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                break;
                            case ACTION_VERTICAL_SEARCH:
                                VerticalApplication application = (VerticalApplication) context.getApplicationContext();
                                // The category parameter must be present and numeric, as written
                                // by getVerticalUri; a missing value makes parseInt throw.
                                int verticalId = Integer.parseInt(intent.getData().getQueryParameter(CATEGORY));
                                String verticalSearchText = getVerticalText(context, verticalId);

                                // This case sets no intent, so nothing is started below; the
                                // dispatcher gets the first enabled header id, the whole id array,
                                // the header text and the current-location label.
                                application.getSearchDispatcher().dispatchSearch(context,"widgetVerticalButton",
                                        "list", "yp",
                                        application.getEnabledVerticalHeaderIds()[0],
                                        application.getEnabledVerticalHeaderIds(),
                                        verticalSearchText,
                                        context.getString(R.string.currentLocationText),
                                        true
                                );
                                break;
                        }
                        if (newIntent != null) {
                            // Launch activity in a new task because we're obviously not running in one.
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(newIntent);
                        }
                    }
                }
            }
        }
        // Runs for every broadcast so that AppWidgetProvider still routes the standard widget
        // broadcasts, such as updates, to their callbacks.
        super.onReceive(context, intent);
    }

    /**
     * Example: with three ids the buttons used are widgetbutton1, widgetbutton2 and widgetbutton9,
     * showing heading1_off, heading2_off and heading3_off. With twelve ids the loop stops after
     * nine, so they fill widgetbutton1 to widgetbutton9 in order.
     */
    private void addWidgetButtons(Context context, RemoteViews remoteViews, Intent intent) {
        int[] ids = ResourceUtil.getIntArray(context, "widgetVerticalHeaderIds");
        for (int i = 0; i < ids.length && i < BUTTON_RIGHT; i++) {
            int viewId = 0;
            if (i == ids.length - 1) {
                // The last entry always uses the right button
                viewId = ResourceUtil.getViewResourceId(context, "widgetbutton" + BUTTON_RIGHT);

            } else {
                viewId = ResourceUtil.getViewResourceId(context, "widgetbutton" + (i + 1));
            }
            remoteViews.setViewVisibility(viewId, View.VISIBLE);
            remoteViews.setImageViewResource(viewId, ResourceUtil.getDrawableResourceId(context, "heading" + (i + 1) + "_off"));
            // The intent object is shared and changed for each button; each PendingIntent gets a
            // copy, which differs from the others by its data URI.
            intent.setData(Uri.parse(getVerticalUri(ids[i], context)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
        }
    }

    /**
     * Sets the shared intent's data and passes a copy to the PendingIntent, because the next
     * target overwrites that data.
     */
    private void setPendingIntent(String viewId, String uri, Context context, Intent intent, RemoteViews remoteViews) {
        intent.setData(Uri.parse(uri));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
        int id = ResourceUtil.getViewResourceId(context, viewId);
        remoteViews.setOnClickPendingIntent(id, pendingIntent);

    }

    /**
     * Returns null for -1; otherwise it looks up a string by name, so category 4 reads
     * "widgetVerticalHeader4".
     */
    private String getVerticalText(Context context, int verticalCategory) {
        String verticalSearchText = null;
        if (verticalCategory != -1) {
            verticalSearchText = ResourceUtil.getString(context, "widgetVerticalHeader" + verticalCategory);
        }
        return verticalSearchText;
    }

    private String getUri(int button, Context context) {
        StringBuffer result = new StringBuffer(SCHEMA);
        result.append("://");
        result.append("?");
        result.append(PACKAGE_NAME);
        result.append("=");
        result.append(context.getPackageName());
        result.append("&");
        result.append(ACTION);
        result.append("=");
        result.append(button);
        return result.toString();
    }

    private String getVerticalUri(int category, Context context) {
        StringBuffer uri = new StringBuffer(getUri(ACTION_VERTICAL_SEARCH, context));
        uri.append("&");
        uri.append(CATEGORY);
        uri.append("=");
        uri.append(category);
        return uri.toString();

    }

}
