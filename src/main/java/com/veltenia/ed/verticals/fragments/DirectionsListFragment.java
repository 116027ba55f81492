/*
 * Shows a route as a list of instructions inside a fragment. The host fills it by calling one of
 * the two setRoute methods. The id-based setRoute loads a Route from the application database and
 * passes it to the Route-based one. That method writes the first and last via point names, the
 * total distance and time, and binds the instruction list. The view must already exist when either
 * setRoute is called, since both reach widgets through getView. Tapping an instruction, or the map
 * menu item, starts a ViewRouteIntent in "map" mode carrying the search batch, vertical header and
 * search type from the host activity's intent.
 */
package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.ed.verticals.adapter.RouteListAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.intents.ViewRouteIntent;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;

import java.util.List;

public class DirectionsListFragment extends Fragment implements DirectionsList {

    /**
     * Set in onCreateView and read by onOptionsItemSelected for logging, so the menu path depends
     * on the view having been created first.
     */
    private VerticalApplication application;
    /**
     * Assigned only by showLoadingDialog; onResume dismisses it if it is still on screen.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the map item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // The null check covers the case where no dialog was ever created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = getActivity();
        Activity activity = getActivity();
        application = (VerticalApplication) activity.getApplicationContext();

        // The layout id is looked up by name through ResourceUtil. attachToRoot is false because
        // the fragment framework adds the returned view to the container itself.
        View view = inflater.inflate(ResourceUtil.getLayoutResourceId(context, "directionslistfragment"),
                container,
                false);
        return view;
    }

    @Override
    public void setRoute(long routeId, final int currentPosition) {
        VerticalApplication application = (VerticalApplication) getActivity().getApplicationContext();
        Database db = application.getDatabase();

        setRoute(db.selectRouteForList(routeId), currentPosition);
    }

    @Override
    public void setRoute(final Route route, final int currentPosition) {
        Context context = getActivity();
        View view = getView();

        List<Location> waypoints = route.getWaypoints();
        ViaPoint from = null;
        ViaPoint to = null;
        // Only ViaPoint waypoints count. from keeps the first one met, while to is overwritten
        // each time and so ends as the last. Example: waypoints [plain, A, plain, B, C] with A, B
        // and C as ViaPoints give from A and to C. With a single ViaPoint both labels show the
        // same name; with none, both labels are left untouched.
        for (Location location : waypoints) {
            if (location instanceof ViaPoint) {
                ViaPoint viaPoint = (ViaPoint) location;
                if (from == null) {
                    from = viaPoint;
                }
                to = viaPoint;
            }
        }

        if (from != null) {
            ((TextView) view.findViewById(ResourceUtil.getViewResourceId(context,
                    "fromtext"))).setText(from.getName());
        }
        if (to != null) {
            ((TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "totext")))
                    .setText(to.getName());
        }

        TextView total = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "total"));
        // The "totals" string resource is formatted with the distance text and the duration text
        // as its two arguments.
        total.setText(ResourceUtil.getString(context, "totals",
                StringUtil.getDistanceString(route.getDistance()),
                StringUtil.formatTime(route.getDuration())));

        ListView instructions = (ListView) view.findViewById(ResourceUtil.getViewResourceId(context,
                "instructions"));
        instructions.setAdapter(new RouteListAdapter(context, route));
        instructions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long id) {
                Activity activity = DirectionsListFragment.this.getActivity();
                Intent intent = activity.getIntent();
                startActivity(new ViewRouteIntent(activity, ViewRouteIntent.getSearchBatchId(intent),
                        ViewRouteIntent.getVerticalHeaderId(intent), ViewRouteIntent.getSearchType(intent),
                        "map", route.getId(), index));
            }
        });

        // Any negative position leaves the list at its first row.
        if (currentPosition > -1) {
            instructions.setSelection(currentPosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is resolved by name, like the layout.
        inflater.inflate(ResourceUtil.getMenuResourceId(getActivity(), "directionsmenu"), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Activity activity = getActivity();
        // The item id is compared with a resource id looked up by name. Any other item returns
        // false, so it stays unhandled here.
        if (item.getItemId() == ResourceUtil.getViewResourceId(activity, "menumap")) {
            application.getLog().logSwitchRouteFromListToMap();

            Intent intent = activity.getIntent();
            // Unlike the instruction click, the route id here comes from the activity's intent,
            // and no instruction index is passed.
            startActivity(new ViewRouteIntent(activity, ViewRouteIntent.getSearchBatchId(intent),
                    ViewRouteIntent.getVerticalHeaderId(intent), ViewRouteIntent.getSearchType(intent),
                    "map", ViewRouteIntent.getRouteId(intent)));
            return true;
        }

        return false;
    }

    private void showLoadingDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(ResourceUtil.getString(getActivity(), "routing"));
        // Because the dialog is not cancelable, it stays up until dismissed in code, for example
        // in onResume.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
