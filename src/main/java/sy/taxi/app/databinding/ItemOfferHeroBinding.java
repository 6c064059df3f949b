/*
 * Binds the item_offer_hero layout's view tree to typed fields so callers reach its sixteen
 * required child views without repeated lookups. Both inflate overloads build the tree from the
 * layout and then pass its root to bind. bind finds every child by id in a fixed order and either
 * constructs the binding or throws on the first id it cannot find. An instance never changes once
 * built: each field is final and set only by the private constructor, which only bind calls.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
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

/**
 * Binding for R.layout.item_offer_hero.
 */
public final class ItemOfferHeroBinding implements ViewBinding {

    /**
     * Root of the bound tree, returned by getRoot; bind casts the view it receives to
     * LinearLayout, so a root of another type fails with ClassCastException.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * Each public field below holds a child found by its matching R.id during bind. None is null
     * in a constructed instance, because bind throws instead of passing a missing view.
     */
    @NonNull public final Button acceptOffer;
    @NonNull public final ImageView heroAvatar;
    @NonNull public final TextView heroBest;
    @NonNull public final ImageView heroCar;
    @NonNull public final FrameLayout heroFrame;
    @NonNull public final ImageView heroPhoto;
    @NonNull public final LinearLayout offerBadges;
    @NonNull public final TextView offerCar;
    @NonNull public final TextView offerDriver;
    @NonNull public final TextView offerMessage;
    @NonNull public final TextView offerMeta;
    @NonNull public final TextView offerPrice;
    @NonNull public final TextView offerRating;
    @NonNull public final TextView offerTag;
    @NonNull public final ProgressBar offerTimer;
    @NonNull public final ImageButton rejectOffer;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private ItemOfferHeroBinding(@NonNull LinearLayout rootView,
            @NonNull Button acceptOffer,
            @NonNull ImageView heroAvatar,
            @NonNull TextView heroBest,
            @NonNull ImageView heroCar,
            @NonNull FrameLayout heroFrame,
            @NonNull ImageView heroPhoto,
            @NonNull LinearLayout offerBadges,
            @NonNull TextView offerCar,
            @NonNull TextView offerDriver,
            @NonNull TextView offerMessage,
            @NonNull TextView offerMeta,
            @NonNull TextView offerPrice,
            @NonNull TextView offerRating,
            @NonNull TextView offerTag,
            @NonNull ProgressBar offerTimer,
            @NonNull ImageButton rejectOffer) {
        this.rootView = rootView;
        this.acceptOffer = acceptOffer;
        this.heroAvatar = heroAvatar;
        this.heroBest = heroBest;
        this.heroCar = heroCar;
        this.heroFrame = heroFrame;
        this.heroPhoto = heroPhoto;
        this.offerBadges = offerBadges;
        this.offerCar = offerCar;
        this.offerDriver = offerDriver;
        this.offerMessage = offerMessage;
        this.offerMeta = offerMeta;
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

    /**
     * Inflates with no parent, so the root gets no layout params from a container and stays
     * detached; same as passing null and false.
     */
    @NonNull
    public static ItemOfferHeroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because it is used directly for
     * addView.
     */
    @NonNull
    public static ItemOfferHeroBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params from
        // parent, and leaves attaching to the explicit step below.
        View root = inflater.inflate(R.layout.item_offer_hero, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any inflated tree, not only one from inflate, as long as its root is a LinearLayout
     * and it contains all sixteen ids.
     */
    @NonNull
    public static ItemOfferHeroBinding bind(@NonNull View rootView) {
        // Holds the id being looked up so a missing view can be named in the error.
        int id;
        // Each failed lookup breaks out of this labeled block and skips the return, so control
        // reaches the error path only when a view is missing.
        missingId: {
            // Lookups run in this order and stop at the first miss. If acceptOffer is found but
            // heroAvatar is not, id still holds R.id.heroAvatar when the block is left, and the
            // later ids are never checked.
            id = R.id.acceptOffer;
            Button acceptOffer = ViewBindings.findChildViewById(rootView, id);
            if (acceptOffer == null) {
                break missingId;
            }

            id = R.id.heroAvatar;
            ImageView heroAvatar = ViewBindings.findChildViewById(rootView, id);
            if (heroAvatar == null) {
                break missingId;
            }

            id = R.id.heroBest;
            TextView heroBest = ViewBindings.findChildViewById(rootView, id);
            if (heroBest == null) {
                break missingId;
            }

            id = R.id.heroCar;
            ImageView heroCar = ViewBindings.findChildViewById(rootView, id);
            if (heroCar == null) {
                break missingId;
            }

            id = R.id.heroFrame;
            FrameLayout heroFrame = ViewBindings.findChildViewById(rootView, id);
            if (heroFrame == null) {
                break missingId;
            }

            id = R.id.heroPhoto;
            ImageView heroPhoto = ViewBindings.findChildViewById(rootView, id);
            if (heroPhoto == null) {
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

            // Reached only after all sixteen lookups returned views; the root is cast here, after
            // the children are found.
            return new ItemOfferHeroBinding((LinearLayout) rootView, acceptOffer, heroAvatar,
                    heroBest, heroCar, heroFrame, heroPhoto, offerBadges, offerCar, offerDriver,
                    offerMessage, offerMeta, offerPrice, offerRating, offerTag, offerTimer,
                    rejectOffer);
        }
        // Turns the remaining id into its full resource name, of the form package:id/heroAvatar,
        // so the message names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked exception, so inflating a layout that lacks any required id fails at
        // runtime in the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
