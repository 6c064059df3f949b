/*
 * Binds the item_suggestion layout to five required child views: two ImageButtons, an ImageView
 * and two TextViews. inflate creates the view tree and passes the root to bind. bind looks up each
 * child by id, builds the binding only when all five exist, and otherwise throws, naming the first
 * missing one.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

/**
 * Binding for R.layout.item_suggestion.
 */
public final class ItemSuggestionBinding implements ViewBinding {

    /**
     * Root LinearLayout exposed through getRoot; bind casts the supplied root to this type after
     * the lookups succeed.
     */
    @NonNull private final LinearLayout rootView;
    /**
     * Each of the five public fields is assigned once from bind's lookups and is non-null in any
     * constructed instance.
     */
    @NonNull public final ImageButton sugDelete;
    @NonNull public final ImageView sugIcon;
    @NonNull public final TextView sugSub;
    @NonNull public final TextView sugTitle;
    @NonNull public final ImageButton sugVoice;

    /**
     * Private, so bind is the only path that creates an instance, and only after every child is
     * found.
     */
    private ItemSuggestionBinding(@NonNull LinearLayout rootView,
            @NonNull ImageButton sugDelete,
            @NonNull ImageView sugIcon,
            @NonNull TextView sugSub,
            @NonNull TextView sugTitle,
            @NonNull ImageButton sugVoice) {
        this.rootView = rootView;
        this.sugDelete = sugDelete;
        this.sugIcon = sugIcon;
        this.sugSub = sugSub;
        this.sugTitle = sugTitle;
        this.sugVoice = sugVoice;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSuggestionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root suitable layout params. The
        // explicit addView then attaches it only when asked, and parent must be non-null in that
        // case.
        View root = inflater.inflate(R.layout.item_suggestion, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any tree whose root is a LinearLayout containing the five ids, whether or not it
     * came from inflate.
     */
    @NonNull
    public static ItemSuggestionBinding bind(@NonNull View rootView) {
        // Holds the id being looked up so a missing view can be named in the error.
        int id;
        // A failed lookup leaves this block before the return, so execution falls to the throw
        // with id still holding the missing view.
        missingId: {
            // Order determines what is reported: with sugDelete present but sugIcon absent, the
            // error names sugIcon and sugSub, sugTitle and sugVoice are never checked.
            id = R.id.sugDelete;
            ImageButton sugDelete = ViewBindings.findChildViewById(rootView, id);
            if (sugDelete == null) {
                break missingId;
            }

            id = R.id.sugIcon;
            ImageView sugIcon = ViewBindings.findChildViewById(rootView, id);
            if (sugIcon == null) {
                break missingId;
            }

            id = R.id.sugSub;
            TextView sugSub = ViewBindings.findChildViewById(rootView, id);
            if (sugSub == null) {
                break missingId;
            }

            id = R.id.sugTitle;
            TextView sugTitle = ViewBindings.findChildViewById(rootView, id);
            if (sugTitle == null) {
                break missingId;
            }

            id = R.id.sugVoice;
            ImageButton sugVoice = ViewBindings.findChildViewById(rootView, id);
            if (sugVoice == null) {
                break missingId;
            }

            // Reached only when all five children were found; the root cast to LinearLayout
            // happens here.
            return new ItemSuggestionBinding((LinearLayout) rootView, sugDelete, sugIcon, sugSub,
                    sugTitle, sugVoice);
        }
        // Converts the leftover id to a name of the form package:id/sugIcon, so the message names
        // the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
