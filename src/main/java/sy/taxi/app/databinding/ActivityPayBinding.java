/*
 * Wraps R.layout.activity_pay as a typed holder. inflate builds the view tree and hands its root
 * to bind, which looks up fourteen required child views by id and stores them in public final
 * fields; code that already has an inflated tree can call bind directly. Only bind creates
 * instances, so every field of a returned binding is non-null. A tree lacking any of the ids, or
 * whose root is not a ScrollView, throws instead of yielding a partial binding.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

public final class ActivityPayBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView breakdownText;

  @NonNull
  public final EditText codeInput;

  @NonNull
  public final LinearLayout detailCard;

  @NonNull
  public final Button loadButton;

  @NonNull
  public final TextView payCashNote;

  @NonNull
  public final View payDivider;

  @NonNull
  public final Button payShamCashButton;

  @NonNull
  public final Button payWalletButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final EditText referenceInput;

  @NonNull
  public final TextView rideText;

  @NonNull
  public final Button scanButton;

  @NonNull
  public final TextView shamCashText;

  /**
   * Private, so the only instances are those bind builds after every lookup succeeded; it just
   * stores the references it is given.
   */
  private ActivityPayBinding(@NonNull ScrollView rootView, @NonNull TextView amountText,
      @NonNull TextView breakdownText, @NonNull EditText codeInput,
      @NonNull LinearLayout detailCard, @NonNull Button loadButton, @NonNull TextView payCashNote,
      @NonNull View payDivider, @NonNull Button payShamCashButton,
      @NonNull Button payWalletButton, @NonNull ProgressBar progress,
      @NonNull EditText referenceInput, @NonNull TextView rideText, @NonNull Button scanButton,
      @NonNull TextView shamCashText) {
    this.rootView = rootView;
    this.amountText = amountText;
    this.breakdownText = breakdownText;
    this.codeInput = codeInput;
    this.detailCard = detailCard;
    this.loadButton = loadButton;
    this.payCashNote = payCashNote;
    this.payDivider = payDivider;
    this.payShamCashButton = payShamCashButton;
    this.payWalletButton = payWalletButton;
    this.progress = progress;
    this.referenceInput = referenceInput;
    this.rideText = rideText;
    this.scanButton = scanButton;
    this.shamCashText = shamCashText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and the root's layout attributes are not resolved
    // against any container; the caller must place getRoot() into a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout root rather than the parent;
    // parent is still passed so the root's layout attributes become LayoutParams of the parent's
    // kind before the manual addView below.
    View root = inflater.inflate(R.layout.activity_pay, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayBinding bind(@NonNull View rootView) {
    // After a break out of the labeled block, id still names the view that was not found, which
    // the error below reports.
    int id;
    // Each lookup breaks out on null, so only the first missing id in this order is reported; ids
    // run in name order, e.g. a tree lacking both codeInput and rideText reports codeInput.
    missingId: {
      id = R.id.amountText;
      // findChildViewById is generic, so the result is cast to TextView at this assignment; a view
      // with this id of an incompatible class throws ClassCastException here instead of counting
      // as missing.
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.breakdownText;
      TextView breakdownText = ViewBindings.findChildViewById(rootView, id);
      if (breakdownText == null) {
        break missingId;
      }

      id = R.id.codeInput;
      EditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.detailCard;
      LinearLayout detailCard = ViewBindings.findChildViewById(rootView, id);
      if (detailCard == null) {
        break missingId;
      }

      id = R.id.loadButton;
      Button loadButton = ViewBindings.findChildViewById(rootView, id);
      if (loadButton == null) {
        break missingId;
      }

      id = R.id.payCashNote;
      TextView payCashNote = ViewBindings.findChildViewById(rootView, id);
      if (payCashNote == null) {
        break missingId;
      }

      id = R.id.payDivider;
      View payDivider = ViewBindings.findChildViewById(rootView, id);
      if (payDivider == null) {
        break missingId;
      }

      id = R.id.payShamCashButton;
      Button payShamCashButton = ViewBindings.findChildViewById(rootView, id);
      if (payShamCashButton == null) {
        break missingId;
      }

      id = R.id.payWalletButton;
      Button payWalletButton = ViewBindings.findChildViewById(rootView, id);
      if (payWalletButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.referenceInput;
      EditText referenceInput = ViewBindings.findChildViewById(rootView, id);
      if (referenceInput == null) {
        break missingId;
      }

      id = R.id.rideText;
      TextView rideText = ViewBindings.findChildViewById(rootView, id);
      if (rideText == null) {
        break missingId;
      }

      id = R.id.scanButton;
      Button scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.shamCashText;
      TextView shamCashText = ViewBindings.findChildViewById(rootView, id);
      if (shamCashText == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned views; the cast requires the inflated root
      // itself to be a ScrollView.
      return new ActivityPayBinding((ScrollView) rootView, amountText, breakdownText, codeInput,
          detailCard, loadButton, payCashNote, payDivider, payShamCashButton, payWalletButton,
          progress, referenceInput, rideText, scanButton, shamCashText);
    }
    // getResourceName yields the full name of the form package:id/entry, e.g. ending in
    // id/codeInput when that view was absent, so the message points at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
