/*
 * Binds the activity_login layout's 17 named views to typed final fields under a ScrollView root.
 * inflate creates the tree from R.layout.activity_login and passes its root to bind, which finds
 * each child by id in alphabetical order of field name. It then either builds the immutable holder
 * or throws a NullPointerException naming the first id not found. Callers use getRoot as the
 * content view and the public fields to set text, input handling and listeners, none of which the
 * holder sets itself.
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

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the layout root to it; a layout with a different root
   * class fails that cast after all lookups pass.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button aboutButton;

  @NonNull
  public final Button contactButton;

  @NonNull
  public final Button forgotButton;

  @NonNull
  public final Button helpButton;

  /**
   * Declared as LinearLayout, so the view under this id must be a LinearLayout or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout languageButton;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final TextView passwordHint;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextView phoneHint;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final TextView serverText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final Button testButton;

  @NonNull
  public final Button togglePasswordButton;

  /**
   * Eight Button and five TextView parameters share types, so an argument swapped in bind would
   * compile and silently bind the wrong widget. This order must match both the field assignments
   * and the call in bind.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button aboutButton,
      @NonNull Button contactButton, @NonNull Button forgotButton, @NonNull Button helpButton,
      @NonNull LinearLayout languageButton, @NonNull TextView languageText,
      @NonNull TextView passwordHint, @NonNull EditText passwordInput, @NonNull TextView phoneHint,
      @NonNull EditText phoneInput, @NonNull ProgressBar progress, @NonNull Button registerButton,
      @NonNull TextView serverText, @NonNull Button submitButton, @NonNull TextView subtitle,
      @NonNull Button testButton, @NonNull Button togglePasswordButton) {
    this.rootView = rootView;
    this.aboutButton = aboutButton;
    this.contactButton = contactButton;
    this.forgotButton = forgotButton;
    this.helpButton = helpButton;
    this.languageButton = languageButton;
    this.languageText = languageText;
    this.passwordHint = passwordHint;
    this.passwordInput = passwordInput;
    this.phoneHint = phoneHint;
    this.phoneInput = phoneInput;
    this.progress = progress;
    this.registerButton = registerButton;
    this.serverText = serverText;
    this.submitButton = submitButton;
    this.subtitle = subtitle;
    this.testButton = testButton;
    this.togglePasswordButton = togglePasswordButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment; the caller is then responsible for placing the root, for
    // example as the activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to build layout params; with attach false it returns the
    // layout root, which bind needs. With attachToParent true, parent must be non-null, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // A failed lookup breaks to the error path; only a run in which all 17 views are found reaches
    // the return at the end of this block.
    missingId: {
      // Order here sets which id is reported: if both phoneInput and testButton are missing,
      // phoneInput is named because it is checked first.
      id = R.id.aboutButton;
      Button aboutButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutButton == null) {
        break missingId;
      }

      id = R.id.contactButton;
      Button contactButton = ViewBindings.findChildViewById(rootView, id);
      if (contactButton == null) {
        break missingId;
      }

      id = R.id.forgotButton;
      Button forgotButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotButton == null) {
        break missingId;
      }

      id = R.id.helpButton;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.languageButton;
      LinearLayout languageButton = ViewBindings.findChildViewById(rootView, id);
      if (languageButton == null) {
        break missingId;
      }

      id = R.id.languageText;
      TextView languageText = ViewBindings.findChildViewById(rootView, id);
      if (languageText == null) {
        break missingId;
      }

      id = R.id.passwordHint;
      TextView passwordHint = ViewBindings.findChildViewById(rootView, id);
      if (passwordHint == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.phoneHint;
      TextView phoneHint = ViewBindings.findChildViewById(rootView, id);
      if (phoneHint == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.serverText;
      TextView serverText = ViewBindings.findChildViewById(rootView, id);
      if (serverText == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.testButton;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.togglePasswordButton;
      Button togglePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (togglePasswordButton == null) {
        break missingId;
      }

      // Arguments are passed in constructor order; the root cast is the last check and can still
      // fail after every child lookup succeeded.
      return new ActivityLoginBinding((ScrollView) rootView, aboutButton, contactButton,
          forgotButton, helpButton, languageButton, languageText, passwordHint, passwordInput,
          phoneHint, phoneInput, progress, registerButton, serverText, submitButton, subtitle,
          testButton, togglePasswordButton);
    }
    // The local variable reuses the label's name without conflict, since Java keeps labels and
    // variables apart. getResourceName turns the failing id into its package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
