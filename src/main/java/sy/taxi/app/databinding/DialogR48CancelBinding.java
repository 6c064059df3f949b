/*
 * Binds the dialog_r48_cancel layout to typed fields: a ScrollView root holding the TextView
 * cancelFee and the RadioGroup reasonGroup. Both inflate overloads end in bind, which can also be
 * called on a view inflated elsewhere. bind checks each required child before the private
 * constructor runs, so a returned binding never holds a null field.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

public final class DialogR48CancelBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView cancelFee;

  @NonNull
  public final RadioGroup reasonGroup;

  private DialogR48CancelBinding(@NonNull ScrollView rootView, @NonNull TextView cancelFee,
      @NonNull RadioGroup reasonGroup) {
    this.rootView = rootView;
    this.cancelFee = cancelFee;
    this.reasonGroup = reasonGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogR48CancelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogR48CancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_r48_cancel, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true, since addView is called
      // on it with no check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogR48CancelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to the missing view's id. For example, with
    // cancelFee present but reasonGroup absent, the message names reasonGroup.
    missingId: {
      id = R.id.cancelFee;
      TextView cancelFee = ViewBindings.findChildViewById(rootView, id);
      if (cancelFee == null) {
        break missingId;
      }

      id = R.id.reasonGroup;
      RadioGroup reasonGroup = ViewBindings.findChildViewById(rootView, id);
      if (reasonGroup == null) {
        break missingId;
      }

      // The layout's root must itself be a ScrollView; any other root type fails this cast with a
      // ClassCastException.
      return new DialogR48CancelBinding((ScrollView) rootView, cancelFee, reasonGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
