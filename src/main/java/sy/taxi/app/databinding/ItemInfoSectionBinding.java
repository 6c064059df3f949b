/*
 * Exposes the item_info_section layout as a LinearLayout root with the LinearLayout
 * infoSectionCard and the TextView infoSectionTitle. inflate builds the view tree and passes it to
 * bind, which confirms both children exist before it constructs the binding.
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

import sy.taxi.app.R;

public final class ItemInfoSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout infoSectionCard;

  @NonNull
  public final TextView infoSectionTitle;

  private ItemInfoSectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout infoSectionCard, @NonNull TextView infoSectionTitle) {
    this.rootView = rootView;
    this.infoSectionCard = infoSectionCard;
    this.infoSectionTitle = infoSectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInfoSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInfoSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation and attachment separate; when attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.item_info_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInfoSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Both lookups must succeed. If infoSectionCard is missing, the method exits before
    // infoSectionTitle is searched and the message names infoSectionCard.
    missingId: {
      id = R.id.infoSectionCard;
      LinearLayout infoSectionCard = ViewBindings.findChildViewById(rootView, id);
      if (infoSectionCard == null) {
        break missingId;
      }

      id = R.id.infoSectionTitle;
      TextView infoSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoSectionTitle == null) {
        break missingId;
      }

      return new ItemInfoSectionBinding((LinearLayout) rootView, infoSectionCard, infoSectionTitle);
    }
    // getResourceName expands the int id into a name, so the thrown NullPointerException says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
