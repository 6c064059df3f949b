/*
 * Binds item_driver: a LinearLayout root with the MaterialButton chooseButton, the TextViews
 * nameText, detailText, etaText and priceText, and a plain View statusDot. Both inflate overloads
 * end in bind. bind checks the six children in the alphabetical order of their field names and
 * builds the binding only after all six are found.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

public final class ItemDriverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton chooseButton;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView etaText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView priceText;

  /**
   * Typed as a plain View, so any view class the layout uses under this id satisfies the lookup.
   */
  @NonNull
  public final View statusDot;

  private ItemDriverBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton chooseButton, @NonNull TextView detailText,
      @NonNull TextView etaText, @NonNull TextView nameText, @NonNull TextView priceText,
      @NonNull View statusDot) {
    this.rootView = rootView;
    this.chooseButton = chooseButton;
    this.detailText = detailText;
    this.etaText = etaText;
    this.nameText = nameText;
    this.priceText = priceText;
    this.statusDot = statusDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDriverBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is inflated detached and without a container's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDriverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so its layout parameters apply, while false keeps the inflater from
    // attaching the view. When attachment is requested, the addView below does it.
    View root = inflater.inflate(R.layout.item_driver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDriverBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Example: if every view but etaText is present, chooseButton and detailText pass and the
    // etaText lookup returns null. The exception then names etaText, and nameText, priceText and
    // statusDot are never looked up.
    missingId: {
      id = R.id.chooseButton;
      MaterialButton chooseButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseButton == null) {
        break missingId;
      }

      id = R.id.detailText;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.etaText;
      TextView etaText = ViewBindings.findChildViewById(rootView, id);
      if (etaText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.statusDot;
      View statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      // This cast fixes the root's type as LinearLayout; any other root type throws a
      // ClassCastException here.
      return new ItemDriverBinding((LinearLayout) rootView, chooseButton, detailText, etaText,
          nameText, priceText, statusDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
