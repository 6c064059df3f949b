/*
 * Wraps the trip_panel_search layout in typed references to its nine child views. inflate produces
 * the view tree and passes the root to bind. bind looks up each child by id and either returns a
 * complete binding or throws naming the first child it could not find. Instances are immutable
 * holders: the root plus final widget fields, created only by bind.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

/**
 * Exposes the search panel's widgets, a MaterialButton, three TextViews, three ImageButtons and
 * two Spinners, as public final fields.
 */
public final class TripPanelSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton searchButton;

  @NonNull
  public final TextView searchDate;

  @NonNull
  public final ImageButton searchDateClear;

  @NonNull
  public final TextView searchFrom;

  @NonNull
  public final ImageButton searchFromClear;

  @NonNull
  public final Spinner searchSeats;

  @NonNull
  public final TextView searchTo;

  @NonNull
  public final ImageButton searchToClear;

  @NonNull
  public final Spinner searchType;

  /**
   * Only bind calls this, and only once every argument has been found.
   */
  private TripPanelSearchBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton searchButton, @NonNull TextView searchDate,
      @NonNull ImageButton searchDateClear, @NonNull TextView searchFrom,
      @NonNull ImageButton searchFromClear, @NonNull Spinner searchSeats,
      @NonNull TextView searchTo, @NonNull ImageButton searchToClear,
      @NonNull Spinner searchType) {
    this.rootView = rootView;
    this.searchButton = searchButton;
    this.searchDate = searchDate;
    this.searchDateClear = searchDateClear;
    this.searchFrom = searchFrom;
    this.searchFromClear = searchFromClear;
    this.searchSeats = searchSeats;
    this.searchTo = searchTo;
    this.searchToClear = searchToClear;
    this.searchType = searchType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Always the LinearLayout that bind received, not a copy or a new view.
    return rootView;
  }

  @NonNull
  public static TripPanelSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: the root is inflated without a parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripPanelSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the call returns the inflated root rather than the parent. The parent, if
    // any, still supplies layout params.
    View root = inflater.inflate(R.layout.trip_panel_search, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripPanelSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null lookup breaks out of this block to the throw below. Reaching the return requires all
    // nine views.
    missingId: {
      // The order of these lookups decides which id is named when several are missing.
      // searchButton is checked first, searchType last.
      id = R.id.searchButton;
      MaterialButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchDate;
      TextView searchDate = ViewBindings.findChildViewById(rootView, id);
      if (searchDate == null) {
        break missingId;
      }

      id = R.id.searchDateClear;
      ImageButton searchDateClear = ViewBindings.findChildViewById(rootView, id);
      if (searchDateClear == null) {
        break missingId;
      }

      id = R.id.searchFrom;
      TextView searchFrom = ViewBindings.findChildViewById(rootView, id);
      if (searchFrom == null) {
        break missingId;
      }

      id = R.id.searchFromClear;
      ImageButton searchFromClear = ViewBindings.findChildViewById(rootView, id);
      if (searchFromClear == null) {
        break missingId;
      }

      id = R.id.searchSeats;
      Spinner searchSeats = ViewBindings.findChildViewById(rootView, id);
      if (searchSeats == null) {
        break missingId;
      }

      id = R.id.searchTo;
      TextView searchTo = ViewBindings.findChildViewById(rootView, id);
      if (searchTo == null) {
        break missingId;
      }

      id = R.id.searchToClear;
      ImageButton searchToClear = ViewBindings.findChildViewById(rootView, id);
      if (searchToClear == null) {
        break missingId;
      }

      id = R.id.searchType;
      Spinner searchType = ViewBindings.findChildViewById(rootView, id);
      if (searchType == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new TripPanelSearchBinding((LinearLayout) rootView, searchButton, searchDate,
          searchDateClear, searchFrom, searchFromClear, searchSeats, searchTo, searchToClear,
          searchType);
    }
    // Converts the last id tried into its resource name, such as sy.taxi.app:id/searchTo, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
