/*
 * Binds the item_offer layout, a LinearLayout root with twelve required child views. These are the
 * buttons acceptOffer and rejectOffer, the LinearLayout offerBadges, the ImageView offerPhoto, the
 * ProgressBar offerTimer, and seven TextViews for driver, car, message, meta, price, rating and
 * tag. Callers inflate through either overload or call bind on an existing root. bind walks the
 * twelve ids in a fixed sequence, and the private constructor receives the views only when none is
 * absent.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

public final class ItemOfferBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * acceptOffer is a Button while rejectOffer is an ImageButton. Each lookup result is cast to its
   * declared type, so the layout must use matching classes.
   */
  @NonNull
  public final Button acceptOffer;

  @NonNull
  public final LinearLayout offerBadges;

  @NonNull
  public final TextView offerCar;

  @NonNull
  public final TextView offerDriver;

  @NonNull
  public final TextView offerMessage;

  @NonNull
  public final TextView offerMeta;

  @NonNull
  public final ImageView offerPhoto;

  @NonNull
  public final TextView offerPrice;

  @NonNull
  public final TextView offerRating;

  @NonNull
  public final TextView offerTag;

  /**
   * Held only as a ProgressBar reference; the binding sets no progress or range on it.
   */
  @NonNull
  public final ProgressBar offerTimer;

  @NonNull
  public final ImageButton rejectOffer;

  private ItemOfferBinding(@NonNull LinearLayout rootView, @NonNull Button acceptOffer,
      @NonNull LinearLayout offerBadges, @NonNull TextView offerCar, @NonNull TextView offerDriver,
      @NonNull TextView offerMessage, @NonNull TextView offerMeta, @NonNull ImageView offerPhoto,
      @NonNull TextView offerPrice, @NonNull TextView offerRating, @NonNull TextView offerTag,
      @NonNull ProgressBar offerTimer, @NonNull ImageButton rejectOffer) {
    this.rootView = rootView;
    this.acceptOffer = acceptOffer;
    this.offerBadges = offerBadges;
    this.offerCar = offerCar;
    this.offerDriver = offerDriver;
    this.offerMessage = offerMessage;
    this.offerMeta = offerMeta;
    this.offerPhoto = offerPhoto;
    this.offerPrice = offerPrice;
    this.offerRating = offerRating;
    this.offerTag = offerTag;
    this.offerTimer = offerTimer;
    this.rejectOffer = rejectOffer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfferBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row with no parent, which the caller attaches later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given it only shapes the layout parameters; the inflater does not attach the
    // view because false is passed.
    View root = inflater.inflate(R.layout.item_offer, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfferBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With twelve sequential lookups, a layout missing several views reports only the earliest one
    // in this order. For example, missing both offerMeta and offerTag yields a message naming
    // offerMeta, because the block exits there.
    missingId: {
      id = R.id.acceptOffer;
      Button acceptOffer = ViewBindings.findChildViewById(rootView, id);
      if (acceptOffer == null) {
        break missingId;
      }

      id = R.id.offerBadges;
      LinearLayout offerBadges = ViewBindings.findChildViewById(rootView, id);
      if (offerBadges == null) {
        break missingId;
      }

      id = R.id.offerCar;
      TextView offerCar = ViewBindings.findChildViewById(rootView, id);
      if (offerCar == null) {
        break missingId;
      }

      id = R.id.offerDriver;
      TextView offerDriver = ViewBindings.findChildViewById(rootView, id);
      if (offerDriver == null) {
        break missingId;
      }

      id = R.id.offerMessage;
      TextView offerMessage = ViewBindings.findChildViewById(rootView, id);
      if (offerMessage == null) {
        break missingId;
      }

      id = R.id.offerMeta;
      TextView offerMeta = ViewBindings.findChildViewById(rootView, id);
      if (offerMeta == null) {
        break missingId;
      }

      id = R.id.offerPhoto;
      ImageView offerPhoto = ViewBindings.findChildViewById(rootView, id);
      if (offerPhoto == null) {
        break missingId;
      }

      id = R.id.offerPrice;
      TextView offerPrice = ViewBindings.findChildViewById(rootView, id);
      if (offerPrice == null) {
        break missingId;
      }

      id = R.id.offerRating;
      TextView offerRating = ViewBindings.findChildViewById(rootView, id);
      if (offerRating == null) {
        break missingId;
      }

      id = R.id.offerTag;
      TextView offerTag = ViewBindings.findChildViewById(rootView, id);
      if (offerTag == null) {
        break missingId;
      }

      // offerTimer is looked up after all seven TextViews, so a layout lacking only offerTimer
      // passes the first ten checks before failing here.
      id = R.id.offerTimer;
      ProgressBar offerTimer = ViewBindings.findChildViewById(rootView, id);
      if (offerTimer == null) {
        break missingId;
      }

      id = R.id.rejectOffer;
      ImageButton rejectOffer = ViewBindings.findChildViewById(rootView, id);
      if (rejectOffer == null) {
        break missingId;
      }

      // All twelve locals are non-null at this point, since each one was checked before control
      // could reach this return.
      return new ItemOfferBinding((LinearLayout) rootView, acceptOffer, offerBadges, offerCar,
          offerDriver, offerMessage, offerMeta, offerPhoto, offerPrice, offerRating, offerTag,
          offerTimer, rejectOffer);
    }
    // This is reached only by a break, with id holding the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
