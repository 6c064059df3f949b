/*
 * Wraps the item_r413_chip layout, whose root is a single TextView with no bound children, so bind
 * does no id lookups. Both inflate overloads inflate the layout, attach it only on request, and
 * hand the root to bind.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import sy.taxi.app.R;

/**
 * Binding for R.layout.item_r413_chip.
 */
public final class ItemR413ChipBinding implements ViewBinding {

    @NonNull private final TextView rootView;

    private ItemR413ChipBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemR413ChipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemR413ChipBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_r413_chip, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemR413ChipBinding bind(@NonNull View rootView) {
        // A null root is rejected here with an exception named after the parameter, before the
        // cast can run.
        if (rootView == null) {
                throw new NullPointerException("rootView");
            }

        // The root must itself be a TextView; any other view type makes this cast throw
        // ClassCastException.
        return new ItemR413ChipBinding((TextView) rootView);
    }
}
