/*
 * Binds the u413_activity_saved_places layout to seven typed fields, among them an osmdroid
 * MapView. inflate creates the view tree and passes the root to bind. bind resolves each child by
 * id and builds the holder only when none is missing. Otherwise it throws with the missing view's
 * resource name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.osmdroid.views.MapView;

import sy.taxi.app.R;

/**
 * Read-only holder for the saved places screen's views, built solely through bind.
 */
public final class U413ActivitySavedPlacesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton spBack;

  @NonNull
  public final LinearLayout spContent;

  @NonNull
  public final MapView spMap;

  @NonNull
  public final ImageButton spMapStyle;

  @NonNull
  public final ProgressBar spProgress;

  @NonNull
  public final TextView spSubtitle;

  @NonNull
  public final TextView spTitle;

  /**
   * Private. Only bind calls it, with all seven lookups already non-null.
   */
  private U413ActivitySavedPlacesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton spBack, @NonNull LinearLayout spContent, @NonNull MapView spMap,
      @NonNull ImageButton spMapStyle, @NonNull ProgressBar spProgress,
      @NonNull TextView spSubtitle, @NonNull TextView spTitle) {
    this.rootView = rootView;
    this.spBack = spBack;
    this.spContent = spContent;
    this.spMap = spMap;
    this.spMapStyle = spMapStyle;
    this.spProgress = spProgress;
    this.spSubtitle = spSubtitle;
    this.spTitle = spTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static U413ActivitySavedPlacesBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a root with no parent, not yet attached to any hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static U413ActivitySavedPlacesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root, not the parent.
    View root = inflater.inflate(R.layout.u413_activity_saved_places, parent, false);
    // If attachToParent is true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static U413ActivitySavedPlacesBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A null from any lookup breaks to the throw. Success ends in the return.
    missingId: {
      id = R.id.spBack;
      ImageButton spBack = ViewBindings.findChildViewById(rootView, id);
      if (spBack == null) {
        break missingId;
      }

      id = R.id.spContent;
      LinearLayout spContent = ViewBindings.findChildViewById(rootView, id);
      if (spContent == null) {
        break missingId;
      }

      id = R.id.spMap;
      // The map counts as required like every other child. Its absence aborts binding.
      MapView spMap = ViewBindings.findChildViewById(rootView, id);
      if (spMap == null) {
        break missingId;
      }

      id = R.id.spMapStyle;
      ImageButton spMapStyle = ViewBindings.findChildViewById(rootView, id);
      if (spMapStyle == null) {
        break missingId;
      }

      id = R.id.spProgress;
      ProgressBar spProgress = ViewBindings.findChildViewById(rootView, id);
      if (spProgress == null) {
        break missingId;
      }

      id = R.id.spSubtitle;
      TextView spSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (spSubtitle == null) {
        break missingId;
      }

      id = R.id.spTitle;
      TextView spTitle = ViewBindings.findChildViewById(rootView, id);
      if (spTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new U413ActivitySavedPlacesBinding((LinearLayout) rootView, spBack, spContent, spMap,
          spMapStyle, spProgress, spSubtitle, spTitle);
    }
    // Reports the failed id by resource name, for example sy.taxi.app:id/spTitle when the title is
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
