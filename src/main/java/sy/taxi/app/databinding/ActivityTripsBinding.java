/*
 * Gives typed, final references to the views with ids in the activity_trips layout. Two of its
 * entries, panelPublish and panelSearch, are included sub-layouts held as their own binding
 * objects rather than raw views. The inflate overloads always end in bind. bind finds the two
 * panel roots, hands each to that panel binding's bind, then finds the remaining views in a fixed
 * order. Every lookup must succeed before the private constructor receives the results.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

public final class ActivityTripsBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding whose root is the view with id panelPublish. Its own children are reached
   * through this object, not through fields of this class.
   */
  @NonNull
  public final TripPanelPublishBinding panelPublish;

  /**
   * Built the same way as panelPublish, from the view with id panelSearch.
   */
  @NonNull
  public final TripPanelSearchBinding panelSearch;

  @NonNull
  public final TextView tabBookings;

  @NonNull
  public final TextView tabMine;

  @NonNull
  public final TextView tabPublish;

  @NonNull
  public final TextView tabSearch;

  @NonNull
  public final ImageButton tripsBack;

  @NonNull
  public final LinearLayout tripsList;

  @NonNull
  public final ProgressBar tripsProgress;

  @NonNull
  public final MaterialButton tripsRetry;

  @NonNull
  public final NestedScrollView tripsScroll;

  @NonNull
  public final TextView tripsSectionTitle;

  @NonNull
  public final TextView tripsState;

  @NonNull
  public final LinearLayout tripsStateBox;

  @NonNull
  public final SwipeRefreshLayout tripsSwipe;

  /**
   * Private, so only bind creates instances, after checking every argument non-null.
   */
  private ActivityTripsBinding(@NonNull LinearLayout rootView,
      @NonNull TripPanelPublishBinding panelPublish, @NonNull TripPanelSearchBinding panelSearch,
      @NonNull TextView tabBookings, @NonNull TextView tabMine, @NonNull TextView tabPublish,
      @NonNull TextView tabSearch, @NonNull ImageButton tripsBack, @NonNull LinearLayout tripsList,
      @NonNull ProgressBar tripsProgress, @NonNull MaterialButton tripsRetry,
      @NonNull NestedScrollView tripsScroll, @NonNull TextView tripsSectionTitle,
      @NonNull TextView tripsState, @NonNull LinearLayout tripsStateBox,
      @NonNull SwipeRefreshLayout tripsSwipe) {
    this.rootView = rootView;
    this.panelPublish = panelPublish;
    this.panelSearch = panelSearch;
    this.tabBookings = tabBookings;
    this.tabMine = tabMine;
    this.tabPublish = tabPublish;
    this.tabSearch = tabSearch;
    this.tripsBack = tripsBack;
    this.tripsList = tripsList;
    this.tripsProgress = tripsProgress;
    this.tripsRetry = tripsRetry;
    this.tripsScroll = tripsScroll;
    this.tripsSectionTitle = tripsSectionTitle;
    this.tripsState = tripsState;
    this.tripsStateBox = tripsStateBox;
    this.tripsSwipe = tripsSwipe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTripsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTripsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned view is the layout root. A non-null parent
    // still provides layout params, and attaching happens below only when requested.
    View root = inflater.inflate(R.layout.activity_trips, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTripsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null lookup breaks to the throw after this block, with id still set to the failed lookup.
    // For example, if tripsRetry is absent, the error names tripsRetry and the five views after it
    // are never checked.
    missingId: {
      id = R.id.panelPublish;
      // Kept as a plain View because it is only needed as the root passed to the panel's own bind.
      View panelPublish = ViewBindings.findChildViewById(rootView, id);
      if (panelPublish == null) {
        break missingId;
      }
      // Nothing here catches what TripPanelPublishBinding.bind raises. Any exception from it
      // leaves this method before panelSearch or the later views are looked up.
      TripPanelPublishBinding binding_panelPublish = TripPanelPublishBinding.bind(panelPublish);

      id = R.id.panelSearch;
      View panelSearch = ViewBindings.findChildViewById(rootView, id);
      if (panelSearch == null) {
        break missingId;
      }
      // Runs only after panelPublish has been found and bound, so the panels are always bound in
      // this order.
      TripPanelSearchBinding binding_panelSearch = TripPanelSearchBinding.bind(panelSearch);

      id = R.id.tabBookings;
      // The cast to TextView fails with ClassCastException if the view with this id is of another
      // class.
      TextView tabBookings = ViewBindings.findChildViewById(rootView, id);
      if (tabBookings == null) {
        break missingId;
      }

      id = R.id.tabMine;
      TextView tabMine = ViewBindings.findChildViewById(rootView, id);
      if (tabMine == null) {
        break missingId;
      }

      id = R.id.tabPublish;
      TextView tabPublish = ViewBindings.findChildViewById(rootView, id);
      if (tabPublish == null) {
        break missingId;
      }

      id = R.id.tabSearch;
      TextView tabSearch = ViewBindings.findChildViewById(rootView, id);
      if (tabSearch == null) {
        break missingId;
      }

      id = R.id.tripsBack;
      ImageButton tripsBack = ViewBindings.findChildViewById(rootView, id);
      if (tripsBack == null) {
        break missingId;
      }

      id = R.id.tripsList;
      LinearLayout tripsList = ViewBindings.findChildViewById(rootView, id);
      if (tripsList == null) {
        break missingId;
      }

      id = R.id.tripsProgress;
      ProgressBar tripsProgress = ViewBindings.findChildViewById(rootView, id);
      if (tripsProgress == null) {
        break missingId;
      }

      id = R.id.tripsRetry;
      MaterialButton tripsRetry = ViewBindings.findChildViewById(rootView, id);
      if (tripsRetry == null) {
        break missingId;
      }

      id = R.id.tripsScroll;
      NestedScrollView tripsScroll = ViewBindings.findChildViewById(rootView, id);
      if (tripsScroll == null) {
        break missingId;
      }

      id = R.id.tripsSectionTitle;
      TextView tripsSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tripsSectionTitle == null) {
        break missingId;
      }

      id = R.id.tripsState;
      TextView tripsState = ViewBindings.findChildViewById(rootView, id);
      if (tripsState == null) {
        break missingId;
      }

      id = R.id.tripsStateBox;
      LinearLayout tripsStateBox = ViewBindings.findChildViewById(rootView, id);
      if (tripsStateBox == null) {
        break missingId;
      }

      id = R.id.tripsSwipe;
      SwipeRefreshLayout tripsSwipe = ViewBindings.findChildViewById(rootView, id);
      if (tripsSwipe == null) {
        break missingId;
      }

      // Passes the nested binding objects, not the raw panel views, into the constructor. The root
      // cast throws if the layout root is not a LinearLayout.
      return new ActivityTripsBinding((LinearLayout) rootView, binding_panelPublish,
          binding_panelSearch, tabBookings, tabMine, tabPublish, tabSearch, tripsBack, tripsList,
          tripsProgress, tripsRetry, tripsScroll, tripsSectionTitle, tripsState, tripsStateBox,
          tripsSwipe);
    }
    // Turns the failed id into its full package:type/entry name so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
