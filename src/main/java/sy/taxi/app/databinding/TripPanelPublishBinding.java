/*
 * Turns the trip_panel_publish layout into typed view references. inflate builds the view tree
 * from the layout resource and hands its root to bind. bind looks up eighteen child views by id,
 * and the private constructor stores them in public final fields next to the LinearLayout root.
 * Callers that already hold an inflated root can go straight to bind. Either every required view
 * is found and a fully populated binding comes back, or bind throws before any instance exists, so
 * no holder ever sees a half-filled binding. After construction the object keeps no other state
 * and does no work.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

/**
 * Holds direct references to the publish panel's widgets so callers can read and wire them without
 * repeated id lookups. Every field is final and assigned exactly once, in the constructor.
 */
public final class TripPanelPublishBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same view passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton pubButton;

  @NonNull
  public final TextView pubDate;

  @NonNull
  public final TextView pubFrom;

  @NonNull
  public final CheckBox pubLuggage;

  @NonNull
  public final EditText pubMeeting;

  @NonNull
  public final EditText pubNotes;

  @NonNull
  public final Spinner pubPayments;

  @NonNull
  public final EditText pubPricePrivate;

  @NonNull
  public final LinearLayout pubPricePrivateBox;

  @NonNull
  public final EditText pubPriceSeat;

  @NonNull
  public final LinearLayout pubPriceSeatBox;

  @NonNull
  public final Spinner pubSeats;

  @NonNull
  public final CheckBox pubSmoking;

  @NonNull
  public final TextView pubTime;

  @NonNull
  public final TextView pubTo;

  @NonNull
  public final TextView pubTypePrivate;

  @NonNull
  public final TextView pubTypeShared;

  @NonNull
  public final CheckBox pubWomen;

  /**
   * Private, so bind is the only way to obtain an instance, and bind calls this only after all
   * eighteen lookups returned non-null views.
   */
  private TripPanelPublishBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton pubButton,
      @NonNull TextView pubDate, @NonNull TextView pubFrom, @NonNull CheckBox pubLuggage,
      @NonNull EditText pubMeeting, @NonNull EditText pubNotes, @NonNull Spinner pubPayments,
      @NonNull EditText pubPricePrivate, @NonNull LinearLayout pubPricePrivateBox,
      @NonNull EditText pubPriceSeat, @NonNull LinearLayout pubPriceSeatBox,
      @NonNull Spinner pubSeats, @NonNull CheckBox pubSmoking, @NonNull TextView pubTime,
      @NonNull TextView pubTo, @NonNull TextView pubTypePrivate, @NonNull TextView pubTypeShared,
      @NonNull CheckBox pubWomen) {
    this.rootView = rootView;
    this.pubButton = pubButton;
    this.pubDate = pubDate;
    this.pubFrom = pubFrom;
    this.pubLuggage = pubLuggage;
    this.pubMeeting = pubMeeting;
    this.pubNotes = pubNotes;
    this.pubPayments = pubPayments;
    this.pubPricePrivate = pubPricePrivate;
    this.pubPricePrivateBox = pubPricePrivateBox;
    this.pubPriceSeat = pubPriceSeat;
    this.pubPriceSeatBox = pubPriceSeatBox;
    this.pubSeats = pubSeats;
    this.pubSmoking = pubSmoking;
    this.pubTime = pubTime;
    this.pubTo = pubTo;
    this.pubTypePrivate = pubTypePrivate;
    this.pubTypeShared = pubTypeShared;
    this.pubWomen = pubWomen;
  }

  /**
   * Returns the top-level view a host adds to its hierarchy or sets as content. Repeated calls
   * give the same object, not a fresh inflation.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripPanelPublishBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against any
    // container, and the returned root is detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripPanelPublishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, because LayoutInflater.inflate with
    // true returns the parent instead of the inflated root, and bind needs the root itself. The
    // parent is still passed so the root gets layout params suited to it.
    View root = inflater.inflate(R.layout.trip_panel_publish, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same lookups as any direct bind call, so a layout missing a view fails here, right
    // after inflation.
    return bind(root);
  }

  @NonNull
  public static TripPanelPublishBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any failed lookup leaves this block through break, and the code after it throws. The block's
    // only normal exit is the return at its end.
    missingId: {
      // Lookups run in this fixed order, so the first absent view in it is the one reported. For
      // example, if both pubDate and pubWomen are missing, the message names pubDate.
      id = R.id.pubButton;
      MaterialButton pubButton = ViewBindings.findChildViewById(rootView, id);
      if (pubButton == null) {
        break missingId;
      }

      id = R.id.pubDate;
      TextView pubDate = ViewBindings.findChildViewById(rootView, id);
      if (pubDate == null) {
        break missingId;
      }

      id = R.id.pubFrom;
      TextView pubFrom = ViewBindings.findChildViewById(rootView, id);
      if (pubFrom == null) {
        break missingId;
      }

      id = R.id.pubLuggage;
      CheckBox pubLuggage = ViewBindings.findChildViewById(rootView, id);
      if (pubLuggage == null) {
        break missingId;
      }

      id = R.id.pubMeeting;
      EditText pubMeeting = ViewBindings.findChildViewById(rootView, id);
      if (pubMeeting == null) {
        break missingId;
      }

      id = R.id.pubNotes;
      EditText pubNotes = ViewBindings.findChildViewById(rootView, id);
      if (pubNotes == null) {
        break missingId;
      }

      id = R.id.pubPayments;
      Spinner pubPayments = ViewBindings.findChildViewById(rootView, id);
      if (pubPayments == null) {
        break missingId;
      }

      id = R.id.pubPricePrivate;
      EditText pubPricePrivate = ViewBindings.findChildViewById(rootView, id);
      if (pubPricePrivate == null) {
        break missingId;
      }

      id = R.id.pubPricePrivateBox;
      LinearLayout pubPricePrivateBox = ViewBindings.findChildViewById(rootView, id);
      if (pubPricePrivateBox == null) {
        break missingId;
      }

      id = R.id.pubPriceSeat;
      EditText pubPriceSeat = ViewBindings.findChildViewById(rootView, id);
      if (pubPriceSeat == null) {
        break missingId;
      }

      id = R.id.pubPriceSeatBox;
      LinearLayout pubPriceSeatBox = ViewBindings.findChildViewById(rootView, id);
      if (pubPriceSeatBox == null) {
        break missingId;
      }

      id = R.id.pubSeats;
      Spinner pubSeats = ViewBindings.findChildViewById(rootView, id);
      if (pubSeats == null) {
        break missingId;
      }

      id = R.id.pubSmoking;
      CheckBox pubSmoking = ViewBindings.findChildViewById(rootView, id);
      if (pubSmoking == null) {
        break missingId;
      }

      id = R.id.pubTime;
      TextView pubTime = ViewBindings.findChildViewById(rootView, id);
      if (pubTime == null) {
        break missingId;
      }

      id = R.id.pubTo;
      TextView pubTo = ViewBindings.findChildViewById(rootView, id);
      if (pubTo == null) {
        break missingId;
      }

      id = R.id.pubTypePrivate;
      TextView pubTypePrivate = ViewBindings.findChildViewById(rootView, id);
      if (pubTypePrivate == null) {
        break missingId;
      }

      id = R.id.pubTypeShared;
      TextView pubTypeShared = ViewBindings.findChildViewById(rootView, id);
      if (pubTypeShared == null) {
        break missingId;
      }

      id = R.id.pubWomen;
      CheckBox pubWomen = ViewBindings.findChildViewById(rootView, id);
      if (pubWomen == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException even though every
      // child was found.
      return new TripPanelPublishBinding((LinearLayout) rootView, pubButton, pubDate, pubFrom,
          pubLuggage, pubMeeting, pubNotes, pubPayments, pubPricePrivate, pubPricePrivateBox,
          pubPriceSeat, pubPriceSeatBox, pubSeats, pubSmoking, pubTime, pubTo, pubTypePrivate,
          pubTypeShared, pubWomen);
    }
    // id still holds the lookup that failed. getResourceName turns it into the package:type/entry
    // form, for example sy.taxi.app:id/pubDate, so the message names the view rather than a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here with the view's name makes a broken layout show up at bind time, instead of as
    // a null dereference later when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
