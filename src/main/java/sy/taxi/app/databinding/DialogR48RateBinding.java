/*
 * Gives typed access to the dialog_r48_rate layout: a ScrollView root with the TextViews rateCar,
 * rateQuestion and rateWord, the EditText rateComment and the RatingBar rateStars. The
 * one-argument inflate delegates to the three-argument form, which inflates the layout and hands
 * the root to bind. bind searches for the five children in a fixed order and builds the binding
 * only when all of them are found.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

public final class DialogR48RateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView rateCar;

  @NonNull
  public final EditText rateComment;

  @NonNull
  public final TextView rateQuestion;

  @NonNull
  public final RatingBar rateStars;

  @NonNull
  public final TextView rateWord;

  private DialogR48RateBinding(@NonNull ScrollView rootView, @NonNull TextView rateCar,
      @NonNull EditText rateComment, @NonNull TextView rateQuestion, @NonNull RatingBar rateStars,
      @NonNull TextView rateWord) {
    this.rootView = rootView;
    this.rateCar = rateCar;
    this.rateComment = rateComment;
    this.rateQuestion = rateQuestion;
    this.rateStars = rateStars;
    this.rateWord = rateWord;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogR48RateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the view is neither attached nor given layout parameters by a container,
    // so the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogR48RateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_r48_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogR48RateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order rateCar, rateComment, rateQuestion, rateStars, rateWord. Because
    // the block exits at the first null, only the first missing view in that order is reported
    // when several are missing.
    missingId: {
      id = R.id.rateCar;
      TextView rateCar = ViewBindings.findChildViewById(rootView, id);
      if (rateCar == null) {
        break missingId;
      }

      id = R.id.rateComment;
      EditText rateComment = ViewBindings.findChildViewById(rootView, id);
      if (rateComment == null) {
        break missingId;
      }

      id = R.id.rateQuestion;
      TextView rateQuestion = ViewBindings.findChildViewById(rootView, id);
      if (rateQuestion == null) {
        break missingId;
      }

      id = R.id.rateStars;
      RatingBar rateStars = ViewBindings.findChildViewById(rootView, id);
      if (rateStars == null) {
        break missingId;
      }

      id = R.id.rateWord;
      TextView rateWord = ViewBindings.findChildViewById(rootView, id);
      if (rateWord == null) {
        break missingId;
      }

      return new DialogR48RateBinding((ScrollView) rootView, rateCar, rateComment, rateQuestion,
          rateStars, rateWord);
    }
    // Turns the numeric id of the missing view into its resource name, so the exception message
    // says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
