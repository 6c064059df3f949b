/*
 * Gives typed, final references to the views with ids in the activity_statement layout, whose root
 * is a LinearLayout. The inflate overloads inflate the layout and always call bind. bind looks up
 * each required view under the root in a fixed order and hands them all to the private
 * constructor. The first missing id stops the process with an exception naming that id, so any
 * instance that exists has all twelve child fields filled.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class ActivityStatementBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout. It is not itself one of the looked-up children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout stmtActions;

  @NonNull
  public final ImageButton stmtBack;

  @NonNull
  public final LinearLayout stmtErrorCard;

  @NonNull
  public final TextView stmtErrorText;

  @NonNull
  public final FrameLayout stmtHost;

  @NonNull
  public final MaterialButton stmtPrintButton;

  @NonNull
  public final ProgressBar stmtProgress;

  @NonNull
  public final MaterialButton stmtRetryButton;

  @NonNull
  public final NestedScrollView stmtScroll;

  @NonNull
  public final MaterialButton stmtShareButton;

  @NonNull
  public final TextView stmtSubtitle;

  /**
   * Like every field here, this is assigned once in the constructor and never reassigned.
   */
  @NonNull
  public final SwipeRefreshLayout stmtSwipe;

  /**
   * Private, so instances come only from bind, after every argument has been checked non-null.
   */
  private ActivityStatementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout stmtActions, @NonNull ImageButton stmtBack,
      @NonNull LinearLayout stmtErrorCard, @NonNull TextView stmtErrorText,
      @NonNull FrameLayout stmtHost, @NonNull MaterialButton stmtPrintButton,
      @NonNull ProgressBar stmtProgress, @NonNull MaterialButton stmtRetryButton,
      @NonNull NestedScrollView stmtScroll, @NonNull MaterialButton stmtShareButton,
      @NonNull TextView stmtSubtitle, @NonNull SwipeRefreshLayout stmtSwipe) {
    this.rootView = rootView;
    this.stmtActions = stmtActions;
    this.stmtBack = stmtBack;
    this.stmtErrorCard = stmtErrorCard;
    this.stmtErrorText = stmtErrorText;
    this.stmtHost = stmtHost;
    this.stmtPrintButton = stmtPrintButton;
    this.stmtProgress = stmtProgress;
    this.stmtRetryButton = stmtRetryButton;
    this.stmtScroll = stmtScroll;
    this.stmtShareButton = stmtShareButton;
    this.stmtSubtitle = stmtSubtitle;
    this.stmtSwipe = stmtSwipe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root's layout params unresolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the layout root, not the parent, is returned. Passing a
    // parent still lets it supply the root's layout params, and attaching is done below only on
    // request.
    View root = inflater.inflate(R.layout.activity_statement, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatementBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // On any null lookup, the break jumps past the return to the throw below, with id left at the
    // failed lookup. For example, if stmtProgress is missing, the first six lookups pass and the
    // error names stmtProgress. The views after it are never checked.
    missingId: {
      id = R.id.stmtActions;
      // findChildViewById returns null when the id is absent. The cast to the declared type fails
      // with ClassCastException if the layout uses a different class, as with the MaterialButton
      // fields.
      LinearLayout stmtActions = ViewBindings.findChildViewById(rootView, id);
      if (stmtActions == null) {
        break missingId;
      }

      id = R.id.stmtBack;
      ImageButton stmtBack = ViewBindings.findChildViewById(rootView, id);
      if (stmtBack == null) {
        break missingId;
      }

      id = R.id.stmtErrorCard;
      LinearLayout stmtErrorCard = ViewBindings.findChildViewById(rootView, id);
      if (stmtErrorCard == null) {
        break missingId;
      }

      id = R.id.stmtErrorText;
      TextView stmtErrorText = ViewBindings.findChildViewById(rootView, id);
      if (stmtErrorText == null) {
        break missingId;
      }

      id = R.id.stmtHost;
      FrameLayout stmtHost = ViewBindings.findChildViewById(rootView, id);
      if (stmtHost == null) {
        break missingId;
      }

      id = R.id.stmtPrintButton;
      MaterialButton stmtPrintButton = ViewBindings.findChildViewById(rootView, id);
      if (stmtPrintButton == null) {
        break missingId;
      }

      id = R.id.stmtProgress;
      ProgressBar stmtProgress = ViewBindings.findChildViewById(rootView, id);
      if (stmtProgress == null) {
        break missingId;
      }

      id = R.id.stmtRetryButton;
      MaterialButton stmtRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (stmtRetryButton == null) {
        break missingId;
      }

      id = R.id.stmtScroll;
      NestedScrollView stmtScroll = ViewBindings.findChildViewById(rootView, id);
      if (stmtScroll == null) {
        break missingId;
      }

      id = R.id.stmtShareButton;
      MaterialButton stmtShareButton = ViewBindings.findChildViewById(rootView, id);
      if (stmtShareButton == null) {
        break missingId;
      }

      id = R.id.stmtSubtitle;
      TextView stmtSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (stmtSubtitle == null) {
        break missingId;
      }

      id = R.id.stmtSwipe;
      SwipeRefreshLayout stmtSwipe = ViewBindings.findChildViewById(rootView, id);
      if (stmtSwipe == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a LinearLayout.
      // Argument order must match the constructor, and swapping two same-typed views would still
      // compile.
      return new ActivityStatementBinding((LinearLayout) rootView, stmtActions, stmtBack,
          stmtErrorCard, stmtErrorText, stmtHost, stmtPrintButton, stmtProgress, stmtRetryButton,
          stmtScroll, stmtShareButton, stmtSubtitle, stmtSwipe);
    }
    // Turns the failed numeric id into its full package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces as a NullPointerException, not a resource exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
