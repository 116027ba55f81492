/*
 * Shows the photos of one listing as a large image, plus a Gallery strip for picking among them
 * when there is more than one photo. The listing id, shown photo id and search type come from
 * saved state when the fragment is recreated, and otherwise from the ShowImageIntent on the host
 * activity. onSaveInstanceState writes them back. Photos are read from the database as a cursor,
 * and each bitmap is fetched by URL in a LoadImageTask whose success callback sets the large
 * image. onCreate must run before onCreateView, because the database is reached through the
 * application stored there.
 */
package com.veltenia.ed.verticals.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.veltenia.ed.verticals.adapter.PhotoAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.intents.ShowImageIntent;
import com.veltenia.ed.verticals.tasks.LoadImageTask;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.util.concurrent.RejectedExecutionException;

public class GalleryFragment extends Fragment {

	/**
	 * Bundle keys shared by the restore branch in onCreateView and by onSaveInstanceState.
	 */
	private static final String STATE_RESULTID = "resultId";
	private static final String STATE_PHOTOID = "photoId";
	private static final String STATE_SEARCH_TYPE = "searchType";

	private VerticalApplication application;

	private long resultId;
	/**
	 * Compared against the _id column of the photo cursor. It is first read with getImageIndex
	 * from the intent, then replaced by the gallery item id after each successful load.
	 */
	private long photoId;
	private String searchType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (VerticalApplication) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewGroup root = (ViewGroup) inflater.inflate(ResourceUtil
				.getLayoutResourceId(inflater.getContext(), "gallery_fragment"),
				container, false);

		// Saved state takes priority over the intent, so a photo picked in the strip survives
		// recreation.
		if (savedInstanceState != null) {
			resultId = savedInstanceState.getLong(STATE_RESULTID);
			photoId = savedInstanceState.getLong(STATE_PHOTOID);
			searchType = savedInstanceState.getString(STATE_SEARCH_TYPE);
		} else {
			Intent intent = getActivity().getIntent();
			resultId = ShowImageIntent.getListingId(intent);
			photoId = ShowImageIntent.getImageIndex(intent);
			searchType = ShowImageIntent.getSearchType(intent);
		}

		// This cursor is handed to the adapter and is also walked by the selection loop below.
		final Cursor cursor = application.getDatabase().selectPhotos(resultId);
		final ImageView imageView = (ImageView) root.findViewById(ResourceUtil
				.getViewResourceId(inflater.getContext(), "detailimage"));
		Gallery gallery = (Gallery) root.findViewById(ResourceUtil.getViewResourceId(
				inflater.getContext(), "detailimages"));
		final SpinnerAdapter adapter = new PhotoAdapter(
				inflater.getContext(), application,
				(LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE), cursor);
		// With zero or one photo the strip is hidden. The large image is still loaded by the loop
		// below if a row matches photoId.
		if (adapter.getCount() > 1) {
			gallery.setAdapter(adapter);

			// listen for image selection
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, final long id) {
					// The adapter item is cast to a Cursor, and its URL column gives the image
					// address.
					Cursor photo = (Cursor) adapter.getItem(position);
					String url = photo.getString(photo
							.getColumnIndex("URL"));

					// Perform image load async so that it doesn't block the
					// galley controls
					try {
						// If the executor refuses the task, the strip selection stays but the
						// large image does not change.
						new LoadImageTask(application, url) {

							@Override
							public void onSuccess(Bitmap result) {
								if (result != null) {
									// photoId only changes once a non-null bitmap arrives, so
									// saved state records the photo actually shown.
									photoId = id;
									imageView.setImageBitmap(result);
								}
							}

							@Override
							public void onFailure(Exception e) {
							}
						}.execute();
					} catch (RejectedExecutionException e) {
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			gallery.setVisibility(View.GONE);
		}

		// select and show the photo matching photoId
		int position = 0;
		// Counts rows until _id equals photoId. Example: ids [7, 9, 12] with photoId 9 give
		// position 1. If no row matches, nothing is selected and no image is loaded.
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getLong(cursor
						.getColumnIndex("_id")) == photoId) {
					// Passing false for animate makes the strip jump to the row instead of
					// scrolling to it.
					gallery.setSelection(position, false);

					String url = cursor.getString(cursor
							.getColumnIndex("URL"));

					try {
						new LoadImageTask(application, url) {

							@Override
							public void onSuccess(Bitmap result) {
								if (result != null) {
									imageView.setImageBitmap(result);
								}
							}

							@Override
							public void onFailure(Exception e) {
							}
						}.execute();
					} catch (RejectedExecutionException e) {
					}
					// Stops at the first matching row, so duplicate ids never trigger a second
					// load.
					break;
				}
				position++;

			} while (cursor.moveToNext());
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The values persisted here are exactly the ones the restore branch in onCreateView reads
		// back.
		outState.putLong(STATE_RESULTID, resultId);
		outState.putLong(STATE_PHOTOID, photoId);
		outState.putString(STATE_SEARCH_TYPE, searchType);
		super.onSaveInstanceState(outState);
	}
}
