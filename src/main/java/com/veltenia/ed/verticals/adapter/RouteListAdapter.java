/*
 * Builds the list rows for a route: start, via point, turn instruction and end rows all come from
 * one shared "instruction" layout. Each get*View method gets its holder from getViewHolder, casts
 * getItem(position) to the type it expects, and fills the text, distance and icon. Only
 * instruction rows show a distance and a heading icon, which comes from getImageId. Resource ids
 * are looked up by name at runtime, and a zero id is treated as no drawable, so the icon is
 * hidden.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.android.maps.adapters.RouteAdapter;
import com.veltenia.android.maps.route.Instruction;
import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;

/**
 * Shows the steps of a route as a list
 */
public class RouteListAdapter extends RouteAdapter
{
    /**
     * Keeps the inflater for row layouts and the context for looking up resources by name.
     */
    private LayoutInflater layoutInflater;
    private Context context;
    
    public RouteListAdapter(Context context, Route route)
    {
        // The route goes to RouteAdapter, which supplies the items that getItem returns below.
        super(route);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getStartView(int position, View convertView, ViewGroup parent)
    {
        // Either reuses the holder stored in a recycled row or inflates a new row.
        ViewHolder vh = getViewHolder(convertView, parent);
        // The cast expects a ViaPoint at this position, so this method must only be used for point
        // rows.
        ViaPoint via = (ViaPoint) getItem(position);
        vh.instruction.setText(via.getName());
        vh.distance.setVisibility(View.GONE);
        vh.icon.setVisibility(View.GONE);
        // A start row shows its flag only when the app defines this drawable.
        int resourceId = ResourceUtil.getDrawableResourceId(context, "start_flag_instruction_list");
        if (resourceId != 0)
        {
            // found a resource so use it
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon.setImageResource(resourceId);
        }
        else
        {
            // no image for start
            vh.icon.setVisibility(View.GONE);
            // The image is cleared because a recycled row may still hold an icon from an earlier
            // row.
            vh.icon.setImageDrawable(null);
        }
        return vh.convertView;
    }

    @Override
    public View getEndView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = getViewHolder(convertView, parent);
        ViaPoint via = (ViaPoint) getItem(position);
        vh.instruction.setText(via.getName());
        vh.distance.setVisibility(View.GONE);
        vh.icon.setVisibility(View.GONE);
        // Same pattern as the start row, using the end flag drawable.
        int resourceId = ResourceUtil.getDrawableResourceId(context, "end_flag_instruction_list");
        if (resourceId != 0)
        {
            // found a resource so use it
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon.setImageResource(resourceId);
        }
        else
        {
            // no image for end
            vh.icon.setVisibility(View.GONE);
            vh.icon.setImageDrawable(null);
        }
        return vh.convertView;
    }

    @Override
    public int getStrokeColor()
    {
        return 0;
    }

    @Override
    public int getStrokeWidth()
    {
        return 0;
    }

    @Override
    public View getViaView(int position, View convertView, ViewGroup parent)
    {
        // Via rows always hide the distance and the icon.
        ViewHolder vh = getViewHolder(convertView, parent);
        ViaPoint via = (ViaPoint) getItem(position);
        vh.instruction.setText(via.getName());
        vh.distance.setVisibility(View.GONE);
        vh.icon.setVisibility(View.GONE);
        // The icon is cleared so a recycled instruction row does not keep its turn arrow.
        vh.icon.setImageDrawable(null);
        return vh.convertView;
    }

    @Override
    public View getInstructionView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = getViewHolder(convertView, parent);
        Instruction instruction = (Instruction) getItem(position);
        vh.instruction.setText(instruction.getText());
        // The distance is scaled by 1000 and cut to an int before formatting, so 1.2345 becomes
        // 1234 and 0.0004 becomes 0.
        int distance = (int)(instruction.getDistance() * 1000);
        vh.distance.setText(StringUtil.getDistanceString(distance));
        vh.distance.setVisibility(View.VISIBLE);
        // A zero id from the heading lookup hides the icon rather than showing an empty image.
        int resourceId = getImageId(instruction.getHeading());
        if (resourceId != 0)
        {
            // got a resourceId so use it
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon.setImageResource(resourceId);
        }
        else
        {
            // didn't get a resourceId so hide
            vh.icon.setVisibility(View.GONE);
            vh.icon.setImageDrawable(null);
        }
        return vh.convertView;
    }

    /**
     * Get the identifier of the resource containing the heading direction icon
     * @param heading of the route
     * @return the image resource id used to indicate the appropriate turn
     */
    private int getImageId(int heading)
    {
        int resourceId;
        
        // Headings 1 to 3 map to the left turn icons and 4 to 6 to the right turn icons, from
        // light to sharp. Any other value, including 0 or a negative number, falls to the
        // continue-ahead icon.
        switch (heading)
        {
        case 1:
            resourceId = ResourceUtil.getDrawableResourceId(context, "light_left");
            break;
        case 2:
            resourceId = ResourceUtil.getDrawableResourceId(context, "turn_left");
            break;
        case 3:
            resourceId = ResourceUtil.getDrawableResourceId(context, "sharp_left");
            break;
        case 4:
            resourceId = ResourceUtil.getDrawableResourceId(context, "light_right");
            break;
        case 5:
            resourceId = ResourceUtil.getDrawableResourceId(context, "turn_right");
            break;
        case 6:
            resourceId = ResourceUtil.getDrawableResourceId(context, "sharp_right");
            break;
        default:
            resourceId = ResourceUtil.getDrawableResourceId(context, "continue_ahead");
            break;
        }
        return resourceId;
    }

    private ViewHolder getViewHolder(View convertView, ViewGroup parent)
    {
        ViewHolder itemHolder;
        // A recycled view is taken to carry, as its tag, the ViewHolder this method set on it when
        // it was inflated.
        if (convertView != null)
        {
            itemHolder = (ViewHolder) convertView.getTag();
        }
        else
        {
            itemHolder = new ViewHolder();
            // Inflating against the parent without attaching gives the row the parent's layout
            // params; the list attaches the row itself.
            itemHolder.convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "instruction"), parent, false);
            // Storing the holder in the tag lets later calls skip the findViewById lookups.
            itemHolder.convertView.setTag(itemHolder);
            itemHolder.instruction = (TextView) itemHolder.convertView.findViewById(ResourceUtil.getViewResourceId(context, "instruction"));
            itemHolder.distance = (TextView) itemHolder.convertView.findViewById(ResourceUtil.getViewResourceId(context, "distance"));
            itemHolder.icon = (ImageView) itemHolder.convertView.findViewById(ResourceUtil.getViewResourceId(context, "icon"));
        }
        return itemHolder;
    }
    
    /**
     * Holds reference to generic list item views
     */
    private static class ViewHolder 
    {
        TextView instruction;
        TextView distance;
        ImageView icon;
        /**
         * This is the row root that every get*View method returns.
         */
        View convertView;
    }
}
