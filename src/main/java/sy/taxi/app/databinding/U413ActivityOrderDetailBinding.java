/*
 * Binds the u413_activity_order_detail layout: inflate creates the tree, and bind resolves seven
 * child views, including an osmdroid MapView, into final fields of an immutable holder. The
 * process is all or nothing. If any required view is absent, bind throws with that view's resource
 * name and no instance is made.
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
 * Gives typed access to the order detail screen's views, with the LinearLayout root kept private
 * behind getRoot.
 */
public final class U413ActivityOrderDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton odBack;

  @NonNull
  public final LinearLayout odContent;

  @NonNull
  public final MapView odMap;

  @NonNull
  public final ImageButton odMapStyle;

  @NonNull
  public final ProgressBar odProgress;

  @NonNull
  public final TextView odSubtitle;

  @NonNull
  public final TextView odTitle;

  /**
   * Reachable only from bind, after every lookup succeeded.
   */
  private U413ActivityOrderDetailBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton odBack, @NonNull LinearLayout odContent, @NonNull MapView odMap,
      @NonNull ImageButton odMapStyle, @NonNull ProgressBar odProgress,
      @NonNull TextView odSubtitle, @NonNull TextView odTitle) {
    this.rootView = rootView;
    this.odBack = odBack;
    this.odContent = odContent;
    this.odMap = odMap;
    this.odMapStyle = odMapStyle;
    this.odProgress = odProgress;
    this.odSubtitle = odSubtitle;
    this.odTitle = odTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static U413ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static U413ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the return value is the root itself. Attaching, when
    // asked, happens separately below.
    View root = inflater.inflate(R.layout.u413_activity_order_detail, parent, false);
    // A true attachToParent with a null parent makes addView throw.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static U413ActivityOrderDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labelled block is the only route to the exception. Falling through is
    // impossible because the block ends in a return.
    missingId: {
      id = R.id.odBack;
      ImageButton odBack = ViewBindings.findChildViewById(rootView, id);
      if (odBack == null) {
        break missingId;
      }

      id = R.id.odContent;
      LinearLayout odContent = ViewBindings.findChildViewById(rootView, id);
      if (odContent == null) {
        break missingId;
      }

      id = R.id.odMap;
      // The map is looked up and null-checked the same way as plain widgets. Its type comes only
      // from the assignment target.
      MapView odMap = ViewBindings.findChildViewById(rootView, id);
      if (odMap == null) {
        break missingId;
      }

      id = R.id.odMapStyle;
      ImageButton odMapStyle = ViewBindings.findChildViewById(rootView, id);
      if (odMapStyle == null) {
        break missingId;
      }

      id = R.id.odProgress;
      ProgressBar odProgress = ViewBindings.findChildViewById(rootView, id);
      if (odProgress == null) {
        break missingId;
      }

      id = R.id.odSubtitle;
      TextView odSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (odSubtitle == null) {
        break missingId;
      }

      id = R.id.odTitle;
      TextView odTitle = ViewBindings.findChildViewById(rootView, id);
      if (odTitle == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout. Any other root type throws ClassCastException
      // here.
      return new U413ActivityOrderDetailBinding((LinearLayout) rootView, odBack, odContent, odMap,
          odMapStyle, odProgress, odSubtitle, odTitle);
    }
    // id names whichever lookup broke the block, for example sy.taxi.app:id/odMap if the map is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
