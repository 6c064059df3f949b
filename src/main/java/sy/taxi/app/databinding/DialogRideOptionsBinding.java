/*
 * Wraps the dialog_ride_options layout: a ScrollView root holding the MaterialSwitch femaleSwitch,
 * the RadioGroup modeGroup, the RadioButtons modeAuto and modeManual, and the EditText notesInput.
 * Inflation and binding follow one path. inflate produces the view tree, bind resolves each id
 * under the root, and the private constructor receives only views that were found.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import sy.taxi.app.R;

public final class DialogRideOptionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialSwitch femaleSwitch;

  @NonNull
  public final RadioButton modeAuto;

  /**
   * modeGroup and the two mode buttons are separate fields, each found by its own id lookup, so
   * the checked state can be read from the group or from either button.
   */
  @NonNull
  public final RadioGroup modeGroup;

  @NonNull
  public final RadioButton modeManual;

  @NonNull
  public final EditText notesInput;

  private DialogRideOptionsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialSwitch femaleSwitch, @NonNull RadioButton modeAuto,
      @NonNull RadioGroup modeGroup, @NonNull RadioButton modeManual,
      @NonNull EditText notesInput) {
    this.rootView = rootView;
    this.femaleSwitch = femaleSwitch;
    this.modeAuto = modeAuto;
    this.modeGroup = modeGroup;
    this.modeManual = modeManual;
    this.notesInput = notesInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRideOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRideOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent without attaching it, so parent's type decides the
    // layout parameters. The addView below does the attaching, and only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_ride_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRideOptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup so that, on a break, it names the view that could not
    // be found. For example, if only notesInput is absent, the first four lookups pass and the
    // message names notesInput.
    missingId: {
      id = R.id.femaleSwitch;
      MaterialSwitch femaleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (femaleSwitch == null) {
        break missingId;
      }

      id = R.id.modeAuto;
      RadioButton modeAuto = ViewBindings.findChildViewById(rootView, id);
      if (modeAuto == null) {
        break missingId;
      }

      id = R.id.modeGroup;
      RadioGroup modeGroup = ViewBindings.findChildViewById(rootView, id);
      if (modeGroup == null) {
        break missingId;
      }

      id = R.id.modeManual;
      RadioButton modeManual = ViewBindings.findChildViewById(rootView, id);
      if (modeManual == null) {
        break missingId;
      }

      id = R.id.notesInput;
      EditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView, which matches the type getRoot
      // returns.
      return new DialogRideOptionsBinding((ScrollView) rootView, femaleSwitch, modeAuto, modeGroup,
          modeManual, notesInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
