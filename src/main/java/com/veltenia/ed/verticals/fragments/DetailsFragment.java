/*
 * Builds and refreshes the detail screen for one business listing inside a two-page flipper.
 * displayDetails decides whether to refill the visible page or to fill the hidden one and flip to
 * it with a chosen slide direction. setValues then clears that page's container and appends
 * sections in a fixed order (header, map, coupon, contacts, reviews, branches, Facebook,
 * translation, extra text, photos, footer), reading each from the application's database. The
 * helpers setText, setImage, setPhotoAdapter and unsetFocusable walk view trees recursively. The
 * resultDetails field is updated only after a page is built, and image loads and several click
 * handlers compare against it or read it when they fire.
 */
package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.adapter.PhotoAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.CommunicationTable;
import com.veltenia.ed.verticals.database.Disambiguation;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.CallIntent;
import com.veltenia.ed.verticals.intents.ShowDetailsIntent;
import com.veltenia.ed.verticals.intents.ShowImageIntent;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ShowSearchListingIntent;
import com.veltenia.ed.verticals.intents.WebIntent;
import com.veltenia.ed.verticals.tasks.LoadImageTask;
import com.veltenia.ed.verticals.util.ErrorMessageFactory;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;
import com.veltenia.ed.verticals.view.ViewFlipper;

import java.util.List;

/**
 * Hosts must call displayDetails only after onCreateView has built the flipper, and onAttach must
 * already have run so that the application and the slide animations are set.
 */
public class DetailsFragment extends Fragment {

  /**
   * Bundle key under which the reviews-expanded flag survives recreation of the fragment.
   */
  private static final String STATE_DISPLAYING_REVIEWS = "displayingReviews";

  /**
   * Slide directions for displayDetails; any value other than LEFT or RIGHT switches pages without
   * animation.
   */
  public static final int DIRECTION_NONE = 0;
  public static final int DIRECTION_LEFT = 1;
  public static final int DIRECTION_RIGHT = 2;

