/*
 * Wraps the trip_item layout, exposing its eighteen required descendant views as final fields
 * beside the LinearLayout root. An instance comes from inflate, which builds the layout and hands
 * its root to bind, or from bind called directly on an existing tree. bind searches for each id in
 * turn and constructs the object only when none is missing. Any absent view ends binding with a
 * NullPointerException naming the first missing id, so a caller either gets every field set or no
 * object at all.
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

public final class TripItemBinding implements ViewBinding {
  /**
   * The layout root; bind casts its argument to LinearLayout, so binding a tree whose root is
   * another type fails at that cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * tripBookButton and tripCancelButton are MaterialButtons; no click handling is attached here,
   * so callers wire them after binding.
   */
  @NonNull
  public final MaterialButton tripBookButton;

  /**
   * tripBookingsBox and tripBookingsList are bound as plain LinearLayout containers, and nothing
   * in this class adds children to them.
   */
  @NonNull
  public final LinearLayout tripBookingsBox;

  @NonNull
  public final LinearLayout tripBookingsList;

  @NonNull
  public final TextView tripBookingsTitle;

  @NonNull
  public final MaterialButton tripCancelButton;

  @NonNull
  public final TextView tripDepart;

  @NonNull
  public final LinearLayout tripDriverBox;

  @NonNull
  public final TextView tripDriverMeta;

  @NonNull
  public final TextView tripDriverName;

  @NonNull
  public final TextView tripFlags;

  @NonNull
  public final TextView tripMeeting;

  @NonNull
  public final TextView tripNotes;

  @NonNull
  public final TextView tripPayments;

  @NonNull
  public final TextView tripPrice;

  @NonNull
  public final TextView tripRoute;

  @NonNull
  public final TextView tripSeats;

  @NonNull
  public final TextView tripStatus;

  @NonNull
  public final TextView tripType;

  private TripItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton tripBookButton,
      @NonNull LinearLayout tripBookingsBox, @NonNull LinearLayout tripBookingsList,
      @NonNull TextView tripBookingsTitle, @NonNull MaterialButton tripCancelButton,
      @NonNull TextView tripDepart, @NonNull LinearLayout tripDriverBox,
      @NonNull TextView tripDriverMeta, @NonNull TextView tripDriverName,
      @NonNull TextView tripFlags, @NonNull TextView tripMeeting, @NonNull TextView tripNotes,
      @NonNull TextView tripPayments, @NonNull TextView tripPrice, @NonNull TextView tripRoute,
      @NonNull TextView tripSeats, @NonNull TextView tripStatus, @NonNull TextView tripType) {
    this.rootView = rootView;
    this.tripBookButton = tripBookButton;
    this.tripBookingsBox = tripBookingsBox;
    this.tripBookingsList = tripBookingsList;
    this.tripBookingsTitle = tripBookingsTitle;
    this.tripCancelButton = tripCancelButton;
    this.tripDepart = tripDepart;
    this.tripDriverBox = tripDriverBox;
    this.tripDriverMeta = tripDriverMeta;
    this.tripDriverName = tripDriverName;
    this.tripFlags = tripFlags;
    this.tripMeeting = tripMeeting;
    this.tripNotes = tripNotes;
    this.tripPayments = tripPayments;
    this.tripPrice = tripPrice;
    this.tripRoute = tripRoute;
    this.tripSeats = tripSeats;
    this.tripStatus = tripStatus;
    this.tripType = tripType;
  }

  /**
   * Callers attach or return this view; the fields are views inside it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching.
   */
  @NonNull
  public static TripItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root. With true it would return parent,
    // which the cast in bind does not expect. The parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.trip_item, parent, false);
    // When asked to attach, the view is added at the end of parent; parent must then be non-null,
    // or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree that holds these ids, whether inflated here or elsewhere; the eighteen
   * lookups run in a fixed order and stop at the first miss.
   */
  @NonNull
  public static TripItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The label lets every failed lookup jump to the single error path below while id still holds
    // that view's id; e.g. if only tripType is missing, the seventeen earlier lookups succeed and
    // id equals R.id.tripType when the break happens.
    missingId: {
      id = R.id.tripBookButton;
      MaterialButton tripBookButton = ViewBindings.findChildViewById(rootView, id);
      if (tripBookButton == null) {
        break missingId;
      }

      id = R.id.tripBookingsBox;
      LinearLayout tripBookingsBox = ViewBindings.findChildViewById(rootView, id);
      if (tripBookingsBox == null) {
        break missingId;
      }

      id = R.id.tripBookingsList;
      LinearLayout tripBookingsList = ViewBindings.findChildViewById(rootView, id);
      if (tripBookingsList == null) {
        break missingId;
      }

      id = R.id.tripBookingsTitle;
      TextView tripBookingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tripBookingsTitle == null) {
        break missingId;
      }

      id = R.id.tripCancelButton;
      MaterialButton tripCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (tripCancelButton == null) {
        break missingId;
      }

      id = R.id.tripDepart;
      TextView tripDepart = ViewBindings.findChildViewById(rootView, id);
      if (tripDepart == null) {
        break missingId;
      }

      id = R.id.tripDriverBox;
      LinearLayout tripDriverBox = ViewBindings.findChildViewById(rootView, id);
      if (tripDriverBox == null) {
        break missingId;
      }

      id = R.id.tripDriverMeta;
      TextView tripDriverMeta = ViewBindings.findChildViewById(rootView, id);
      if (tripDriverMeta == null) {
        break missingId;
      }

      id = R.id.tripDriverName;
      TextView tripDriverName = ViewBindings.findChildViewById(rootView, id);
      if (tripDriverName == null) {
        break missingId;
      }

      id = R.id.tripFlags;
      TextView tripFlags = ViewBindings.findChildViewById(rootView, id);
      if (tripFlags == null) {
        break missingId;
      }

      id = R.id.tripMeeting;
      TextView tripMeeting = ViewBindings.findChildViewById(rootView, id);
      if (tripMeeting == null) {
        break missingId;
      }

      id = R.id.tripNotes;
      TextView tripNotes = ViewBindings.findChildViewById(rootView, id);
      if (tripNotes == null) {
        break missingId;
      }

      id = R.id.tripPayments;
      TextView tripPayments = ViewBindings.findChildViewById(rootView, id);
      if (tripPayments == null) {
        break missingId;
      }

      id = R.id.tripPrice;
      TextView tripPrice = ViewBindings.findChildViewById(rootView, id);
      if (tripPrice == null) {
        break missingId;
      }

      id = R.id.tripRoute;
      TextView tripRoute = ViewBindings.findChildViewById(rootView, id);
      if (tripRoute == null) {
        break missingId;
      }

      id = R.id.tripSeats;
      TextView tripSeats = ViewBindings.findChildViewById(rootView, id);
      if (tripSeats == null) {
        break missingId;
      }

      id = R.id.tripStatus;
      TextView tripStatus = ViewBindings.findChildViewById(rootView, id);
      if (tripStatus == null) {
        break missingId;
      }

      id = R.id.tripType;
      TextView tripType = ViewBindings.findChildViewById(rootView, id);
      if (tripType == null) {
        break missingId;
      }

      // Each local is known to be non-null here because every null check above breaks out before
      // reaching this line.
      return new TripItemBinding((LinearLayout) rootView, tripBookButton, tripBookingsBox,
          tripBookingsList, tripBookingsTitle, tripCancelButton, tripDepart, tripDriverBox,
          tripDriverMeta, tripDriverName, tripFlags, tripMeeting, tripNotes, tripPayments,
          tripPrice, tripRoute, tripSeats, tripStatus, tripType);
    }
    // Only reached after a break; resolves the failing numeric id to its package:id/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
