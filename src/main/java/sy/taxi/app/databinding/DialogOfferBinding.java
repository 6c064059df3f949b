/*
 * Gives typed, final references to the six views with ids in the dialog_offer layout, whose root
 * is a LinearLayout. Either inflate overload inflates the layout and calls bind. bind finds each
 * view under the root in a fixed order and passes them to the private constructor. The first
 * missing id raises an exception naming it, so no partly filled instance is ever returned.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

public final class DialogOfferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView offerFee;

  @NonNull
  public final TextView offerHint;

  @NonNull
  public final EditText offerMessage;

  @NonNull
  public final MaterialButton offerMinus;

  @NonNull
  public final MaterialButton offerPlus;

  @NonNull
  public final EditText offerPriceInput;

  /**
   * Private, so bind is the only path to an instance, and only after all six lookups return
   * non-null.
   */
  private DialogOfferBinding(@NonNull LinearLayout rootView, @NonNull TextView offerFee,
      @NonNull TextView offerHint, @NonNull EditText offerMessage,
      @NonNull MaterialButton offerMinus, @NonNull MaterialButton offerPlus,
      @NonNull EditText offerPriceInput) {
    this.rootView = rootView;
    this.offerFee = offerFee;
    this.offerHint = offerHint;
    this.offerMessage = offerMessage;
    this.offerMinus = offerMinus;
    this.offerPlus = offerPlus;
    this.offerPriceInput = offerPriceInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout root comes back itself. A parent, if given, only
    // supplies layout params unless attachToParent then adds it.
    View root = inflater.inflate(R.layout.dialog_offer, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOfferBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any null lookup breaks to the throw below with id still set to that lookup. For example, a
    // missing offerPlus is reported even if offerPriceInput is also missing, because the search
    // stops at the first failure.
    missingId: {
      id = R.id.offerFee;
      TextView offerFee = ViewBindings.findChildViewById(rootView, id);
      if (offerFee == null) {
        break missingId;
      }

      id = R.id.offerHint;
      TextView offerHint = ViewBindings.findChildViewById(rootView, id);
      if (offerHint == null) {
        break missingId;
      }

      id = R.id.offerMessage;
      EditText offerMessage = ViewBindings.findChildViewById(rootView, id);
      if (offerMessage == null) {
        break missingId;
      }

      id = R.id.offerMinus;
      MaterialButton offerMinus = ViewBindings.findChildViewById(rootView, id);
      if (offerMinus == null) {
        break missingId;
      }

      id = R.id.offerPlus;
      MaterialButton offerPlus = ViewBindings.findChildViewById(rootView, id);
      if (offerPlus == null) {
        break missingId;
      }

      id = R.id.offerPriceInput;
      EditText offerPriceInput = ViewBindings.findChildViewById(rootView, id);
      if (offerPriceInput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout. Arguments must match
      // the constructor's order, and swapping offerMinus with offerPlus would compile silently.
      return new DialogOfferBinding((LinearLayout) rootView, offerFee, offerHint, offerMessage,
          offerMinus, offerPlus, offerPriceInput);
    }
    // Converts the numeric id into its full package:type/entry resource name for the message,
    // which surfaces as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
