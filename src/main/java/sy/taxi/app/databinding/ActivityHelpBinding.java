/*
 * Holds direct references to the six widgets of the activity_help layout so callers avoid repeated
 * id searches. The inflate overloads build the tree from R.layout.activity_help and hand its root
 * to bind. bind resolves each child by id and then builds an immutable holder, or throws a
 * NullPointerException naming the first id it could not resolve. The layout root must be a
 * LinearLayout, and getRoot returns it as the screen's content view.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import sy.taxi.app.R;

public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton helpBack;

  @NonNull
  public final ChipGroup helpChips;

  @NonNull
  public final EditText helpInput;

  @NonNull
  public final LinearLayout helpLog;

  @NonNull
  public final ScrollView helpScroll;

  @NonNull
  public final Button helpSend;

  private ActivityHelpBinding(@NonNull LinearLayout rootView, @NonNull ImageButton helpBack,
      @NonNull ChipGroup helpChips, @NonNull EditText helpInput, @NonNull LinearLayout helpLog,
      @NonNull ScrollView helpScroll, @NonNull Button helpSend) {
    this.rootView = rootView;
    this.helpBack = helpBack;
    this.helpChips = helpChips;
    this.helpInput = helpInput;
    this.helpLog = helpLog;
    this.helpScroll = helpScroll;
    this.helpSend = helpSend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout params from the
    // parent's type while still returning the layout root itself. Setting attachToParent true with
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks out of this block to the error path, so the return at its end runs
    // only when all six views were found.
    missingId: {
      id = R.id.helpBack;
      ImageButton helpBack = ViewBindings.findChildViewById(rootView, id);
      if (helpBack == null) {
        break missingId;
      }

      id = R.id.helpChips;
      ChipGroup helpChips = ViewBindings.findChildViewById(rootView, id);
      if (helpChips == null) {
        break missingId;
      }

      id = R.id.helpInput;
      EditText helpInput = ViewBindings.findChildViewById(rootView, id);
      if (helpInput == null) {
        break missingId;
      }

      id = R.id.helpLog;
      LinearLayout helpLog = ViewBindings.findChildViewById(rootView, id);
      if (helpLog == null) {
        break missingId;
      }

      id = R.id.helpScroll;
      ScrollView helpScroll = ViewBindings.findChildViewById(rootView, id);
      if (helpScroll == null) {
        break missingId;
      }

      id = R.id.helpSend;
      Button helpSend = ViewBindings.findChildViewById(rootView, id);
      if (helpSend == null) {
        break missingId;
      }

      return new ActivityHelpBinding((LinearLayout) rootView, helpBack, helpChips, helpInput,
          helpLog, helpScroll, helpSend);
    }
    // Example: if helpBack and helpChips exist but helpInput does not, id holds R.id.helpInput
    // here, and the message ends with its full resource name in the form package:id/helpInput.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
