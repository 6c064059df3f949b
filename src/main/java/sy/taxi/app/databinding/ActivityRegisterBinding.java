/*
 * Gives typed, final references to the views with ids in the activity_register layout, so screen
 * code reads fields instead of repeating lookups. Both inflate overloads end in bind. bind finds
 * each required view under the root, in a fixed order, and passes them all to the private
 * constructor. A caller gets an instance from inflate or bind, installs getRoot as its content,
 * and then works through the public fields. bind throws at the first view it cannot find, so an
 * instance exists only when every listed view was present.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to ScrollView. It is the same object as regScroll.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton regBack;

  @NonNull
  public final Button regChangeNumber;

  @NonNull
  public final EditText regCity;

  @NonNull
  public final EditText regCode;

  @NonNull
  public final TextView regCodeHint;

  @NonNull
  public final Button regComplete;

  @NonNull
  public final TextView regCompleteHint;

  @NonNull
  public final TextView regCountry;

  @NonNull
  public final Button regLogin;

  @NonNull
  public final EditText regName;

  @NonNull
  public final EditText regPassword;

  @NonNull
  public final EditText regPassword2;

  @NonNull
  public final TextView regPasswordHint;

  @NonNull
  public final EditText regPhone;

  @NonNull
  public final ProgressBar regProgress;

  @NonNull
  public final Button regResend;

  /**
   * Not found by id. bind sets it to the root view itself, so this field and getRoot always return
   * one object.
   */
  @NonNull
  public final ScrollView regScroll;

  @NonNull
  public final Button regStart;

  @NonNull
  public final TextView regStep;

  @NonNull
  public final Button regTogglePassword;

  @NonNull
  public final RadioGroup regTypeGroup;

  @NonNull
  public final Button regVerify;

  @NonNull
  public final TextView regWhatsappHint;

  @NonNull
  public final LinearLayout stepCode;

  @NonNull
  public final LinearLayout stepComplete;

  @NonNull
  public final LinearLayout stepPhone;

  /**
   * Private, so bind is the only way to create an instance. bind has already checked every
   * argument for null before this runs.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull ImageButton regBack,
      @NonNull Button regChangeNumber, @NonNull EditText regCity, @NonNull EditText regCode,
      @NonNull TextView regCodeHint, @NonNull Button regComplete,
      @NonNull TextView regCompleteHint, @NonNull TextView regCountry, @NonNull Button regLogin,
      @NonNull EditText regName, @NonNull EditText regPassword, @NonNull EditText regPassword2,
      @NonNull TextView regPasswordHint, @NonNull EditText regPhone,
      @NonNull ProgressBar regProgress, @NonNull Button regResend, @NonNull ScrollView regScroll,
      @NonNull Button regStart, @NonNull TextView regStep, @NonNull Button regTogglePassword,
      @NonNull RadioGroup regTypeGroup, @NonNull Button regVerify,
      @NonNull TextView regWhatsappHint, @NonNull LinearLayout stepCode,
      @NonNull LinearLayout stepComplete, @NonNull LinearLayout stepPhone) {
    this.rootView = rootView;
    this.regBack = regBack;
    this.regChangeNumber = regChangeNumber;
    this.regCity = regCity;
    this.regCode = regCode;
    this.regCodeHint = regCodeHint;
    this.regComplete = regComplete;
    this.regCompleteHint = regCompleteHint;
    this.regCountry = regCountry;
    this.regLogin = regLogin;
    this.regName = regName;
    this.regPassword = regPassword;
    this.regPassword2 = regPassword2;
    this.regPasswordHint = regPasswordHint;
    this.regPhone = regPhone;
    this.regProgress = regProgress;
    this.regResend = regResend;
    this.regScroll = regScroll;
    this.regStart = regStart;
    this.regStep = regStep;
    this.regTogglePassword = regTogglePassword;
    this.regTypeGroup = regTypeGroup;
    this.regVerify = regVerify;
    this.regWhatsappHint = regWhatsappHint;
    this.stepCode = stepCode;
    this.stepComplete = stepComplete;
    this.stepPhone = stepPhone;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the view passed to bind, which is the whole inflated layout. Every public field is
    // this view or one of its descendants.
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The root's XML layout params are therefore not resolved against any
    // container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout root rather than the parent.
    // A non-null parent still supplies the root's layout params. Attaching, when asked for, is
    // done separately below.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // When attaching, binding happens after addView, so the fields point at views already in the
    // parent's hierarchy.
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, and id still holds
    // the id that failed. Reaching the return means every view was found. For example, if regCode
    // is absent, regBack, regChangeNumber and regCity pass. id is then set to R.id.regCode, the
    // lookup returns null, and the error names regCode. No later view is checked.
    missingId: {
      id = R.id.regBack;
      // findChildViewById returns null rather than throwing when no descendant has the id. The
      // result is cast to the local variable's type, so a view of some other class fails with
      // ClassCastException.
      ImageButton regBack = ViewBindings.findChildViewById(rootView, id);
      if (regBack == null) {
        break missingId;
      }

      id = R.id.regChangeNumber;
      Button regChangeNumber = ViewBindings.findChildViewById(rootView, id);
      if (regChangeNumber == null) {
        break missingId;
      }

      id = R.id.regCity;
      EditText regCity = ViewBindings.findChildViewById(rootView, id);
      if (regCity == null) {
        break missingId;
      }

      id = R.id.regCode;
      EditText regCode = ViewBindings.findChildViewById(rootView, id);
      if (regCode == null) {
        break missingId;
      }

      id = R.id.regCodeHint;
      TextView regCodeHint = ViewBindings.findChildViewById(rootView, id);
      if (regCodeHint == null) {
        break missingId;
      }

      id = R.id.regComplete;
      Button regComplete = ViewBindings.findChildViewById(rootView, id);
      if (regComplete == null) {
        break missingId;
      }

      id = R.id.regCompleteHint;
      TextView regCompleteHint = ViewBindings.findChildViewById(rootView, id);
      if (regCompleteHint == null) {
        break missingId;
      }

      id = R.id.regCountry;
      TextView regCountry = ViewBindings.findChildViewById(rootView, id);
      if (regCountry == null) {
        break missingId;
      }

      id = R.id.regLogin;
      Button regLogin = ViewBindings.findChildViewById(rootView, id);
      if (regLogin == null) {
        break missingId;
      }

      id = R.id.regName;
      EditText regName = ViewBindings.findChildViewById(rootView, id);
      if (regName == null) {
        break missingId;
      }

      id = R.id.regPassword;
      EditText regPassword = ViewBindings.findChildViewById(rootView, id);
      if (regPassword == null) {
        break missingId;
      }

      id = R.id.regPassword2;
      EditText regPassword2 = ViewBindings.findChildViewById(rootView, id);
      if (regPassword2 == null) {
        break missingId;
      }

      id = R.id.regPasswordHint;
      TextView regPasswordHint = ViewBindings.findChildViewById(rootView, id);
      if (regPasswordHint == null) {
        break missingId;
      }

      id = R.id.regPhone;
      EditText regPhone = ViewBindings.findChildViewById(rootView, id);
      if (regPhone == null) {
        break missingId;
      }

      id = R.id.regProgress;
      ProgressBar regProgress = ViewBindings.findChildViewById(rootView, id);
      if (regProgress == null) {
        break missingId;
      }

      id = R.id.regResend;
      Button regResend = ViewBindings.findChildViewById(rootView, id);
      if (regResend == null) {
        break missingId;
      }

      // The layout root itself is the regScroll view, so it is cast rather than searched for. A
      // root of any other class throws ClassCastException here.
      ScrollView regScroll = (ScrollView) rootView;

      id = R.id.regStart;
      Button regStart = ViewBindings.findChildViewById(rootView, id);
      if (regStart == null) {
        break missingId;
      }

      id = R.id.regStep;
      TextView regStep = ViewBindings.findChildViewById(rootView, id);
      if (regStep == null) {
        break missingId;
      }

      id = R.id.regTogglePassword;
      Button regTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (regTogglePassword == null) {
        break missingId;
      }

      id = R.id.regTypeGroup;
      RadioGroup regTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (regTypeGroup == null) {
        break missingId;
      }

      id = R.id.regVerify;
      Button regVerify = ViewBindings.findChildViewById(rootView, id);
      if (regVerify == null) {
        break missingId;
      }

      id = R.id.regWhatsappHint;
      TextView regWhatsappHint = ViewBindings.findChildViewById(rootView, id);
      if (regWhatsappHint == null) {
        break missingId;
      }

      id = R.id.stepCode;
      LinearLayout stepCode = ViewBindings.findChildViewById(rootView, id);
      if (stepCode == null) {
        break missingId;
      }

      id = R.id.stepComplete;
      LinearLayout stepComplete = ViewBindings.findChildViewById(rootView, id);
      if (stepComplete == null) {
        break missingId;
      }

      id = R.id.stepPhone;
      LinearLayout stepPhone = ViewBindings.findChildViewById(rootView, id);
      if (stepPhone == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Swapping two views of the same
      // type, such as the EditTexts, still compiles but binds the wrong widgets to the fields.
      return new ActivityRegisterBinding((ScrollView) rootView, regBack, regChangeNumber, regCity,
          regCode, regCodeHint, regComplete, regCompleteHint, regCountry, regLogin, regName,
          regPassword, regPassword2, regPasswordHint, regPhone, regProgress, regResend, regScroll,
          regStart, regStep, regTogglePassword, regTypeGroup, regVerify, regWhatsappHint, stepCode,
          stepComplete, stepPhone);
    }
    // getResourceName gives the full package:type/entry name, for example sy.taxi.app:id/regCode,
    // so the message shows exactly which id was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so code that wants to catch a missing view must catch
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
