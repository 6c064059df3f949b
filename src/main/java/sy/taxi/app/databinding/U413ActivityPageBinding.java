/*
 * Binds the u413_activity_page layout, whose eight required children include a SwipeRefreshLayout
 * and a NestedScrollView as well as title, subtitle, icon, progress and back widgets. inflate
 * builds the tree and defers to bind. bind finds each child by id in a fixed order, then passes
 * them all to the private constructor. A missing child stops binding with a NullPointerException
 * naming it, so every instance handed out has all eight fields set.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

/**
 * Immutable holder of the page screen's views. Nothing here changes the views; callers configure
 * them through the public fields.
 */
public final class U413ActivityPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field references the one view found under its id during bind.
   */
  @NonNull
  public final ImageButton u413Back;

  @NonNull
  public final LinearLayout u413Content;

  @NonNull
  public final ImageView u413Icon;

  @NonNull
  public final ProgressBar u413Progress;

  @NonNull
  public final NestedScrollView u413Scroll;

  @NonNull
  public final TextView u413Subtitle;

  @NonNull
  public final SwipeRefreshLayout u413Swipe;

  @NonNull
  public final TextView u413Title;

  /**
   * Called only by bind, with arguments in the same order as the lookups.
   */
  private U413ActivityPageBinding(@NonNull LinearLayout rootView, @NonNull ImageButton u413Back,
      @NonNull LinearLayout u413Content, @NonNull ImageView u413Icon,
      @NonNull ProgressBar u413Progress, @NonNull NestedScrollView u413Scroll,
      @NonNull TextView u413Subtitle, @NonNull SwipeRefreshLayout u413Swipe,
      @NonNull TextView u413Title) {
    this.rootView = rootView;
    this.u413Back = u413Back;
    this.u413Content = u413Content;
    this.u413Icon = u413Icon;
    this.u413Progress = u413Progress;
    this.u413Scroll = u413Scroll;
    this.u413Subtitle = u413Subtitle;
    this.u413Swipe = u413Swipe;
    this.u413Title = u413Title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static U413ActivityPageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static U413ActivityPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned value as the inflated root, which bind depends on. Any
    // attach is done by hand below.
    View root = inflater.inflate(R.layout.u413_activity_page, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static U413ActivityPageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // All eight lookups must succeed to reach the return. The first null jumps past it to the
    // exception.
    missingId: {
      id = R.id.u413Back;
      ImageButton u413Back = ViewBindings.findChildViewById(rootView, id);
      if (u413Back == null) {
        break missingId;
      }

      id = R.id.u413Content;
      LinearLayout u413Content = ViewBindings.findChildViewById(rootView, id);
      if (u413Content == null) {
        break missingId;
      }

      id = R.id.u413Icon;
      ImageView u413Icon = ViewBindings.findChildViewById(rootView, id);
      if (u413Icon == null) {
        break missingId;
      }

      id = R.id.u413Progress;
      ProgressBar u413Progress = ViewBindings.findChildViewById(rootView, id);
      if (u413Progress == null) {
        break missingId;
      }

      id = R.id.u413Scroll;
      // The scroll and swipe containers are checked like leaf widgets, and a missing one fails
      // binding just the same.
      NestedScrollView u413Scroll = ViewBindings.findChildViewById(rootView, id);
      if (u413Scroll == null) {
        break missingId;
      }

      id = R.id.u413Subtitle;
      TextView u413Subtitle = ViewBindings.findChildViewById(rootView, id);
      if (u413Subtitle == null) {
        break missingId;
      }

      id = R.id.u413Swipe;
      SwipeRefreshLayout u413Swipe = ViewBindings.findChildViewById(rootView, id);
      if (u413Swipe == null) {
        break missingId;
      }

      id = R.id.u413Title;
      TextView u413Title = ViewBindings.findChildViewById(rootView, id);
      if (u413Title == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new U413ActivityPageBinding((LinearLayout) rootView, u413Back, u413Content, u413Icon,
          u413Progress, u413Scroll, u413Subtitle, u413Swipe, u413Title);
    }
    // The message uses the resource name of the failed id, for example sy.taxi.app:id/u413Swipe,
    // rather than its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
