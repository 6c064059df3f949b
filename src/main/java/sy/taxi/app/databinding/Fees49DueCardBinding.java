/*
 * Binds the fees49_due_card layout: a LinearLayout root with the ImageView f49DueIcon, the
 * TextViews f49DueTitle, f49DueAmount, f49DueDate and f49DueCountdown, and the MaterialButton
 * f49DuePay. An instance comes from inflate or from bind on an existing view. bind resolves six
 * children by id, takes f49DueRoot from the root itself, and then passes all of them to the
 * private constructor.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

public final class Fees49DueCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView f49DueAmount;

  @NonNull
  public final TextView f49DueCountdown;

  @NonNull
  public final TextView f49DueDate;

  @NonNull
  public final ImageView f49DueIcon;

  @NonNull
  public final MaterialButton f49DuePay;

  /**
   * This is the same object as rootView and the view returned by getRoot(), exposed under its own
   * name.
   */
  @NonNull
  public final LinearLayout f49DueRoot;

  @NonNull
  public final TextView f49DueTitle;

  private Fees49DueCardBinding(@NonNull LinearLayout rootView, @NonNull TextView f49DueAmount,
      @NonNull TextView f49DueCountdown, @NonNull TextView f49DueDate,
      @NonNull ImageView f49DueIcon, @NonNull MaterialButton f49DuePay,
      @NonNull LinearLayout f49DueRoot, @NonNull TextView f49DueTitle) {
    this.rootView = rootView;
    this.f49DueAmount = f49DueAmount;
    this.f49DueCountdown = f49DueCountdown;
    this.f49DueDate = f49DueDate;
    this.f49DueIcon = f49DueIcon;
    this.f49DuePay = f49DuePay;
    this.f49DueRoot = f49DueRoot;
    this.f49DueTitle = f49DueTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Fees49DueCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Fees49DueCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null it only provides layout parameters here; the root is attached
    // separately below.
    View root = inflater.inflate(R.layout.fees49_due_card, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true but parent is null, because nothing checks parent before
      // this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Fees49DueCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block gives every failed lookup one shared exit that reports the id assigned
    // last. For example, a missing f49DuePay leaves id set to that button's id.
    missingId: {
      id = R.id.f49DueAmount;
      TextView f49DueAmount = ViewBindings.findChildViewById(rootView, id);
      if (f49DueAmount == null) {
        break missingId;
      }

      id = R.id.f49DueCountdown;
      TextView f49DueCountdown = ViewBindings.findChildViewById(rootView, id);
      if (f49DueCountdown == null) {
        break missingId;
      }

      id = R.id.f49DueDate;
      TextView f49DueDate = ViewBindings.findChildViewById(rootView, id);
      if (f49DueDate == null) {
        break missingId;
      }

      id = R.id.f49DueIcon;
      ImageView f49DueIcon = ViewBindings.findChildViewById(rootView, id);
      if (f49DueIcon == null) {
        break missingId;
      }

      id = R.id.f49DuePay;
      MaterialButton f49DuePay = ViewBindings.findChildViewById(rootView, id);
      if (f49DuePay == null) {
        break missingId;
      }

      // f49DueRoot is the root view itself, taken by cast rather than by a child lookup. It
      // therefore never causes the missing-view exception and does not change id.
      LinearLayout f49DueRoot = (LinearLayout) rootView;

      id = R.id.f49DueTitle;
      TextView f49DueTitle = ViewBindings.findChildViewById(rootView, id);
      if (f49DueTitle == null) {
        break missingId;
      }

      // rootView is cast twice, once for the root field and once as f49DueRoot, so both fields
      // hold the same LinearLayout.
      return new Fees49DueCardBinding((LinearLayout) rootView, f49DueAmount, f49DueCountdown,
          f49DueDate, f49DueIcon, f49DuePay, f49DueRoot, f49DueTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