  /**
   * Whether the reviews section is expanded. The reviews header button toggles it,
   * onSaveInstanceState saves it, and the next page that is built applies it.
   */
  private boolean displayingRatingContainer = false;
  /**
   * Host activity, captured in onCreateView and used for resource lookups and intents.
   */
  private Activity context;
  private VerticalApplication application;
  private LayoutInflater inflater;
  /**
   * Inflated fragment layout; on tablets the title views are looked up here rather than in each
   * page's header.
   */
  private ViewGroup root;
  /**
   * Flipper whose first two children are the ScrollView pages that displayDetails alternates
   * between.
   */
  private ViewFlipper viewFlipper;
  private ScrollView viewOne;
  private ScrollView viewTwo;
  private Animation outLeft, outRight, inLeft, inRight;
  /**
   * Listing last passed to displayDetails. It is set after the page is built, so setImage can tell
   * a new listing from a refresh of the same one.
   */
  private ResultDetails resultDetails;
  /**
   * Listener for the translation button; a page's button only gets the listener that was set
   * before that page was built.
   */
  private View.OnClickListener translationListener;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast assumes the host application is a VerticalApplication; onCreateView reads isTablet
    // from it, so this must run first.
    application = (VerticalApplication) activity.getApplication();
    // The four slide animations are loaded once here and reused on every flip.
    outLeft = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimResourceId(activity,
      "slideoutleft"));
    outRight = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimResourceId(activity,
      "slideoutright"));
    inLeft = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimResourceId(activity,
      "slideinleft"));
    inRight = AnimationUtils.loadAnimation(activity, ResourceUtil.getAnimResourceId(activity,
      "slideinright"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    context = getActivity();
    this.inflater = inflater;

    // Tablets use a container layout whose title area sits outside the pages; setValues relies on
    // this by using root as the title container.
    if (application.isTablet()) {
      root = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResourceId(context,
        "detailsfragment_container"), container, false);
    } else {
      root = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResourceId(context,
        "detailsfragment"), container, false);
    }

    viewFlipper = (ViewFlipper) root.findViewById(
      ResourceUtil.getViewResourceId(inflater.getContext(), "detailsflipper"));
    // Children 0 and 1 must both be ScrollViews, or these casts fail.
    viewOne = (ScrollView) viewFlipper.getChildAt(0);
    viewTwo = (ScrollView) viewFlipper.getChildAt(1);

    // Restores the reviews-expanded flag so that the next setValues shows the container as it was.
    if (savedInstanceState != null) {
      displayingRatingContainer = savedInstanceState.getBoolean(STATE_DISPLAYING_REVIEWS, false);
    }

    return root;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(STATE_DISPLAYING_REVIEWS, displayingRatingContainer);
    super.onSaveInstanceState(outState);
  }

  public void displayDetails(ResultDetails resultDetails) {
    // Refreshes without any slide animation.
    displayDetails(resultDetails, DIRECTION_NONE);
  }

  /**
   * Shows a listing. Nothing is rebuilt when the argument is null or a flip is running, but the
   * field is still overwritten, so a later call compares against the skipped listing. A first
   * call, or a call for the same listing id, refills the visible page in place; a different id
   * fills the hidden page and flips to it. Example: viewOne shows listing 7 and a call for listing
   * 9 with DIRECTION_LEFT fills viewTwo, sets inLeft/outLeft and shows viewTwo.
   */
  public void displayDetails(ResultDetails resultDetails, int direction) {
    if (resultDetails != null && !viewFlipper.isFlipping()) {
      if (this.resultDetails == null
        || resultDetails.getListingId() == this.resultDetails.getListingId()) {
        setValues((ScrollView) viewFlipper.getCurrentView(), resultDetails);
      } else {
        // Picks whichever of the two pages is not showing, so the old content stays visible during
        // the slide.
        ScrollView view;
        if (viewFlipper.getCurrentView() == viewOne) {
          view = viewTwo;
        } else {
          view = viewOne;
        }

        if (direction == DIRECTION_LEFT) {
          viewFlipper.setInAnimation(inLeft);
          viewFlipper.setOutAnimation(outLeft);
        } else if (direction == DIRECTION_RIGHT) {
          viewFlipper.setInAnimation(inRight);
          viewFlipper.setOutAnimation(outRight);
        } else {
          // Clearing both animations makes showNext switch pages instantly.
          viewFlipper.setInAnimation(null);
          viewFlipper.setOutAnimation(null);
        }

        setValues(view, resultDetails);
        viewFlipper.showNext();
      }
    }

    // Updated last: while setValues builds the page, setImage still sees the previous listing
    // here.
    this.resultDetails = resultDetails;
  }

  /**
   * Delegates to the flipper so hosts can avoid calling displayDetails mid-flip, when the call
   * would be ignored.
   */
  public boolean isFlipping() {
    return viewFlipper.isFlipping();
  }

  public View getCurrentView() {
    return viewFlipper.getCurrentView();
  }

  public ResultDetails getResultDetails() {
    return resultDetails;
  }

  /**
   * Only affects pages built after this call.
   */
  public void setTranslateClickListener(View.OnClickListener listener) {
    translationListener = listener;
  }

  /**
   * Rebuilds one page for a listing. It clears the page's detail container, then appends sections
   * through addElement in a fixed top-to-bottom order, while title, address, phone, categories and
   * image are filled in the title container. Sections without data are either not added or hidden
   * through setText. Each cursor opened here is closed before return, except a non-empty photo
   * cursor, which is handed to a PhotoAdapter.
   */
  private void setValues(ScrollView view, final ResultDetails resultDetails) {

    final LinearLayout detailsContainer = (LinearLayout) view.findViewById(
      ResourceUtil.getViewResourceId(context, "detailcontainer"));
    // Clearing first lets a page be reused for another listing without leftover sections.
    detailsContainer.removeAllViews();
    LinearLayout header = addElement(detailsContainer, "details_header_layout");

    ViewGroup detailTitleContainer;
    // On tablets the title views live in root, which both pages share, so they are rewritten on
    // each call; on phones they belong to this page's header.
    if (application.isTablet()) {
      detailTitleContainer = root;
      View detailWindow = root.findViewById(ResourceUtil.getViewResourceId(context, "detailparent"));
      // Reattaches the expand/collapse handler on every call, replacing the previous one.
      reScaleDetailWindow(detailWindow);
    } else {
      detailTitleContainer = header;
    }

    // Type 0 prefixes the rank: rank 3 and name "Cafe" give "3. Cafe"; other types show the name
    // alone.
    if (resultDetails.getType() == 0) {
      setText(detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context, "detailtitle")),
        String.format("%d. %s", resultDetails.getRank(), resultDetails.getDisplayName()));
    } else {
      setText(detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context, "detailtitle")),
        resultDetails.getDisplayName());
    }

    // The item group line is handled only in the classic variant and is made visible only when it
    // is non-empty.
    if (application.isVerticalClassic()) {
      if (StringUtil.isNotEmptyString(resultDetails.getItemGroup())) {
        detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context, "itemgroup")).setVisibility(View.VISIBLE);
        setText(detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context, "itemgroup")),
          resultDetails.getItemGroup());
      }
    }

    setText(detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context,
      "detailaddress")), resultDetails.getLongAddress());
    // setLocation adds the map row only when a Location exists.
    setLocation(detailsContainer, resultDetails.getLocation());
    if (StringUtil.isNotEmptyString(resultDetails.getCouponUrl())) {
      setDGSCouponElement(resultDetails, detailsContainer);
    }
    // Contact rows follow the coupon row; addElement appends, so call order is display order.
    setContactOptions(detailsContainer, detailTitleContainer, resultDetails);

    // One row is read twice below, once for the counts and once for the review URL, and the cursor
    // is closed after both reads.
    Cursor reviewsAndRating = application.getDatabase().selectReviewAndRating(resultDetails.getListingId());
    final LinearLayout reviewsTitle = addElement(detailsContainer, "details_reviewstitle_layout");

    final LinearLayout reviewsContainer = addElement(detailsContainer,
      "details_reviewcontainer_layout");
    final LinearLayout writeReview = addElement(detailsContainer, "details_writereview_layout");
    // Starts hidden; it becomes visible below only when there are reviews and the saved flag is
    // set.
    reviewsContainer.setVisibility(View.GONE);
    if (reviewsAndRating.moveToFirst()) {
      // tr is the review count. A count of zero, or no row at all, hides both title views through
      // setText with null.
      int tr = reviewsAndRating.getInt(reviewsAndRating.getColumnIndex("NumberofReview"));
      if (tr > 0) {
        reviewsContainer.setVisibility(displayingRatingContainer ? View.VISIBLE : View.GONE);

        // setText on the title layout writes the formatted text into every TextView under it, so
        // reviewstotal is overwritten next with "(n)", for example "(4)". In the other order,
        // reviewstotal would end up holding the full title.
        setText(reviewsTitle, String.format(context.getResources().getString(
          ResourceUtil.getStringResourceId(context, "reviewsAndRatings")), tr));
        setText(reviewsTitle.findViewById(ResourceUtil.getViewResourceId(context, "reviewstotal")),
          "(" + reviewsAndRating.getInt(reviewsAndRating.getColumnIndex("NumberofReview")) + ")");

        // Toggles the review list with a vertical scale animation and flips the saved flag, so a
        // rebuilt page keeps the same state.
        reviewsTitle.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

              // Flipped before the branch, so the flag holds the state being animated to.
              displayingRatingContainer = !displayingRatingContainer;

              if (reviewsContainer.getVisibility() == View.GONE) {
                // Grows from zero to full height over 400 ms; the container is made visible at
                // animation start so the growth can be seen.
                Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                  @Override
                  public void onAnimationStart(Animation animation) {
                    application.getLog().logDisplayReviewAndRating("resultDetails", resultDetails);
                    reviewsContainer.setVisibility(View.VISIBLE);
                    ((ImageView) v.findViewById(ResourceUtil.getViewResourceId(context,
                      "arrow"))).setImageResource(
                      ResourceUtil.getDrawableResourceId(context, "collapse_arrow"));
                    // Posted so the check runs after layout has given the container its size.
                    view.post(new Runnable() {
                      public void run() {
                        // Scrolls only if the container's bottom lies below the visible area.
                        // Example: bottom 900, scrollY 200 and height 600 give 700 > 600, so the
                        // page scrolls to the reviews title.
                        if ((reviewsContainer.getBottom() - view.getScrollY()) > view.getMeasuredHeight()) {
                          view.smoothScrollTo(0, reviewsTitle.getTop());
                        }
                      }
                    });
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {
                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                  }
                });
                reviewsContainer.startAnimation(animation);
              } else {
                // Shrinks to zero height and sets GONE only at the end; hiding at the start would
                // cut the animation short.
                Animation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {
                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                    reviewsContainer.setVisibility(View.GONE);
                    ((ImageView) v.findViewById(ResourceUtil.getViewResourceId(context,
                      "arrow"))).setImageResource(
                      ResourceUtil.getDrawableResourceId(context, "expand_arrow"));
                  }
                });
                reviewsContainer.startAnimation(animation);
              }

            }
          });

        // Review rows are inflated into the "reviews" child, which is cleared first.
        LinearLayout reviews = (LinearLayout) reviewsContainer.findViewById(ResourceUtil.getViewResourceId(context, "reviews"));
        reviews.removeAllViews();
        // Reviews are keyed by the _id of the rating row, not by the listing id.
        Cursor allReviews = application.getDatabase().selectReview(
          reviewsAndRating.getLong(reviewsAndRating.getColumnIndex("_id")));
        // aar is a fallback average, used only when the stored average is out of range.
        float aar = 0f;
        if (allReviews.moveToFirst()) {
          float r;
          String date;
          String author;
          // Column indexes are resolved once, before the loop.
          int reviewRatingIndex = allReviews.getColumnIndex("Rating");
          int reviewAuthorIndex = allReviews.getColumnIndex("Author");
          int reviewDateIndex = allReviews.getColumnIndex("Date");
          int reviewTextIndex = allReviews.getColumnIndex("Comment");
          do {
            View review = inflater.inflate(ResourceUtil.getLayoutResourceId(context, "review"),
              reviews, false);
            r = allReviews.getFloat(reviewRatingIndex);
            RatingBar reviewRating = (RatingBar) review.findViewById(ResourceUtil.getViewResourceId(context,
              "resultstars"));
            reviewRating.setRating(r);
            // Each step halves the sum of the running value and the new rating, so later reviews
            // weigh more. Ratings 4 then 2 give (0+4)/2=2, then (2+2)/2=2.
            aar = (aar + r) / 2f;

            TextView reviewAuthor = (TextView) review.findViewById(ResourceUtil.getViewResourceId(
              context, "author"));
            author = allReviews.getString(reviewAuthorIndex);
            date = allReviews.getString(reviewDateIndex);
            reviewAuthor.setVisibility(View.VISIBLE);
            // Author and date are joined as "author - date" when both are non-empty. Otherwise
            // either one is shown alone, and the line is hidden when both are missing.
            if (author != null && date != null && author.length() > 0 && date.length() > 0) {
              reviewAuthor.setText(String.format("%s - %s", author, date));
            } else if (author != null && author.length() > 0) {
              reviewAuthor.setText(author);
            } else if (date != null && date.length() > 0) {
              reviewAuthor.setText(date);
            } else {
              reviewAuthor.setVisibility(View.GONE);
            }

            TextView reviewReview = (TextView) review.findViewById(ResourceUtil.getViewResourceId(
              context, "review"));
            reviewReview.setText(allReviews.getString(reviewTextIndex));

            reviews.addView(review);
          } while (allReviews.moveToNext());
        }
        // Closed right after the loop; the rating cursor stays open for the review URL read below.
        allReviews.close();

        RatingBar averageRating = (RatingBar) reviewsContainer.findViewById(ResourceUtil.getViewResourceId(context,
          "resultstars"));
        // Stored averages outside 0..5, such as -1, are replaced by aar.
        float ar = reviewsAndRating.getFloat(reviewsAndRating.getColumnIndex("AverageRating"));
        if (ar < 0f || ar > 5f) {
          averageRating.setRating(aar);
        } else {
          averageRating.setRating(ar);
        }
      } else {
        setText(reviewsTitle, null);
        setText(reviewsTitle.findViewById(ResourceUtil.getViewResourceId(context, "reviewstotal")),
          null);
      }
    } else {
      setText(reviewsTitle, null);
      setText(reviewsTitle.findViewById(ResourceUtil.getViewResourceId(context, "reviewstotal")), null);
    }

    // Re-reads the rating row independently of the count branch, so the write-review button
    // appears whenever a URL exists, even with zero reviews.
    if (reviewsAndRating.moveToFirst()) {
      final String writeUrl = reviewsAndRating.getString(reviewsAndRating.getColumnIndex("ReviewURL"));
      if (writeUrl != null && writeUrl.length() > 0) {
        writeReview.setVisibility(View.VISIBLE);
        writeReview.findViewById(
          ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              application.getLog().logWriteReview("resultDetails", resultDetails,
                writeUrl);
              // Opens the review URL in whatever app handles ACTION_VIEW for it.
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(writeUrl));
              startActivity(intent);
            }
          });
      } else {
        writeReview.setVisibility(View.GONE);
      }
    } else {
      writeReview.setVisibility(View.GONE);
    }
    reviewsAndRating.close();

    // A non-empty headquarters id adds a button that dispatches a search under that id with the
    // listing's business type and vertical header.
    final String headquatersId = resultDetails.getHeadquatersId();
    if (headquatersId != null && headquatersId.length() > 0) {
      View headquatersButton = addElement(detailsContainer, "details_all_branches");
      headquatersButton.findViewById(
        ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            application.getSearchDispatcher().dispatchSearch(context,
              resultDetails.getListingBusinessType(),
              headquatersId, resultDetails.getVerticalHeaderId(), application.getEnabledVerticalHeaderIds());
          }
        });
    }

    if (StringUtil.isNotEmptyString(resultDetails.getFollowOnFacebookUrl())) {
      setFollowonFacebookElement(resultDetails, detailsContainer);
    }

    // The translation button appears only when the listing has translations and the app is not
    // native; the same count also gates the powered-by line below.
    long countTranslation = application.getDatabase().countTranslation(resultDetails.getListingId());
    if (countTranslation > 0 && !application.isNative()) {
      LinearLayout translationContainer = addElement(detailsContainer, "details_translation_layout");
      // The listener in effect now is attached; if it is null, the button gets no click action.
      translationContainer.findViewById(ResourceUtil.getViewResourceId(getActivity(), "detailbutton")).setOnClickListener(translationListener);
    }

    // For native apps the result is the query with -1; other apps replace it with text in the
    // listing's language, so two queries run in that case.
    List<String> formattedText = application.getDatabase().selectAllFormattedText(resultDetails.getListingId(), -1L);
    if (!application.isNative()) {
      formattedText = application.getDatabase().selectAllFormattedText(resultDetails.getListingId(), resultDetails.getLanguageId());
    }
    if (formattedText.size() > 0) {
      LinearLayout extrainfo = addElement(detailsContainer, "details_extrainfo_layout");
      // All text entries are joined by StringUtil and rendered as HTML into every TextView of the
      // section.
      setText(extrainfo, Html.fromHtml(StringUtil.toString(formattedText)));
    }
    // Powered-by attribution needs a non-empty text, translations, a non-native app and a language
    // id other than -1.
    if (StringUtil.isNotEmptyString(resultDetails.getPoweredBy()) && countTranslation > 0 && !application.isNative() && resultDetails.getLanguageId() != -1) {
      LinearLayout poweredby = addElement(detailsContainer, "details_poweredby_layout");
      setText(poweredby, Html.fromHtml(resultDetails.getPoweredBy()));
    }

    // The gallery section is always appended; setPhotoAdapter hides it when there are no photos.
    LinearLayout imageGallery = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutResourceId(
      context, "details_images_layout"), detailsContainer, false);
    detailsContainer.addView(imageGallery);
    // The same layout is passed as both parent and start view, so the adapter observer toggles the
    // whole section.
    setPhotoAdapter(imageGallery, imageGallery,
      application.getDatabase().selectPhotos(resultDetails.getListingId()));

    // Categories are built only in the classic variant, and each becomes a tappable label.
    if (application.isVerticalClassic()) {
      Cursor categoriesCursor = application.getDatabase().selectCategories(resultDetails.getListingId());
      LinearLayout categories = (LinearLayout) detailTitleContainer.findViewById(
        ResourceUtil.getViewResourceId(context, "detailcategories"));
      categories.removeAllViews();
      // A null cursor leaves the list empty, which hides the wrapper below.
      if (categoriesCursor != null) {
        if (categoriesCursor.moveToFirst()) {
          do {
            TextView category = (TextView) inflater.inflate(ResourceUtil.getLayoutResourceId(context,
              "category_text_view"), categories, false);
            final String categoryText = categoriesCursor.getString(categoriesCursor.getColumnIndex("Value"));
            category.setText(categoryText);
            category.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View view) {
                // The search context comes from the host activity's intent at click time. The
                // stored search batch supplies the location and disambiguation for a new search by
                // the category text.
                Intent intent = context.getIntent();
                long searchBatchId = ShowSearchIntent.getSearchBatchId(intent);
                int verticalHeaderId = ShowSearchIntent.getVerticalHeaderId(intent);
                String searchType = ShowSearchIntent.getSearchType(intent);
                String display = ShowSearchIntent.getDisplay(intent);
                SearchBatch searchBatch = application.getDatabase().selectSearchBatch(searchBatchId);
                Disambiguation disambiguation = application.getDatabase().selectDisambiguationById(
                  searchBatch.getDisambiguationId());
                application.getSearchDispatcher().dispatchSearch(
                  context, "resultDetails", display, searchType,
                  verticalHeaderId, application.getEnabledVerticalHeaderIds(),
                  searchBatch.getSearchLocation(), categoryText, searchBatch.getLocationName(), null,
                  disambiguation, null);
              }
            });
            categories.addView(category);
          } while (categoriesCursor.moveToNext());
        }
        categoriesCursor.close();
      }
      // The wrapper is looked up inside the page container, while the categories list lives in the
      // title container. If the lookup throws, the wrapper stays null and its visibility is left
      // as it was.
      View categoriesWrapper = null;
      try {
        categoriesWrapper = detailsContainer.findViewById(ResourceUtil.getViewResourceId(context,
          "categorieswrapper"));
      } catch (Exception ignore) {
      }
      if (categoriesWrapper != null) {
        // Shown only when at least one category was added.
        if (categories.getChildCount() > 0) {
          categoriesWrapper.setVisibility(View.VISIBLE);
        } else {
          categoriesWrapper.setVisibility(View.GONE);
        }
      }
    }

    LinearLayout footerLayout = addElement(detailsContainer, "details_footer_layout");

    // The image is hidden first when the listing changed, and shown again once the bitmap arrives.
    setImage(detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context, "detailimage")),
      resultDetails.getListingId(), resultDetails.getImageUrl());

    // Non-classic variants show a footer string. If reading it throws, footer stays null and
    // setText hides the footer.
    String footer = null;
    if (!application.isVerticalClassic()) {
      try {
        footer = ResourceUtil.getString(context, "poweredByFooter");
      } catch (Exception ignore) {
      }
    }
    setText(footerLayout, footer);

    if (application.isVerticalClassic()) {
      if (StringUtil.isNotEmptyString(resultDetails.getDataSource())) {
        LinearLayout dataSource = addElement(detailsContainer, "details_datasource_layout");
        setText(dataSource, resultDetails.getDataSource());
      }
      // Classic pages end with a padding view after the data source.
      View bottom_padding = inflater.inflate(ResourceUtil.getLayoutResourceId(context,
        "details_bottom_padding"), detailsContainer, false);
      detailsContainer.addView(bottom_padding);
    }

    // Without a screen reader, plain text views stop taking focus; with one they keep focus so
    // they can be read aloud.
    if (!((VerticalApplication) context.getApplicationContext()).isScreenReaderActive()) {
      unsetFocusable(view);
    }
  }

  // Keeps non-clickable text views from taking focus when no screen reader is active.
  private void unsetFocusable(View view) {
    // Clickable text views, such as buttons, which extend TextView, keep their focus; non-text
    // groups are searched recursively.
    if (view instanceof TextView
      && (view.isFocusable() && !view.isClickable())) {
      view.setFocusable(false);
    } else if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      int cc = viewGroup.getChildCount();
      for (int i = 0; i < cc; i++) {
        unsetFocusable(viewGroup.getChildAt(i));
      }
    }
  }

  /**
   * Tablet only: makes the "rescalewindow" view toggle the detail section with the same 400 ms
   * vertical scale used for reviews. Expanding shows the section at the start and stretches the
   * window to fill its parent. Collapsing hides the section at the end and lets the window wrap
   * its content. The window gets new FrameLayout params on each toggle.
   */
  private void reScaleDetailWindow(final View detailWindow) {
    final ViewGroup detailSection = (ViewGroup) detailWindow.findViewById(
      ResourceUtil.getViewResourceId(context, "detailsection"));
    detailWindow.findViewById(ResourceUtil.getViewResourceId(context, "rescalewindow")).setOnClickListener(
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (detailSection.getVisibility() == View.GONE) {
            Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {

              @Override
              public void onAnimationStart(Animation animation) {
                detailSection.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                detailWindow.setLayoutParams(lp);
              }

              @Override
              public void onAnimationRepeat(Animation animation) {
              }

              @Override
              public void onAnimationEnd(Animation animation) {
              }
            });

            detailSection.startAnimation(animation);
          } else {
            Animation animation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {
              }

              @Override
              public void onAnimationRepeat(Animation animation) {
              }

              @Override
              public void onAnimationEnd(Animation animation) {
                detailSection.setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                detailWindow.setLayoutParams(lp);
              }
            });
            detailSection.startAnimation(animation);
          }
        }
      });
  }

  /**
   * Walks the view tree from view, showing or hiding each node it reaches according to whether
   * photos has rows. Each Gallery it finds gets a PhotoAdapter over the cursor. parent is the
   * section that is hidden when the adapter later reports no data. With no photos, the top call
   * closes the cursor, and recursive calls pass null so it is not closed twice.
   */
  private void setPhotoAdapter(final View parent, View view, final Cursor photos) {
    if (photos == null || photos.getCount() == 0) {
      view.setVisibility(View.GONE);
      if (photos != null) {
        photos.close();
      }
      if (view instanceof Gallery) {
        Gallery gallery = (Gallery) view;
        // A Gallery under an empty section is left without an adapter.
        gallery.setAdapter(null);
      } else if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        int cc = viewGroup.getChildCount();
        for (int i = 0; i < cc; i++) {
          setPhotoAdapter(parent, viewGroup.getChildAt(i), null);
        }
      }
    } else {
      view.setVisibility(View.VISIBLE);
      if (view instanceof Gallery) {
        Gallery gallery = (Gallery) view;
        // Every Gallery under the section shares this same cursor.
        final PhotoAdapter photoAdapter = new PhotoAdapter(context, application,
          (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
          photos);
        gallery.setAdapter(photoAdapter);
        // Keeps the section's visibility in step with the adapter's data: hidden when empty, shown
        // otherwise. The current state is checked first to avoid redundant calls.
        photoAdapter.registerDataSetObserver(new DataSetObserver() {
          @Override
          public void onChanged() {
            super.onChanged();
            int pv = parent.getVisibility();
            boolean empty = photoAdapter.isEmpty();
            if (pv != View.GONE && empty) {
              parent.setVisibility(View.GONE);
            } else if (pv != View.VISIBLE) {
              parent.setVisibility(View.VISIBLE);
            }
          }
        });
        // Starts in the middle: with 5 items, index 2 is selected.
        gallery.setSelection(gallery.getCount() / 2);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked item's id is cast to int and passed last. The search ids come from the
            // fragment's current resultDetails at click time.
            startActivity(new ShowImageIntent(context,
              resultDetails.getSearchBatchId(), resultDetails.getVerticalHeaderId(),
              resultDetails.getListingBusinessType(), ShowDetailsIntent.getDisplay(getActivity().getIntent()),
              resultDetails.getListingId(), (int) id));
          }
        });
      } else if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        int cc = viewGroup.getChildCount();
        for (int i = 0; i < cc; i++) {
          setPhotoAdapter(parent, viewGroup.getChildAt(i), photos);
        }
      }
    }
  }

  /**
   * Null or empty text hides the view. Otherwise the view is shown and the text is written to
   * every TextView in its subtree, so a layout with several text views gets the same text in each.
   * A shown group with no TextView simply becomes visible.
   */
  private void setText(View view, CharSequence text) {
    if (text == null || text.length() == 0) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      if (view instanceof TextView) {
        ((TextView) view).setText(text);
      } else if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        int cc = viewGroup.getChildCount();
        for (int i = 0; i < cc; i++) {
          setText(viewGroup.getChildAt(i), text);
        }
      }
    }
  }

  /**
   * Adds a map row only for a non-null location. Its click logs the action and opens the listing
   * in map mode, using the fragment's current resultDetails.
   */
  private void setLocation(LinearLayout detailsContainter, final Location location) {
    if (location != null) {
      LinearLayout mapLayout = addElement(detailsContainter, "details_map_layout");
      mapLayout.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            application.getLog().logGotoMapFromDetail("resultDetails", resultDetails);
            startActivity(new ShowSearchListingIntent(context,
              resultDetails.getSearchBatchId(),
              resultDetails.getVerticalHeaderId(), resultDetails.getListingBusinessType(), "map", resultDetails.getListingId()));
          }
        });
    }
  }

  /**
   * The main phone goes into the title container's phone view; every other option becomes a row
   * appended to the page.
   */
  private void setContactOptions(LinearLayout detailsContainer, ViewGroup detailTitleContainer, final ResultDetails resultDetails) {

    //Select all of the communication options
    List<CommunicationOption> commOptions = application.getDatabase().selectAllCommunications(resultDetails.getListingId());

    //hide main phone, before showing it, if it exists
    detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context, "detailphonenumber")).setVisibility(View.GONE);

    //Set the main phone
    CommunicationOption mainPhone = CommunicationTable.getContactOption(commOptions, "mainPhone");
    if (mainPhone != null) {
      setMainPhone(detailTitleContainer.findViewById(ResourceUtil.getViewResourceId(context, "detailphonenumber")), null, mainPhone, resultDetails);
      // Removed so that the loop below does not add the same number again as a row.
      commOptions.remove(mainPhone);
    }

    //Add any additional communications options
    for (CommunicationOption commOpt : commOptions)
      addCommunicationOption(detailsContainer, commOpt, resultDetails);
  }

  /**
   * Builds one contact row and picks its icon, text and click action by option type. Fax rows get
   * no action; url, email and phone types get theirs in every variant. Other types are handled
   * only in the classic variant, with a text label instead of an icon. There, unknown types get
   * black text and no action; outside the classic variant such rows keep the layout's defaults.
   * Info lines are shown for any type when non-empty.
   */
  private void addCommunicationOption(LinearLayout detailsContainer, final CommunicationOption commOpt, final ResultDetails resultDetail) {

    LinearLayout commLayout = addElement(detailsContainer, "details_communication_layout");

    String type = commOpt.getType();

    ImageView commIcon = (ImageView) commLayout.findViewById(ResourceUtil.getViewResourceId(context, "communication_icon"));
    TextView commText = (TextView) commLayout.findViewById(ResourceUtil.getViewResourceId(context, "communication_text"));

    if (type.equals("fax")) {

      commText.setText(commOpt.getDisplayText());
      commIcon.setImageResource(ResourceUtil.getDrawableResourceId(context, "fax"));

    } else if (type.equals("url")) {

      commText.setText(commOpt.getDisplayText());
      commIcon.setImageResource(ResourceUtil.getDrawableResourceId(context, "icon_globe"));
      setOpenURLAction(commLayout.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")), resultDetail, commOpt);

    } else if (type.equals("email")) {

      commText.setText(commOpt.getDisplayText());
      commIcon.setImageResource(ResourceUtil.getDrawableResourceId(context, "icon_mail"));
      commLayout.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            application.getLog().email(resultDetail, "resultDetails", commOpt.getDisplayText());
            // Mails the use value, which may differ from the displayed text, with an empty body.
            sendEmail(context, commOpt.getUseValue(), "");
          }
        });

    } else if (type.equals("mobilePhone") || type.equals("mainPhone")) {

      commIcon.setImageResource(ResourceUtil.getDrawableResourceId(context, "mobile_phone"));
      // The row's button is the click target, and commText receives the number.
      setMainPhone(commLayout.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")), commText, commOpt, resultDetail);

    } else if (application.isVerticalClassic()) {

      final TextView commLabel = (TextView) commLayout.findViewById(ResourceUtil.getViewResourceId(context, "communication_label"));
      commLayout.findViewById(ResourceUtil.getViewResourceId(context, "communication_icon")).setVisibility(View.GONE);
      commLabel.setVisibility(View.VISIBLE);
      // The label text comes from CommunicationTable for this type.
      commLabel.setText(CommunicationTable.getAdditionalCommLabel(type));
      commText.setText(commOpt.getDisplayText());

      if (type.equals("skypeNo")) {
        setMainPhone(commLayout.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")), commText, commOpt, resultDetail);
      } else if (type.equals("myspace") || type.equals("xing") || type.equals("studiVZ")) {
        setOpenURLAction(commLayout.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")), resultDetail, commOpt);
      } else if (type.equals("msn")) {
        commLayout.findViewById(ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              application.getLog().email(resultDetail, "resultDetails", commOpt.getDisplayText());
              sendEmail(context, commOpt.getUseValue(), "");
            }
          });
      } else {
        commText.setTextColor(Color.BLACK);
      }
    }

    if (StringUtil.isNotEmptyString(commOpt.getInfo())) {
      final TextView commInfo = (TextView) commLayout.findViewById(ResourceUtil.getViewResourceId(context, "communication_info"));
      commInfo.setVisibility(View.VISIBLE);
      commInfo.setText(commOpt.getInfo());
    }

    if (StringUtil.isNotEmptyString(commOpt.getInfoAdd())) {
      final TextView commInfoAdd = (TextView) commLayout.findViewById(ResourceUtil.getViewResourceId(context, "communication_infoadd"));
      commInfoAdd.setVisibility(View.VISIBLE);
      commInfoAdd.setText(commOpt.getInfoAdd());
    }
  }

  /**
   * Tapping opens the option's use value in the in-app web screen. The log names the listing
   * passed in, while the intent's search ids come from the resultDetails field at click time.
   */
  private void setOpenURLAction(View view, final ResultDetails resultDetail, final CommunicationOption commOpt) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        application.getLog().web(resultDetail, "resultDetails", commOpt.getDisplayText());
        startActivity(new WebIntent(context,
          resultDetails.getSearchBatchId(),
          resultDetails.getVerticalHeaderId(), resultDetails.getListingBusinessType(),
          ShowDetailsIntent.getDisplay(context.getIntent()), commOpt.getUseValue()));
      }
    });
  }

  /**
   * Coupon row: the title goes into every text view of the row, and a tap logs the action and
   * opens the coupon URL.
   */
  private void setDGSCouponElement(final ResultDetails resultDetails, LinearLayout detailsContainer) {
    LinearLayout couponLayout = addElement(detailsContainer, "details_coupon_layout");
    setText(couponLayout, resultDetails.getCouponTitle());
    couponLayout.findViewById(
      ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          application.getLog().webCouponLink(resultDetails, "resultDetails",
            resultDetails.getCouponTitle());
          startActivity(new WebIntent(context,
            resultDetails.getSearchBatchId(),
            resultDetails.getVerticalHeaderId(), resultDetails.getListingBusinessType(),
            ShowDetailsIntent.getDisplay(context.getIntent()), resultDetails.getCouponUrl()));
        }
      });
  }

  /**
   * Same shape as the coupon row, using the Facebook title and URL; the local variable
   * couponLayout is reused for it.
   */
  private void setFollowonFacebookElement(final ResultDetails resultDetails, LinearLayout detailsContainer) {
    LinearLayout couponLayout = addElement(detailsContainer, "details_facebook_layout");
    setText(couponLayout, resultDetails.getFollowOnFacebookTitle());
    couponLayout.findViewById(
      ResourceUtil.getViewResourceId(context, "detailbutton")).setOnClickListener(
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          application.getLog().webFollowOnFacebookLink(resultDetails, "resultDetails",
            resultDetails.getFollowOnFacebookTitle());
          startActivity(new WebIntent(context,
            resultDetails.getSearchBatchId(),
            resultDetails.getVerticalHeaderId(), resultDetails.getListingBusinessType(),
            ShowDetailsIntent.getDisplay(context.getIntent()), resultDetails.getFollowOnFacebookUrl()));
        }
      });
  }

  /**
   * Hides the image view when id differs from the current listing, which during a flip is still
   * the previous one, so an old image is not shown under the new title. The bitmap loads
   * asynchronously and is applied only if the current listing still has this id when it arrives;
   * otherwise it is dropped. A failed load shows an error toast. A null or empty URL leaves the
   * view unchanged.
   */
  private void setImage(final View view, final long id, String url) {
    if (resultDetails == null || resultDetails.getListingId() != id) {
      view.setVisibility(View.GONE);
    }
    if (url != null && url.length() > 0) {
      new LoadImageTask(application, url) {
        @Override
        public void onSuccess(Bitmap result) {
          // With no current listing, -1 is compared against id.
          long currentListing = resultDetails != null ? resultDetails.getListingId() : -1;
          if (currentListing == id) {
            setImage(view, result);
          }
        }

        @Override
        public void onFailure(Exception exception) {
          ErrorMessageFactory.toast(getActivity());
        }
      }.execute();
    }
  }

  /**
   * Shows the view and puts the bitmap into the first ImageView found depth-first, returning true
   * once it is set so the search stops. A null bitmap hides the view. Returns false when no
   * ImageView was reached.
   */
  private boolean setImage(View view, Bitmap image) {
    if (image != null) {
      view.setVisibility(View.VISIBLE);
      if (view instanceof ImageView) {
        ((ImageView) view).setImageBitmap(image);
        return true;
      }
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        int cc = viewGroup.getChildCount();
        for (int i = 0; i < cc; i++) {
          if (setImage(viewGroup.getChildAt(i), image)) {
            return true;
          }
        }
      }
    } else {
      view.setVisibility(View.GONE);
    }
    return false;
  }

  /**
   * phone is the text target and parentView the click target; passing null for phone uses
   * parentView for both. On devices without call support, the number is prefixed with the "tel"
   * string and no click handler is set.
   */
  private void setMainPhone(View parentView, View phone, final CommunicationOption commOpt, final ResultDetails resultDetail) {
    if (phone == null) phone = parentView;
    if (application.isSupportPhoneCall()) {
      setText(phone, commOpt.getDisplayText());
      parentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          application.getLog().call(resultDetail, "resultDetails");
          // Dials the option's use value, not its display text.
          startActivity(new CallIntent(commOpt.getUseValue()));
        }
      });
    } else {
      setText(phone, ResourceUtil.getString(context, "tel") + " " + commOpt.getDisplayText());
    }
  }

  /**
   * A null address becomes empty, which gives a mailto URI with no recipient. The message goes
   * into EXTRA_TEXT. The given context's startActivity is used rather than the fragment's.
   */
  private void sendEmail(Context context, String to, String message) {
    if (to == null) to = "";
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
      Uri.fromParts("mailto", to, null));
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
    context.startActivity(emailIntent);
  }

  /**
   * Inflates with the container for layout params but without attaching, then appends. Each call
   * therefore adds at the end, and call order sets the page's order.
   */
  private LinearLayout addElement(LinearLayout detailsContainer, String layoutName) {
    LinearLayout layout = (LinearLayout) inflater.inflate(ResourceUtil.getLayoutResourceId(context,
      layoutName), detailsContainer, false);
    detailsContainer.addView(layout);
    return layout;
  }
}
