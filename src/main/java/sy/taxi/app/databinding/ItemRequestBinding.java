/*
 * Binds the item_request layout to eleven required child views, among them three MaterialButtons
 * and a VoiceNoteView from the app's own voice package. inflate builds the tree and passes the
 * root to bind. bind looks up each child by id in order and constructs the binding only when all
 * are present. Otherwise it throws, naming the first missing id. Fields are final and set once
 * through the private constructor.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;
import sy.taxi.app.ui.voice.VoiceNoteView;

/**
 * Binding for R.layout.item_request.
 */
public final class ItemRequestBinding implements ViewBinding {

    /**
     * Root LinearLayout handed back by getRoot; bind casts the received root to this type after
     * all children are found.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * Every public field below holds a child found by R.id in bind and is non-null, because bind
     * never builds an instance with a missing view.
     */
    @NonNull public final MaterialButton acceptButton;
    @NonNull public final TextView customerText;
    @NonNull public final MaterialButton declineButton;
    @NonNull public final TextView fareText;
    @NonNull public final TextView feeText;
    @NonNull public final TextView myOfferText;
    @NonNull public final ImageButton navButton;
    @NonNull public final MaterialButton offerButton;
    @NonNull public final TextView reservedTag;
    @NonNull public final TextView routeText;
    @NonNull public final VoiceNoteView voiceNote;

    /**
     * Only bind constructs instances, after checking each of the eleven arguments for null.
     */
    private ItemRequestBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton acceptButton,
            @NonNull TextView customerText,
            @NonNull MaterialButton declineButton,
            @NonNull TextView fareText,
            @NonNull TextView feeText,
            @NonNull TextView myOfferText,
            @NonNull ImageButton navButton,
            @NonNull MaterialButton offerButton,
            @NonNull TextView reservedTag,
            @NonNull TextView routeText,
            @NonNull VoiceNoteView voiceNote) {
        this.rootView = rootView;
        this.acceptButton = acceptButton;
        this.customerText = customerText;
        this.declineButton = declineButton;
        this.fareText = fareText;
        this.feeText = feeText;
        this.myOfferText = myOfferText;
        this.navButton = navButton;
        this.offerButton = offerButton;
        this.reservedTag = reservedTag;
        this.routeText = routeText;
        this.voiceNote = voiceNote;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached with no parent, so the root has no container layout params until the
     * caller adds it somewhere.
     */
    @NonNull
    public static ItemRequestBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRequestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params suited to parent
        // while attaching it only through the addView below.
        View root = inflater.inflate(R.layout.item_request, parent, false);
        // attachToParent true is valid only with a non-null parent, which is used directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any tree whose root is a LinearLayout and that contains all eleven ids, whether or
     * not it came from inflate.
     */
    @NonNull
    public static ItemRequestBinding bind(@NonNull View rootView) {
        // Holds the id being looked up so a missing view can be named in the error.
        int id;
        // A failed lookup breaks out of this block past the return, leaving id on the view that
        // was missing.
        missingId: {
            // The order here decides which id is reported: if acceptButton and customerText exist
            // but declineButton does not, the error names declineButton and the remaining eight
            // ids go unchecked.
            id = R.id.acceptButton;
            MaterialButton acceptButton = ViewBindings.findChildViewById(rootView, id);
            if (acceptButton == null) {
                break missingId;
            }

            id = R.id.customerText;
            TextView customerText = ViewBindings.findChildViewById(rootView, id);
            if (customerText == null) {
                break missingId;
            }

            id = R.id.declineButton;
            MaterialButton declineButton = ViewBindings.findChildViewById(rootView, id);
            if (declineButton == null) {
                break missingId;
            }

            id = R.id.fareText;
            TextView fareText = ViewBindings.findChildViewById(rootView, id);
            if (fareText == null) {
                break missingId;
            }

            id = R.id.feeText;
            TextView feeText = ViewBindings.findChildViewById(rootView, id);
            if (feeText == null) {
                break missingId;
            }

            id = R.id.myOfferText;
            TextView myOfferText = ViewBindings.findChildViewById(rootView, id);
            if (myOfferText == null) {
                break missingId;
            }

            id = R.id.navButton;
            ImageButton navButton = ViewBindings.findChildViewById(rootView, id);
            if (navButton == null) {
                break missingId;
            }

            id = R.id.offerButton;
            MaterialButton offerButton = ViewBindings.findChildViewById(rootView, id);
            if (offerButton == null) {
                break missingId;
            }

            id = R.id.reservedTag;
            TextView reservedTag = ViewBindings.findChildViewById(rootView, id);
            if (reservedTag == null) {
                break missingId;
            }

            id = R.id.routeText;
            TextView routeText = ViewBindings.findChildViewById(rootView, id);
            if (routeText == null) {
                break missingId;
            }

            // The view with this id must be a VoiceNoteView; a view of another class under the
            // same id fails when assigned to this typed variable.
            id = R.id.voiceNote;
            VoiceNoteView voiceNote = ViewBindings.findChildViewById(rootView, id);
            if (voiceNote == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the root cast to LinearLayout happens
            // after the children are found.
            return new ItemRequestBinding((LinearLayout) rootView, acceptButton, customerText,
                    declineButton, fareText, feeText, myOfferText, navButton, offerButton,
                    reservedTag, routeText, voiceNote);
        }
        // Resolves the leftover id to its full name, such as package:id/voiceNote, so the error
        // identifies the view.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so a layout missing any of the eleven ids fails at runtime in whichever
        // caller inflates or binds it.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
