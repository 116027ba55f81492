/*
 * Renders search-result rows from a cursor in one of three forms: a category banner whose image
 * loads in the background, a listing with title, address, phone, rating, distance and optional
 * extras, or a disambiguation row that shows only a display text. newView inflates the row and
 * builds a ViewHolder that saves the layout's default text colors. bindView restores those colors,
 * then picks the form from the cursor's columns and the row's Type. Each row's values are read
 * once into a Details object, cached by cursor position behind a SoftReference, and the cache is
 * replaced whenever the cursor or its data changes.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.intents.CallIntent;
import com.veltenia.ed.verticals.tasks.LoadImageTask;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ResultListAdapter extends CursorAdapter {

    private final LayoutInflater layoutInflater;

    private final VerticalApplication application;

    /**
     * Passed with a result id to fetch the full result record that is logged when a phone number
     * is tapped.
     */
    private long searchBatchId;

    /**
     * Keyed by cursor position, not by row id, so the mapping is only valid for the current cursor
     * contents. This is why every cursor or data change replaces the map. Soft references let the
     * collector drop entries under memory pressure, and getDetails then rebuilds them from the
     * cursor.
     */
    private Map<Integer, SoftReference<Details>> detailsCache = new HashMap<>();

    /**
     * White text while the row is selected and black otherwise. It is used when no usable color
     * pair comes with the row.
     */
    private static final ColorStateList DEFAULT_FOREGROUND_COLOR = new ColorStateList(new int[][]
            {
                    new int[]
                            {
                                    android.R.attr.state_selected
                            }
                    ,
                    new int[]
                            {
                                    -android.R.attr.state_selected
                            }
            }, new int[]
    {
            0xffffffff,
            0xff000000
    });

    /**
     * In a state spec, a negated attribute means the state must be absent, so STATE_UNSELECTED
     * matches any row that is not selected.
     */
    private static final int[] STATE_SELECTED = new int[]
            {
                    android.R.attr.state_selected
            };
    private static final int[] STATE_UNSELECTED = new int[]
        {
                -android.R.attr.state_selected
        };

    private static final int[] STATE_FOCUSED = new int[]
            {
                    android.R.attr.state_focused
            };

    private static final int[] STATE_PRESSED = new int[]
            {
                    android.R.attr.state_pressed
            };

    /**
     * Not set by the constructor. bindView assigns it before any helper runs, and the helpers and
     * the phone click listener read it from here.
     */
    private Context context;

    public ResultListAdapter(LayoutInflater layoutInflater, VerticalApplication application, Context context, Cursor searchResults, long searchBatchId) {
        // Passing false turns off the framework's automatic requery; this class refreshes through
        // its own requery(), which also clears the cache.
        super(context, searchResults, false);
        this.layoutInflater = layoutInflater;
        this.application = application;
        this.searchBatchId = searchBatchId;
    }

    /**
     * Counts every cursor row, including banner and disambiguation rows.
     */
    @Override
    public boolean isEmpty() {
        return getCursor().getCount() == 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Must be stored first, because buildListView and the setup helpers resolve resources
        // through this field.
        this.context = context;

        ViewHolder holder = (ViewHolder) view.getTag();

        // A recycled view may still carry the custom colors of an earlier row. Resetting to the
        // saved layout colors first means a field with no color of its own falls back to the
        // defaults.
        holder.restoreDefaultColor();

        // The mode is chosen per cursor, not per row: getColumnIndex returns -1 when the column is
        // absent, so a cursor without DisambiguationType yields only listing or banner rows.
        boolean isDisambiguation = cursor.getColumnIndex("DisambiguationType") != -1;
        if(!isDisambiguation) {
            Details details = getDetails(cursor);
            // type 1 is a category banner row
            if(details.type == 1) {

                buildCategoryView(view, details, cursor);

            } else {

                // Every type other than 1 takes the listing path; type 2 gets its own coloring
                // inside buildListView.
                buildListView(view, details);
            }
        } else {

            buildDisambiguationView(view, cursor);
        }
    }

    /**
     * Shows the banner group with a spinner, then loads the banner image asynchronously and swaps
     * it in only if the view still belongs to this row.
     */
    private void buildCategoryView(View view, final Details details, Cursor cursor) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.bannerGroup.setVisibility(View.VISIBLE);
        holder.listingGroup.setVisibility(View.GONE);

        holder.bannerImage.setVisibility(View.GONE);
        holder.bannerLoading.setVisibility(View.VISIBLE);
        // The tag marks which row owns the view. A later bind for another row replaces or clears
        // it, and the callbacks compare against it by identity.
        holder.bannerImage.setTag(details);


        new LoadImageTask(application, details.bannerImageUrl) {

            @Override
            public void onSuccess(Bitmap result) {
                // The comparison is by reference, so after a cache reset even the same row gets a
                // new Details and a result loaded for the older one is dropped.
                if(holder.bannerImage.getTag() != details) {
                    return;
                }
                // A null bitmap leaves the image hidden while the spinner is still removed, which
                // leaves an empty banner area.
                if(result != null) {
                    holder.bannerImage.setVisibility(View.VISIBLE);
                    holder.bannerImage.setImageBitmap(result);
                }
                holder.bannerLoading.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Exception e) {
                // On failure, the banner rows for this id are deleted from the database and the
                // cursor is requeried, which also clears the cache, so the banner row drops out of
                // the list. The group is hidden only if the view has not been rebound to another
                // row meanwhile.
                ResultListAdapter.this.application.getDatabase().removeCategoryBannerResults(details.id);
                ResultListAdapter.this.requery();
                if(holder.bannerImage.getTag() == details) {
                    holder.bannerGroup.setVisibility(View.GONE);
                }
            }
        }.execute();

        // Banner rows always use the stock list selector background instead of the server colors.
        view.setBackgroundDrawable(ResourceUtil.getDrawable(context, "listselector"));

    }

    /**
     * Fills the listing part of the row. Every optional view is null-checked because the layout
     * may lack it, and every field with no value is set to GONE so a recycled view shows nothing
     * left over from an earlier row.
     */
    private void buildListView(View view, final Details details) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.bannerGroup.setVisibility(View.GONE);
        holder.listingGroup.setVisibility(View.VISIBLE);

        if (holder.title != null) {
            if (details.title != null && details.title.length() > 0) {

                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(StringUtil.toHtml(details.title, details.titleTypeFace));
            } else {

                holder.title.setVisibility(View.GONE);
            }
        }
        if (holder.address != null) {
            // The hideAddresses boolean resource is read on each bind and hides the address even
            // when the row has one.
            boolean hideAddresses = view.getResources().getBoolean(ResourceUtil.getBooleanResourceId(context, "hideAddresses"));
            if(!hideAddresses && details.address != null && details.address.length() > 0) {

                holder.address.setVisibility(View.VISIBLE);
                holder.address.setText(StringUtil.toHtml(details.address, details.addressTypeFace));
            } else {

                holder.address.setVisibility(View.GONE);
            }
        }
        if (holder.phone != null) {
            if (details.phoneDisplayNumber != null && details.phoneDisplayNumber.length() > 0) {

                holder.phone.setVisibility(View.VISIBLE);
                holder.phone.setText(details.phoneDisplayNumber);
                // The listener reads the row from this tag rather than from a captured variable,
                // so it always acts on the row the view currently shows.
                holder.phone.setTag(details);
                if(application.isSupportPhoneCall()) {
                    holder.phone.setClickable(true);
                    holder.phone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                Details details = (Details) v.getTag();
                                // The full result is fetched by batch id and row id and logged as
                                // a call from "result". The dial intent then uses phoneUseNumber,
                                // the value to dial, rather than the displayed text. Any exception
                                // on the way is only logged.
                                ResultDetails resultDetails = application.getDatabase().selectSearchResult(searchBatchId, details.id);
                                application.getLog().call(resultDetails, "result");
                                context.startActivity(new CallIntent(details.phoneUseNumber));
                            } catch (Exception e) {
                                Log.e(getClass().getSimpleName(), "", e);
                            }
                        }
                    });
                } else {
                    holder.phone.setClickable(false);
                    // When calls are not supported the number is shown as plain text, prefixed by
                    // the string resource named tel and a space.
                    holder.phone.setText(ResourceUtil.getString(context, "tel") + " " + details.phoneDisplayNumber);
                }
            } else {

                holder.phone.setVisibility(View.GONE);
            }
        }
        if (holder.stars != null) {
            if(details.hasRating) {

                holder.stars.setVisibility(View.VISIBLE);
                holder.stars.setRating(details.rating);
            } else {

                holder.stars.setVisibility(View.GONE);
            }
        }
        if(holder.extratext != null) {
            if(details.extratext != null && details.extratext.length() > 0) {

                holder.extratext.setVisibility(View.VISIBLE);
                holder.extratext.setText(StringUtil.toHtml(details.extratext, details.extraTextTypeFace));
            } else {

                holder.extratext.setVisibility(View.GONE);
            }
        }
        if (holder.distance != null) {
            // Only a positive distance is shown, and the text shown is the preformatted
            // displayDistance, not the float. A distance of 0 hides the view.
            if (details.distance > 0) {

                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(
                        StringUtil.toHtml(
                                String.format("%s", details.displayDistance), details.distanceTypeFace
                        )
                );
            } else {

                holder.distance.setVisibility(View.GONE);
            }
        }

        // Type 2 always gets the custom state-list background, even when its colors are 0. Every
        // other listing type uses setupNormalView.
        if(details.type == 2) {

            setupGoldenView(view, holder, details);

        } else {

            setupNormalView(view, holder, details);
        }

        // recycled views may still show banner parts
        holder.bannerGroup.setVisibility(View.GONE);
        holder.bannerImage.setVisibility(View.GONE);
        holder.bannerLoading.setVisibility(View.GONE);
        // Clearing the tag makes any banner load still pending for an earlier row fail the
        // ownership check and discard its result.
        holder.bannerImage.setTag(null);


        // The item group and data source fields are filled only in the classic vertical; otherwise
        // they keep whatever visibility the layout or an earlier bind left.
        if(application.isVerticalClassic()) {
            // This is only used for classic
            if(holder.itemgroup != null && StringUtil.isNotEmptyString(details.itemGroup) ) {
                holder.itemgroup.setVisibility(View.VISIBLE);
                holder.itemgroup.setText(details.itemGroup);
            } else if(holder.itemgroup != null) {
                holder.itemgroup.setVisibility(View.GONE);
            }
            if(holder.datasource != null && StringUtil.isNotEmptyString(details.dataSource)) {
                holder.datasource.setVisibility(View.VISIBLE);
                holder.datasource.setText(details.dataSource);
            } else if(holder.datasource != null) {
                holder.datasource.setVisibility(View.GONE);
            }
        }

        // The coupon image is only a marker of a non-empty coupon URL; no click handling is
        // attached here.
        if(holder.couponimage != null && StringUtil.isNotEmptyString(details.couponUrl)) {
            holder.couponimage.setVisibility(View.VISIBLE);
        } else if(holder.couponimage != null) {
            holder.couponimage.setVisibility(View.GONE);
        }

    }

    /**
     * The custom background is used only when both background colors are nonzero; otherwise the
     * stock list selector is set. A text color pair is applied whenever its selected color is
     * nonzero, so a selected 0xff336699 with an unselected 0 falls through buildColorStateList to
     * white/black. Fields that are skipped keep the layout colors restored at the start of
     * bindView.
     */
    private void setupNormalView(View view, ViewHolder holder, Details details) {
        if(details.backgroundSelectedColor != 0 && details.backgroundUnselectedColor != 0) {

            setBackgroundColor(view, details.backgroundSelectedColor, details.backgroundUnselectedColor);

        } else {

            view.setBackgroundDrawable(ResourceUtil.getDrawable(context, "listselector"));
        }

        if(details.fgSelectedDisplayNameColor != 0) {
            ColorStateList foregroundColors = buildColorStateList(
                    details.fgSelectedDisplayNameColor,
                    details.fgUnselectedDisplayNameColor
            );
            holder.title.setTextColor(foregroundColors);
        }
        if(details.fgSelectedShortAddressColor != 0) {
            ColorStateList foregroundColors = buildColorStateList(
                    details.fgSelectedShortAddressColor,
                    details.fgUnselectedShortAddressColor
            );
            holder.address.setTextColor(foregroundColors);
        }
        if(details.fgSelectedDistanceColor != 0) {
            ColorStateList foregroundColors = buildColorStateList(
                    details.fgSelectedDistanceColor,
                    details.fgUnselectedDistanceColor
            );
            holder.distance.setTextColor(foregroundColors);
        }
        if(details.fgSelectedExtraTextColor != 0) {
            ColorStateList foregroundColors = buildColorStateList(
                    details.fgSelectedExtraTextColor,
                    details.fgUnselectedExtraTextColor
            );
            holder.extratext.setTextColor(foregroundColors);

        }
    }

    /**
     * Zero means no color was given, so a pair is used only when both values are nonzero. For
     * example, (0xffff0000, 0xff0000ff) gives red while selected and blue otherwise, while
     * (0xffff0000, 0) returns the shared white/black default.
     */
    ColorStateList buildColorStateList(int selectedColor, int unSelectedColor) {
        if(selectedColor != 0 && unSelectedColor != 0) {
            return new ColorStateList(new int[][]
                    {
                            new int[]
                                    {
                                            android.R.attr.state_selected
                                    }
                            ,
                            new int[]
                                    {
                                            -android.R.attr.state_selected
                                    }
                    }, new int[]
            {
                    selectedColor,
                    unSelectedColor
            });
        }
        return DEFAULT_FOREGROUND_COLOR;
    }

    /**
     * The display-name color pair is applied to both the title and the address. Distance and extra
     * text keep their layout colors.
     */
    private void setupGoldenView(View view, ViewHolder holder, Details details) {
        setBackgroundColor(view, details.backgroundSelectedColor, details.backgroundUnselectedColor);

        if(details.fgSelectedDisplayNameColor != 0 && details.fgUnselectedDisplayNameColor != 0) {

            ColorStateList customForegroundColor = buildColorStateList(
                    details.fgSelectedDisplayNameColor,
                    details.fgUnselectedDisplayNameColor
            );
            setForegroundColor(view, holder, customForegroundColor);

        } else {

            setForegroundColor(view, holder, DEFAULT_FOREGROUND_COLOR);
        }
    }

    /**
     * The view parameter is not read here; only the title and address colors change.
     */
    private void setForegroundColor(View view, ViewHolder holder, ColorStateList customColor) {
        holder.title.setTextColor(customColor);
        holder.address.setTextColor(customColor);
    }

    /**
     * Builds a StateListDrawable from two flat colors. The current background's padding is copied
     * onto both paints so swapping the drawable does not shift the row's content. A state list
     * uses the first entry that matches, so selected, focused and pressed all resolve to the
     * selected color before the unselected fallback. For example, a row that is pressed but not
     * selected fails the first two specs, matches STATE_PRESSED and paints the selected color.
     */
    private void setBackgroundColor(View view, int selectedColor, int unSelectedColor) {
        PaintDrawable selectedPaint = new PaintDrawable(selectedColor);
        PaintDrawable unselectedPaint = new PaintDrawable(unSelectedColor);
        Drawable bg = (Drawable)view.getBackground();
        StateListDrawable slbg = new StateListDrawable();
        Rect p = new Rect();
        if(bg != null && bg.getPadding(p)) {
            selectedPaint.setPadding(p);
        }
        slbg.addState(STATE_SELECTED, selectedPaint);
        slbg.addState(STATE_FOCUSED, selectedPaint);
        slbg.addState(STATE_PRESSED, selectedPaint);
        if(bg != null && bg.getPadding(p)) {
            unselectedPaint.setPadding(p);
        }
        slbg.addState(STATE_UNSELECTED, unselectedPaint);
        view.setBackgroundDrawable(slbg);
    }

    /**
     * Hides every listing extra and the banner parts, then shows only the title filled from the
     * DisplayText column.
     */
    private void buildDisambiguationView(View view, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();

        holder.address.setVisibility(View.GONE);
        holder.phone.setVisibility(View.GONE);
        holder.extratext.setVisibility(View.GONE);
        holder.stars.setVisibility(View.GONE);
        holder.distance.setVisibility(View.GONE);
        if(holder.itemgroup != null) {
            holder.itemgroup.setVisibility(View.GONE);
        }
        if(holder.datasource != null) {
            holder.datasource.setVisibility(View.GONE);
        }
        if(holder.couponimage != null) {
            holder.couponimage.setVisibility(View.GONE);
        }

        holder.bannerGroup.setVisibility(View.GONE);
        holder.bannerImage.setVisibility(View.GONE);
        holder.bannerLoading.setVisibility(View.GONE);
        holder.bannerImage.setTag(null);

        holder.listingGroup.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(cursor.getString(cursor.getColumnIndex("DisplayText")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row layout and each child id are looked up by name through ResourceUtil.
        View view = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "result"), parent, false);

        ViewHolder holder = new ViewHolder();
        holder.bannerGroup = view.findViewById(ResourceUtil.getViewResourceId(context, "banner"));
        holder.listingGroup = view.findViewById(ResourceUtil.getViewResourceId(context, "listingcontainer"));
        holder.title = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "resulttitle"));
        holder.address = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "resultaddress"));
        holder.phone = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "resultphone"));
        holder.extratext = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "extratext"));
        holder.stars = (RatingBar) view.findViewById(ResourceUtil.getViewResourceId(context, "resultstars"));
        holder.distance = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "distance"));
        holder.bannerImage = (ImageView) view.findViewById(ResourceUtil.getViewResourceId(context, "bannerImage"));
        holder.bannerLoading = (ProgressBar) view.findViewById(ResourceUtil.getViewResourceId(context, "bannerLoading"));

        // Data source and item group are looked up only in the classic vertical. If a lookup
        // throws, the field stays null and the null checks in buildListView skip it.
        if(application.isVerticalClassic()) {
            // Needed for Vertical Classic
            try {
                holder.datasource = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "datasource"));
            } catch(Exception e) {
                // just ignore is not available
            }
            try {
                holder.itemgroup = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "itemgroup"));
            } catch(Exception e) {
                // just ignore is not available
            }
        }

        try {
            holder.couponimage = (ImageView) view.findViewById(ResourceUtil.getViewResourceId(context, "couponimage"));
        } catch(Exception e) {
            // just ignore is not available
        }

        // Must run on the freshly inflated view, before any custom color is applied, because
        // restoreDefaultColor later reads these tags back as the defaults.
        holder.saveDefaultColor();

        view.setTag(holder);

        return view;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The cache is replaced before calling super, so any rebind that super triggers reads
        // values from the new cursor rather than stale entries at the same positions.
        detailsCache = new HashMap<Integer, SoftReference<Details>>();
        super.changeCursor(cursor);
    }

    @Override
    public void notifyDataSetChanged() {
        detailsCache = new HashMap<Integer, SoftReference<Details>>();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        detailsCache = new HashMap<Integer, SoftReference<Details>>();
        super.notifyDataSetInvalidated();
    }

    /**
     * Clears the cache and then requeries the current cursor, returning the cursor's own success
     * flag.
     */
    public boolean requery() {
        detailsCache = new HashMap<Integer, SoftReference<Details>>();
        return getCursor().requery();
    }

    /**
     * Returns the cached Details for the cursor's current position, or reads the row into a new
     * one and caches it. A cache miss costs two extra database queries, one for the phone and one
     * for reviews.
     */
    private Details getDetails(Cursor cursor) {
        SoftReference<Details> reference = detailsCache.get(cursor.getPosition());
        if(reference != null) {
            Details details = reference.get();
            if(details != null) {
                return details;
            }
        }

        Details details = new Details();
        detailsCache.put(
                cursor.getPosition(),
                new SoftReference<Details>(details)
        );

        StringBuilder sb = new StringBuilder();

        details.id = cursor.getLong(cursor.getColumnIndex("_id"));
        details.type = cursor.getInt(cursor.getColumnIndex("Type"));

        details.distance = cursor.getFloat(cursor.getColumnIndex("Distance"));
        details.displayDistance = cursor.getString(cursor.getColumnIndex("DisplayDistance"));
        details.distanceTypeFace = cursor.getInt(cursor.getColumnIndex("DistanceTypeFace"));
        details.backgroundSelectedColor = cursor.getInt(cursor.getColumnIndex("BackgroundColorSelected"));
        details.backgroundUnselectedColor = cursor.getInt(cursor.getColumnIndex("BackgroundColorUnselected"));
        details.fgSelectedDisplayNameColor = cursor.getInt(cursor.getColumnIndex("DisplayNameColorSelected"));
        details.fgUnselectedDisplayNameColor = cursor.getInt(cursor.getColumnIndex("DisplayNameColorUnselected"));
        details.titleTypeFace = cursor.getInt(cursor.getColumnIndex("DisplayNameTypeFace"));
        details.fgSelectedShortAddressColor = cursor.getInt(cursor.getColumnIndex("ShortAddressColorSelected"));
        details.fgUnselectedShortAddressColor = cursor.getInt(cursor.getColumnIndex("ShortAddressColorUnselected"));
        details.addressTypeFace = cursor.getInt(cursor.getColumnIndex("ShortAddressTypeFace"));
        details.fgSelectedDistanceColor = cursor.getInt(cursor.getColumnIndex("DistanceColorSelected"));
        details.fgUnselectedDistanceColor = cursor.getInt(cursor.getColumnIndex("DistanceColorUnselected"));
        details.distanceTypeFace = cursor.getInt(cursor.getColumnIndex("DistanceTypeFace"));
        details.fgSelectedExtraTextColor = cursor.getInt(cursor.getColumnIndex("ExtraTextColorSelected"));
        details.fgUnselectedExtraTextColor = cursor.getInt(cursor.getColumnIndex("ExtraTextColorUnselected"));
        details.extraTextTypeFace = cursor.getInt(cursor.getColumnIndex("ExtraTextTypeFace"));
        details.bannerImageUrl = cursor.getString(cursor.getColumnIndex("ImageUrl"));

        details.itemGroup = cursor.getString(cursor.getColumnIndex("ItemGroup"));
        details.dataSource = cursor.getString(cursor.getColumnIndex("DataSoruce"));
        details.couponTitle = cursor.getString(cursor.getColumnIndex("CouponTitle"));
        details.couponUrl = cursor.getString(cursor.getColumnIndex("CouponUrl"));


        // type 0 rows get their ranking position as a prefix
        if(details.type == 0) {
            sb.append(cursor.getInt(cursor.getColumnIndex("RankingPosition")));
            sb.append(". ");
        }
        // For example, a type 0 row with RankingPosition 3 and DisplayName Cafe gets the title "3.
        // Cafe", while other types get just "Cafe".
        sb.append(cursor.getString(cursor.getColumnIndex("DisplayName")));
        details.title = sb.toString();
        sb.setLength(0);

        details.address = cursor.getString(cursor.getColumnIndex("ShortAddress"));

        // Looks up a communication option of type mainPhone or mobilePhone for this result. A null
        // result leaves both phone fields null, which hides the phone view.
        CommunicationOption comm = application.getDatabase().selectCommunication(
                cursor.getLong(cursor.getColumnIndex("_id")),
                new String[] { "mainPhone", "mobilePhone" });

        if(comm != null) {
            details.phoneDisplayNumber = comm.getDisplayText();
            details.phoneUseNumber = comm.getUseValue();
        }
        details.extratext = cursor.getString(cursor.getColumnIndex("ExtraText"));

        // hasRating is true when there is at least one review or the average is above 0. For
        // example, 0 reviews with an average of 4.5 still shows stars, and 2 reviews with an
        // average of 0 shows zero stars. With no review row, or a NumberFormatException, there is
        // no rating, and the cursor is closed afterwards.
        Cursor reviewAndRating = application.getDatabase().selectReviewAndRating(details.id);

        try {
            if (reviewAndRating.moveToFirst()) {
                details.rating = reviewAndRating.getFloat(reviewAndRating.getColumnIndex("AverageRating"));
                details.hasRating = reviewAndRating.getInt(reviewAndRating.getColumnIndex("NumberofReview")) > 0 || details.rating > 0;
            } else {
                details.hasRating = false;
            }
        } catch (NumberFormatException e) {
            details.hasRating = false;
        }

        reviewAndRating.close();

        return details;
    }

    /**
     * Several views carry data in their tags. Title, address, extratext and distance hold their
     * layout ColorStateList; phone holds the bound Details; bannerImage holds the Details whose
     * banner is loading, or null.
     */
    private static class ViewHolder {

        View bannerGroup;

        ImageView bannerImage;

        ProgressBar bannerLoading;

        View listingGroup;

        TextView title;

        TextView datasource;

        TextView itemgroup;

        TextView address;

        TextView phone;

        TextView extratext;

        RatingBar stars;

        TextView distance;

        ImageView couponimage;

        void saveDefaultColor() {
            title.setTag(title.getTextColors());
            address.setTag(address.getTextColors());
            extratext.setTag(extratext.getTextColors());
            distance.setTag(distance.getTextColors());
        }

        void restoreDefaultColor() {
            title.setTextColor((ColorStateList) title.getTag());
            address.setTextColor((ColorStateList) address.getTag());
            extratext.setTextColor((ColorStateList) extratext.getTag());
            distance.setTextColor((ColorStateList) distance.getTag());
        }

    }

    /**
     * A snapshot of one cursor row. Type 0 rows are ranked, 1 is a banner and 2 uses
     * setupGoldenView. A color field of 0 means no color was given.
     */
    private static class Details {

        int type;

        long id;

        String title;

        int titleTypeFace;

        String itemGroup;

        String dataSource;

        String address;

        int addressTypeFace;

        String phoneDisplayNumber;

        String phoneUseNumber;

        float distance;

        String displayDistance;

        int distanceTypeFace;

        boolean hasRating;

        float rating;

        String extratext;

        int extraTextTypeFace;

        String bannerImageUrl;

        int backgroundSelectedColor;

        int backgroundUnselectedColor;

        int fgSelectedDisplayNameColor;

        int fgUnselectedDisplayNameColor;

        int fgSelectedShortAddressColor;

        int fgUnselectedShortAddressColor;

        int fgSelectedDistanceColor;

        int fgUnselectedDistanceColor;

        int fgSelectedExtraTextColor;

        int fgUnselectedExtraTextColor;

        String couponTitle;

        String couponUrl;
    }

}
