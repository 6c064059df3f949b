/*
 * Binds the item_service layout to six required child views: one ImageView and five TextViews.
 * inflate creates the tree and delegates to bind. bind finds each child by id in sequence and
 * constructs the binding only if none is missing, otherwise throwing with the missing view's
 * resource name.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

/**
 * Binding for R.layout.item_service.
 */
public final class ItemServiceBinding implements ViewBinding {

    /**
     * Root view returned by getRoot; it must be a LinearLayout, because bind casts the given root
     * to that type.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * These six fields are set once from bind's lookups and are never null in a built instance.
     */
    @NonNull public final TextView svcBadge;
    @NonNull public final ImageView svcIcon;
    @NonNull public final TextView svcLabel;
    @NonNull public final TextView svcMeta;
    @NonNull public final TextView svcPrice;
    @NonNull public final TextView svcPriceSub;

    /**
     * Private, so every instance passes through bind's null checks first.
     */
    private ItemServiceBinding(@NonNull LinearLayout rootView, @NonNull TextView svcBadge,
            @NonNull ImageView svcIcon, @NonNull TextView svcLabel, @NonNull TextView svcMeta,
            @NonNull TextView svcPrice, @NonNull TextView svcPriceSub) {
        this.rootView = rootView;
        this.svcBadge = svcBadge;
        this.svcIcon = svcIcon;
        this.svcLabel = svcLabel;
        this.svcMeta = svcMeta;
        this.svcPrice = svcPrice;
        this.svcPriceSub = svcPriceSub;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemServiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemServiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params during inflation; attaching happens below, and only
        // if attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.item_service, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also usable on a tree inflated elsewhere, provided its root is a LinearLayout holding all
     * six ids.
     */
    @NonNull
    public static ItemServiceBinding bind(@NonNull View rootView) {
        // Holds the id being looked up so a missing view can be named in the error.
        int id;
        // Any missing child breaks out of this block, skipping the return and reaching the throw
        // with id set to that child.
        missingId: {
            // Checked in this order, so if svcBadge and svcIcon exist but svcLabel does not, the
            // error names svcLabel and the last three ids are not examined.
            id = R.id.svcBadge;
            TextView svcBadge = ViewBindings.findChildViewById(rootView, id);
            if (svcBadge == null) {
                break missingId;
            }

            id = R.id.svcIcon;
            ImageView svcIcon = ViewBindings.findChildViewById(rootView, id);
            if (svcIcon == null) {
                break missingId;
            }

            id = R.id.svcLabel;
            TextView svcLabel = ViewBindings.findChildViewById(rootView, id);
            if (svcLabel == null) {
                break missingId;
            }

            id = R.id.svcMeta;
            TextView svcMeta = ViewBindings.findChildViewById(rootView, id);
            if (svcMeta == null) {
                break missingId;
            }

            id = R.id.svcPrice;
            TextView svcPrice = ViewBindings.findChildViewById(rootView, id);
            if (svcPrice == null) {
                break missingId;
            }

            id = R.id.svcPriceSub;
            TextView svcPriceSub = ViewBindings.findChildViewById(rootView, id);
            if (svcPriceSub == null) {
                break missingId;
            }

            // Runs only once all six lookups are non-null, and casts the root to LinearLayout
            // here.
            return new ItemServiceBinding((LinearLayout) rootView, svcBadge, svcIcon, svcLabel,
                    svcMeta, svcPrice, svcPriceSub);
        }
        // Builds a readable name such as package:id/svcLabel from the numeric id for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
