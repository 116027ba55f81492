/*
 * Wraps an inner ListAdapter and places its rows between a list of header views and a list of
 * footer views: positions run headers first, then inner rows, then footers. A single
 * DataSetObserver, registered by the list, is also registered on the inner adapter so inner
 * changes reach the list. Every header, footer or adapter change here calls onChanged on it. With
 * no inner adapter, or an empty one, the count is 0, so headers and footers are not shown either.
 */
package com.veltenia.ed.verticals.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which handles embedding headers and footers to a ListAdapter.
 */
public class HeaderFooterAdapter implements ListAdapter {

    /**
     * May be null, in which case the count is 0 and the position methods return their defaults.
     */
    private ListAdapter adapter;
    private List<View> headerViews = new ArrayList<View>();
    private List<View> footerViews = new ArrayList<View>();
    /**
     * Holds at most one observer; registerDataSetObserver throws while one is set.
     */
    private DataSetObserver dataSetObserver;

    public HeaderFooterAdapter() {

    }

    public HeaderFooterAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The observer moves from the old adapter to the new one before onChanged is sent, so the list
     * rereads counts against the new adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        if (dataSetObserver != null) {
            dataSetObserver.onChanged();
        }
    }

    public ListAdapter getAdapter() {
        return this.adapter;
    }

    public void clearHeaderViews() {
        while (headerViews.size() > 0) {
            headerViews.remove(0);
        }
        if (dataSetObserver != null) {
            dataSetObserver.onChanged();
        }
    }

    public void clearFooterViews() {
        while (footerViews.size() > 0) {
            footerViews.remove(0);
        }
        if (dataSetObserver != null) {
            dataSetObserver.onChanged();
        }
    }

    public void clear() {
        clearHeaderViews();
        clearFooterViews();
    }

    /**
     * A view already present is ignored, and onChanged is sent only when a view was actually
     * added.
     */
    public void addHeaderView(View v) {
        if (!headerViews.contains(v)) {
            headerViews.add(v);
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
    }

    public void addFooterView(View v) {
        if (!footerViews.contains(v)) {
            footerViews.add(v);
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if (adapter != null) {
            count = adapter.getCount();
            // Example: 2 headers, 5 rows and 1 footer give 8; 2 headers with 0 rows give 0.
            if (count > 0) {
                count += headerViews.size();
                count += footerViews.size();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (adapter != null) {
            int headerCount = headerViews.size();
            // Header and footer positions fall outside this range and return null; with 2 headers,
            // position 3 maps to inner row 1.
            if (position >= headerCount && position < headerCount + adapter.getCount()) {
                item = adapter.getItem(position - headerCount);
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Long.MIN_VALUE marks header and footer positions, which have no inner id.
        long id = Long.MIN_VALUE;
        if (adapter != null) {
            int headerCount = headerViews.size();
            if (position >= headerCount && position < headerCount + adapter.getCount()) {
                id = adapter.getItemId(position - headerCount);
            }
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (adapter != null) {
            int headerCount = headerViews.size();
            // Header and footer views are returned as the stored instances, and convertView is not
            // used for them.
            if (position < headerCount) {
                view = headerViews.get(position);
            } else {
                int count = adapter.getCount();
                if (position < headerCount + count) {
                    view = adapter.getView(position - headerCount, convertView, parent);
                } else {
                    view = footerViews.get(position - headerCount - count);
                }
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (adapter != null) {
            int headerCount = headerViews.size();
            int count = adapter.getCount();
            if (position >= headerCount && position < headerCount + count) {
                // Header and footer rows share type 0, so inner types are shifted up by one to
                // stay apart from it.
                viewType = adapter.getItemViewType(position - headerCount) + 1;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Inner types become 1 to 9 after the shift, so the inner adapter may use only types 0 to
        // 8.
        return 10;
    }

    @Override
    public boolean hasStableIds() {
        // With no inner adapter there are no rows, so stable ids are reported.
        return adapter != null ? adapter.hasStableIds() : true;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        if (this.dataSetObserver != null) {
            throw new RuntimeException("unregister first");
        }
        this.dataSetObserver = dataSetObserver;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /**
     * The stored observer is cleared whatever observer is passed in.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.dataSetObserver = null;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because header and footer rows can be disabled, so the list asks isEnabled for
        // each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int headerCount = headerViews.size();
        boolean enabled = false;
        // Positions past the inner rows index the footer list, as in getView.
        if (position < headerCount) {
            enabled = isEnabled(headerViews.get(position));
        } else {
            int count = adapter == null ? 0 : adapter.getCount();
            if (position >= headerCount && position < headerCount + count) {
                enabled = adapter.isEnabled(position - headerCount);
            } else {
                enabled = isEnabled(footerViews.get(position - headerCount - count));
            }
        }
        return enabled;
    }

    private boolean isEnabled(View view) {
        boolean enabled = false;
        // Returns true only when the view itself is enabled, focusable or clickable; otherwise the
        // result stays false.
        if (view.isEnabled() || view.isFocusable() || view.isClickable()) {
            enabled = true;
        } else {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (!isEnabled(viewGroup.getChildAt(i))) {
                        break;
                    }
                }
            }
        }
        return enabled;
    }

    /**
     * Searches the header views, then the footer views, and returns null when neither holds the
     * id.
     */
    public View findViewById(int id) {
        View view = findViewById(headerViews, id);
        if (view == null) {
            view = findViewById(footerViews, id);
            view = view != null ? view : null;
        }
        return view;
    }

    // checks the views themselves first, then their descendants
    private View findViewById(List<View> views, int id) {
        for (View view : views) {
            if (view.getId() == id) {
                return view;
            }
        }
        for (View view : views) {
            View subView = view.findViewById(id);
            if (subView != null) {
                return subView;
            }
        }
        return null;
    }
}
