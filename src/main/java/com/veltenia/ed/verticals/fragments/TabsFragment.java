/*
 * Shows a row of vertical tabs when the application has more than one vertical header id, and a
 * hidden empty view otherwise. Each id has a normal tab view and a "_selected" view found by
 * resource name. setSelectedTab shows one of the pair and hides the other, both on resume from the
 * activity intent and on click. Clicking an enabled tab toasts its name and starts a new search
 * intent for the same batch, type and display. Clicking a disabled tab asks an EDDialogActivity
 * host to show a message naming the tab.
 */
package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veltenia.ed.verticals.EDDialogActivity;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.util.ResourceUtil;

public class TabsFragment extends Fragment {
    private VerticalApplication application;
    /**
     * The host activity, used both as a Context for resource lookups and to read its intent and
     * start activities.
     */
    private Activity context;
    /**
     * Set only when the tab layout is inflated.
     */
    private View mTabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	this.context = getActivity();
        // The cast requires the application context to be a VerticalApplication.
        this.application = (VerticalApplication)context.getApplicationContext();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        int[] vhids = this.application.getVerticalHeaderIds();

        // With zero or one id, a bare view with GONE visibility is returned, so no tab row takes
        // space.
        if (vhids == null || vhids.length <= 1) {
            // create an empty view
            view = new View(context);
            view.setVisibility(View.GONE);
        } else {
            // inflate fragment
            view = inflater.inflate(ResourceUtil.getLayoutResourceId(context, "tabs_fragment"), container, false);
            // set onclick event for each tab
            mTabs = view.findViewById(ResourceUtil.getViewResourceId(context, "verticaltabscontainer"));
            setTabOnclickEvent(mTabs);
        }

        return view;
    }

	@Override
	public void onResume() {
		super.onResume();

        // Read on every resume, so the selection follows the intent the activity holds at that
        // time.
        Intent intent = context.getIntent();

        int verticalHeaderId = ShowSearchIntent.getVerticalHeaderId(intent);

        // mTabs is null when no tabs were inflated; setSelectedTab then does nothing only because
        // its null and length checks fail first.
        setSelectedTab(mTabs, verticalHeaderId);
	}

    private void setTabOnclickEvent(final View tabs) {
        int[] verticalIds = application.getVerticalHeaderIds();
        // tabs is only non-null on the inflated path, which already required more than one id.
        if (verticalIds.length > 1) {
            for (final int verticalHeaderId : verticalIds) {
                // View ids are built from names, so id 3 looks up "verticaltab3"; a missing view
                // gives null and setOnClickListener would throw.
                View tab = tabs.findViewById(ResourceUtil.getViewResourceId(context, "verticaltab" + verticalHeaderId));
                tab.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // if category is enable create intent
                        if (application.isVerticalHeaderEnabled(verticalHeaderId)) {
                            // The intent is read at click time, not when the listener is created.
                            Intent intent = context.getIntent();

                            // retrieve search batch id from the current intent
                            long searchBatchId = ShowSearchIntent.getSearchBatchId(intent);

                            // A batch id of -1 means no batch, and the click then does nothing.
                            if (searchBatchId != -1) {
                                String searchType = ShowSearchIntent.getSearchType(intent);
                                String display = ShowSearchIntent.getDisplay(intent);

                                // set selected state to the clicked tab
                                setSelectedTab(tabs, verticalHeaderId);
                                // toast it
                                Toast.makeText(getActivity(),
                                        getVerticalTabName(verticalHeaderId), Toast.LENGTH_SHORT)
                                        .show();

                                // create search intent
                                Intent newIntent = new ShowSearchIntent(context, searchBatchId,
                                        verticalHeaderId, searchType, display);
                                // and launch it
                                context.startActivity(newIntent);
                            }
                        } else {
                            // With any other host type, a click on a disabled tab does nothing.
                            if (context instanceof EDDialogActivity) {
                                ((EDDialogActivity) context)
                                        .showFragmentDialog(14,
                                                null,
                                                getVerticalCategoryDisabledText(verticalHeaderId),
                                                null);
                            }
                        }
                    }

                });
            }
        }
    }

    /**
     * Finds the position of the id in the header ids; if the id is absent, index ends equal to the
     * array length.
     */
    private String getVerticalCategoryDisabledText(int verticalHeaderId) {
        int index = 0;
        int[] verticalIds = this.application.getVerticalHeaderIds();
        for (int id : verticalIds) {
            if (id == verticalHeaderId) {
                break;
            }
            index++;
        }

        // The message resource is used as a format string, with the tab name as its argument.
        return String.format(ResourceUtil.getString(context, "msgCategoryDisabled"), this.application.getTabName(index));
    }

    /**
     * Returns "" when the id is not among the header ids.
     */
    private String getVerticalTabName(int verticalHeaderId) {
        String tabName = "";

        int[] vhids = application.getVerticalHeaderIds();
        for (int i = 0; i < vhids.length; i++) {
            if (vhids[i] == verticalHeaderId) {
                // get screen name corresponding this vertical header id
                tabName = application.getTabName(i);
                break;
            }
        }

        return tabName;
    }

    /**
     * For ids {1, 2, 3} with 2 selected, verticaltab2 is hidden and verticaltab2_selected is
     * shown, while tabs 1 and 3 show their normal views. If the id is not in the list, every tab
     * shows its normal view.
     */
    private void setSelectedTab(View tabs, int verticalHeaderId) {
        int[] verticalIds = this.application.getVerticalHeaderIds();

        if (verticalIds != null && verticalIds.length > 1) {
            for (int headerId : verticalIds) {
                View childView = tabs.findViewById(ResourceUtil.getViewResourceId(context,
                        "verticaltab" + headerId));
                View selectedChildView = tabs.findViewById(ResourceUtil.getViewResourceId(context,
                        "verticaltab" + headerId + "_selected"));

                if (headerId == verticalHeaderId) {
                    childView.setVisibility(View.GONE);
                    selectedChildView.setVisibility(View.VISIBLE);
                } else {
                    childView.setVisibility(View.VISIBLE);
                    selectedChildView.setVisibility(View.GONE);
                }
            }
        }
    }
}
