/*
 * Binds the trip_item_booking layout: its LinearLayout root plus ten required views, among them
 * the bookActions container and the bookCall and bookCancel buttons. inflate creates the views and
 * calls bind. bind checks each id in order and either returns a fully populated instance or throws
 * NullPointerException naming the first missing view.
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

public final class TripItemBookingBinding implements ViewBinding {
  /**
   * Cast from the view given to bind; a root that is not a LinearLayout throws ClassCastException
   * in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bookActions;

  @NonNull
  public final MaterialButton bookCall;

  @NonNull
  public final MaterialButton bookCancel;

  @NonNull
  public final TextView bookDepart;

  @NonNull
  public final TextView bookDeposit;

  @NonNull
  public final TextView bookRemaining;

  @NonNull
  public final TextView bookReserved;

  @NonNull
  public final TextView bookRoute;

  @NonNull
  public final TextView bookSeats;

  @NonNull
  public final TextView bookStatus;

  /**
   * Reachable only from bind, so all ten child references have been null-checked before they are
   * stored.
   */
  private TripItemBookingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bookActions,
      @NonNull MaterialButton bookCall, @NonNull MaterialButton bookCancel,
      @NonNull TextView bookDepart, @NonNull TextView bookDeposit, @NonNull TextView bookRemaining,
      @NonNull TextView bookReserved, @NonNull TextView bookRoute, @NonNull TextView bookSeats,
      @NonNull TextView bookStatus) {
    this.rootView = rootView;
    this.bookActions = bookActions;
    this.bookCall = bookCall;
    this.bookCancel = bookCancel;
    this.bookDepart = bookDepart;
    this.bookDeposit = bookDeposit;
    this.bookRemaining = bookRemaining;
    this.bookReserved = bookReserved;
    this.bookRoute = bookRoute;
    this.bookSeats = bookSeats;
    this.bookStatus = bookStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attach, so the root's layout
   * parameters are not resolved against any container.
   */
  @NonNull
  public static TripItemBookingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripItemBookingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the returned view is the layout root that bind expects; a true value
    // would return parent instead.
    View root = inflater.inflate(R.layout.trip_item_booking, parent, false);
    // Attaching requires a non-null parent; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripItemBookingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so when a check breaks out it names that view; e.g.
    // with bookActions and bookCall present but bookCancel absent, id is R.id.bookCancel and the
    // remaining seven lookups are skipped.
    missingId: {
      id = R.id.bookActions;
      LinearLayout bookActions = ViewBindings.findChildViewById(rootView, id);
      if (bookActions == null) {
        break missingId;
      }

      id = R.id.bookCall;
      MaterialButton bookCall = ViewBindings.findChildViewById(rootView, id);
      if (bookCall == null) {
        break missingId;
      }

      id = R.id.bookCancel;
      MaterialButton bookCancel = ViewBindings.findChildViewById(rootView, id);
      if (bookCancel == null) {
        break missingId;
      }

      id = R.id.bookDepart;
      TextView bookDepart = ViewBindings.findChildViewById(rootView, id);
      if (bookDepart == null) {
        break missingId;
      }

      id = R.id.bookDeposit;
      TextView bookDeposit = ViewBindings.findChildViewById(rootView, id);
      if (bookDeposit == null) {
        break missingId;
      }

      id = R.id.bookRemaining;
      TextView bookRemaining = ViewBindings.findChildViewById(rootView, id);
      if (bookRemaining == null) {
        break missingId;
      }

      id = R.id.bookReserved;
      TextView bookReserved = ViewBindings.findChildViewById(rootView, id);
      if (bookReserved == null) {
        break missingId;
      }

      id = R.id.bookRoute;
      TextView bookRoute = ViewBindings.findChildViewById(rootView, id);
      if (bookRoute == null) {
        break missingId;
      }

      id = R.id.bookSeats;
      TextView bookSeats = ViewBindings.findChildViewById(rootView, id);
      if (bookSeats == null) {
        break missingId;
      }

      id = R.id.bookStatus;
      TextView bookStatus = ViewBindings.findChildViewById(rootView, id);
      if (bookStatus == null) {
        break missingId;
      }

      return new TripItemBookingBinding((LinearLayout) rootView, bookActions, bookCall, bookCancel,
          bookDepart, bookDeposit, bookRemaining, bookReserved, bookRoute, bookSeats, bookStatus);
    }
    // Builds the error text from the resource entry name, of the form package:id/bookCancel in the
    // example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
