/*
 * Holds typed references to the views of the trip_dialog_book layout so callers never look them up
 * by id. Callers get an instance from inflate, which builds the layout and passes its root to
 * bind, or by calling bind on a view tree inflated elsewhere. bind looks up each of the fifteen
 * required views and calls the private constructor only when all are present. The first absent
 * view aborts binding with a NullPointerException that names its id.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

public final class TripDialogBookBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts its argument to ScrollView, so a root of any other type fails
   * with ClassCastException in bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView dlgDeposit;

  @NonNull
  public final TextView dlgDepositHint;

  @NonNull
  public final TextView dlgInfo;

  @NonNull
  public final EditText dlgNotes;

  /**
   * dlgPayCash and dlgPayQr are RadioButtons stored next to the dlgPayGroup RadioGroup; this class
   * sets no listeners or checked state on them.
   */
  @NonNull
  public final RadioButton dlgPayCash;

  @NonNull
  public final RadioGroup dlgPayGroup;

  @NonNull
  public final RadioButton dlgPayQr;

  @NonNull
  public final TextView dlgPolicy;

  @NonNull
  public final TextView dlgRoute;

  @NonNull
  public final TextView dlgSeats;

  @NonNull
  public final LinearLayout dlgSeatsBox;

  @NonNull
  public final TextView dlgSeatsMax;

  @NonNull
  public final MaterialButton dlgSeatsMinus;

  @NonNull
  public final MaterialButton dlgSeatsPlus;

  @NonNull
  public final TextView dlgTotal;

  /**
   * Private so that every instance comes through bind, which has already checked that each
   * argument was found.
   */
  private TripDialogBookBinding(@NonNull ScrollView rootView, @NonNull TextView dlgDeposit,
      @NonNull TextView dlgDepositHint, @NonNull TextView dlgInfo, @NonNull EditText dlgNotes,
      @NonNull RadioButton dlgPayCash, @NonNull RadioGroup dlgPayGroup,
      @NonNull RadioButton dlgPayQr, @NonNull TextView dlgPolicy, @NonNull TextView dlgRoute,
      @NonNull TextView dlgSeats, @NonNull LinearLayout dlgSeatsBox, @NonNull TextView dlgSeatsMax,
      @NonNull MaterialButton dlgSeatsMinus, @NonNull MaterialButton dlgSeatsPlus,
      @NonNull TextView dlgTotal) {
    this.rootView = rootView;
    this.dlgDeposit = dlgDeposit;
    this.dlgDepositHint = dlgDepositHint;
    this.dlgInfo = dlgInfo;
    this.dlgNotes = dlgNotes;
    this.dlgPayCash = dlgPayCash;
    this.dlgPayGroup = dlgPayGroup;
    this.dlgPayQr = dlgPayQr;
    this.dlgPolicy = dlgPolicy;
    this.dlgRoute = dlgRoute;
    this.dlgSeats = dlgSeats;
    this.dlgSeatsBox = dlgSeatsBox;
    this.dlgSeatsMax = dlgSeatsMax;
    this.dlgSeatsMinus = dlgSeatsMinus;
    this.dlgSeatsPlus = dlgSeatsPlus;
    this.dlgTotal = dlgTotal;
  }

  /**
   * Returns the same ScrollView on every call; this is the view to attach or show, and the fields
   * are views found inside it.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TripDialogBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripDialogBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view itself. parent is still passed so
    // that the root's layout parameters are built for that container.
    View root = inflater.inflate(R.layout.trip_dialog_book, parent, false);
    // A true flag with a null parent throws NullPointerException at addView, so callers asking to
    // attach must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripDialogBookBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the first view not
    // found; e.g. if dlgDeposit is found but dlgDepositHint is not, id is R.id.dlgDepositHint and
    // the later thirteen lookups never run.
    missingId: {
      id = R.id.dlgDeposit;
      TextView dlgDeposit = ViewBindings.findChildViewById(rootView, id);
      if (dlgDeposit == null) {
        break missingId;
      }

      id = R.id.dlgDepositHint;
      TextView dlgDepositHint = ViewBindings.findChildViewById(rootView, id);
      if (dlgDepositHint == null) {
        break missingId;
      }

      id = R.id.dlgInfo;
      TextView dlgInfo = ViewBindings.findChildViewById(rootView, id);
      if (dlgInfo == null) {
        break missingId;
      }

      id = R.id.dlgNotes;
      EditText dlgNotes = ViewBindings.findChildViewById(rootView, id);
      if (dlgNotes == null) {
        break missingId;
      }

      id = R.id.dlgPayCash;
      RadioButton dlgPayCash = ViewBindings.findChildViewById(rootView, id);
      if (dlgPayCash == null) {
        break missingId;
      }

      id = R.id.dlgPayGroup;
      RadioGroup dlgPayGroup = ViewBindings.findChildViewById(rootView, id);
      if (dlgPayGroup == null) {
        break missingId;
      }

      id = R.id.dlgPayQr;
      RadioButton dlgPayQr = ViewBindings.findChildViewById(rootView, id);
      if (dlgPayQr == null) {
        break missingId;
      }

      id = R.id.dlgPolicy;
      TextView dlgPolicy = ViewBindings.findChildViewById(rootView, id);
      if (dlgPolicy == null) {
        break missingId;
      }

      id = R.id.dlgRoute;
      TextView dlgRoute = ViewBindings.findChildViewById(rootView, id);
      if (dlgRoute == null) {
        break missingId;
      }

      id = R.id.dlgSeats;
      TextView dlgSeats = ViewBindings.findChildViewById(rootView, id);
      if (dlgSeats == null) {
        break missingId;
      }

      id = R.id.dlgSeatsBox;
      LinearLayout dlgSeatsBox = ViewBindings.findChildViewById(rootView, id);
      if (dlgSeatsBox == null) {
        break missingId;
      }

      id = R.id.dlgSeatsMax;
      TextView dlgSeatsMax = ViewBindings.findChildViewById(rootView, id);
      if (dlgSeatsMax == null) {
        break missingId;
      }

      id = R.id.dlgSeatsMinus;
      MaterialButton dlgSeatsMinus = ViewBindings.findChildViewById(rootView, id);
      if (dlgSeatsMinus == null) {
        break missingId;
      }

      id = R.id.dlgSeatsPlus;
      MaterialButton dlgSeatsPlus = ViewBindings.findChildViewById(rootView, id);
      if (dlgSeatsPlus == null) {
        break missingId;
      }

      id = R.id.dlgTotal;
      TextView dlgTotal = ViewBindings.findChildViewById(rootView, id);
      if (dlgTotal == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded.
      return new TripDialogBookBinding((ScrollView) rootView, dlgDeposit, dlgDepositHint, dlgInfo,
          dlgNotes, dlgPayCash, dlgPayGroup, dlgPayQr, dlgPolicy, dlgRoute, dlgSeats, dlgSeatsBox,
          dlgSeatsMax, dlgSeatsMinus, dlgSeatsPlus, dlgTotal);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, such as one
    // ending in id/dlgDepositHint, for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull result contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
