/*
 * Supplies the views that the RouteAdapter base class asks for when it draws a route: plain
 * inflated views for the start, end, via and instruction markers, and a details view that shows
 * the text of a via point or instruction together with search and remove buttons. Layouts, colours
 * and sizes are looked up by name through ResourceUtil, so each named resource has to exist in the
 * app. Clicks in the details view go to the RouteMilestoneListener passed to the constructor.
 * getDetailsView calls that listener directly, so it must not be null. The base class decides
 * which rows and positions exist, working from the route handed to super.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.veltenia.android.maps.adapters.RouteAdapter;
import com.veltenia.android.maps.route.Instruction;
import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * An implementation of RouteAdapter that inflates the start, end, via, instruction and details
 * views of a route and reports clicks on them to a {@link RouteMilestoneListener}.
 */
public class RouteMapAdapter extends RouteAdapter {

    /**
     * Kept for the adapter's lifetime because every name-based resource lookup below needs it.
     */
    private Context context;
    private LayoutInflater layoutInflater;
    private RouteMilestoneListener milestoneListener;

    /**
     * Receives the details view's events, each raised from the click listeners or bind code in
     * getDetailsView.
     */
    public interface RouteMilestoneListener {

        /**
         * Called at the end of every getDetailsView call, that is each time a details view is
         * bound, and not from a click handler.
         */
        public void onMilestoneClicked();

        /**
         * Receives the route as read at bind time and the via point shown in that row.
         */
        public void onRemoveFromRouteClicked(Route route, ViaPoint point);

        /**
         * Called from either search button with the item at the row's position when clicked and
         * the name shown when the row was bound.
         */
        public void onUpdateSearchClicked(Location location, String text);

        /**
         * Receives the adapter position that was bound to the details text view.
         */
        void onInstructionClicked(int instruction_index);

    }

    /**
     * The inflater is derived from the context once here and reused for every row.
     */
    public RouteMapAdapter(Context context, Route route, RouteMilestoneListener pointListener) {
        super(route);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        milestoneListener = pointListener;
    }

    /**
     * The start layout holds no per-row data, so a recycled convertView is returned unchanged and
     * inflation happens only for a new view. WRAP_CONTENT params are a fallback, used only when
     * inflation left the params null.
     */
    @Override
    public View getStartView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "route_start"), parent, false);
            if (convertView.getLayoutParams() == null) {
                convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }

        }

        return convertView;
    }

    /**
     * Same inflate-once pattern as getStartView, using the route_end layout.
     */
    @Override
    public View getEndView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "route_end"), parent, false);
            if (convertView.getLayoutParams() == null) {
                convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
        }
        return convertView;
    }

    /**
     * Same inflate-once pattern, using the route_via layout.
     */
    @Override
    public View getViaView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "route_via"), parent, false);
            if (convertView.getLayoutParams() == null) {
                convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
        }

        return convertView;
    }

    /**
     * Same inflate-once pattern, using the route_instruction layout.
     */
    @Override
    public View getInstructionView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "route_instruction"), parent, false);
            if (convertView.getLayoutParams() == null) {
                convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }
        }

        return convertView;
    }

    /**
     * Return details about how the data in a View is anchored.
     */
    @Override
    public int getViewAnchor(int position) {
        // View types 0, 1 and 2 all map to one anchor value and any other type falls through to
        // the second value. Both are passed to the base class unchanged.
        switch (getItemViewType(position)) {
            case 0:
                return 131106;
            case 1:
                return 131106;
            case 2:
                return 131106;
        }
        return 131120;
    }

    /**
     * Holds the text view of a details row.
     */
    private static class DetailsViewHolder {
        /**
         * Only the text view is cached; the buttons and divider are looked up again on each bind.
         */
        TextView text;
    }

    /**
     * The details view displays the via point name or instruction text together with the
     * search and remove actions.
     */
    @Override
    public View getDetailsView(final int position, View convertView, ViewGroup parent) {

        // The item must be a ViaPoint or an Instruction, otherwise binding throws further down.
        final Location location = getItem(position);
        final DetailsViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "route_details"), parent, false);
            if (convertView.getLayoutParams() == null) {
                convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
            }

            // The holder is attached only to freshly inflated views, so a convertView passed in
            // here must have been created by this method for the cast below to hold.
            holder = new DetailsViewHolder();

            holder.text = (TextView) convertView.findViewById(ResourceUtil.getViewResourceId(context, "text"));
            convertView.setTag(holder);
        } else {
            holder = (DetailsViewHolder) convertView.getTag();
        }
        // Set on every call, so a recycled view reports the position it now shows.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                milestoneListener.onInstructionClicked(position);
            }
        });

        // Kept so the search listeners can report the text shown at bind time.
        String name;
        if (location instanceof ViaPoint) {
            name = ((ViaPoint) location).getName();
            holder.text.setText(((ViaPoint) location).getName());
        } else if (location instanceof Instruction) {
            name = ((Instruction) location).getText();
            holder.text.setText(((Instruction) location).getText());
        } else {
            // Any other Location subtype aborts binding of the row.
            throw new RuntimeException("shouldn't be anything else");
        }

        final View removeFromRoute = convertView.findViewById(ResourceUtil.getViewResourceId(context, "removeFromRoute"));
        final View searchNearByInner = convertView.findViewById(ResourceUtil.getViewResourceId(context, "searchNearByInner"));
        View searchNearBy = convertView.findViewById(ResourceUtil.getViewResourceId(context, "searchNearBy"));
        View divider = convertView.findViewById(ResourceUtil.getViewResourceId(context, "divider"));
        // Captured at bind time; the remove listener reports this route object.
        final Route route = getRoute();

        // A via point the route actually goes through gets the inner search, remove and divider;
        // everything else gets only the outer search button. For example, an Instruction always
        // takes the else branch because it is not a ViaPoint.
        if (location instanceof ViaPoint && route.goesVia(location)) {
            final String updateText = name;
            final ViaPoint viaPoint = (ViaPoint) location;
            searchNearByInner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItem(position) is read again at click time, so it reports whatever item
                    // sits at that position then, while updateText stays the bind-time name.
                    milestoneListener.onUpdateSearchClicked(getItem(position), updateText);
                }
            });
            removeFromRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    milestoneListener.onRemoveFromRouteClicked(route, viaPoint);
                }
            });

            // Both branches set all four visibilities because a recycled view may come from a row
            // of the other kind.
            removeFromRoute.setVisibility(View.VISIBLE);
            searchNearByInner.setVisibility(View.VISIBLE);
            searchNearBy.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        } else {
            final String updateText = name;
            // Listeners set on the inner search and remove buttons by an earlier bind stay
            // attached, but those views are GONE in this branch.
            searchNearBy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    milestoneListener.onUpdateSearchClicked(getItem(position), updateText);
                }
            });

            removeFromRoute.setVisibility(View.GONE);
            searchNearByInner.setVisibility(View.GONE);
            searchNearBy.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        }
        milestoneListener.onMilestoneClicked();
        return convertView;
    }

    /**
     * Return details about how the data in a View is anchored.
     */
    @Override
    public int getDetailsViewAnchor(int position) {
        // The same anchor is used for every position.
        return 139554;
    }

    @Override
    public int getStrokeColor() {
        // Colour and stroke width are looked up by resource name on each call, not cached.
        return ResourceUtil.getColor(context, "routeStroke");
    }

    @Override
    public int getStrokeWidth() {
        return ResourceUtil.getDimensionInPixel(context, "routeStrokeWidth");
    }
}
