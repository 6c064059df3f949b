/*
 * Binds R.layout.activity_profile to forty-one required child views held in public final fields.
 * inflate creates the view tree and always hands its root to bind; bind looks up each id in a
 * fixed order, stops at the first one not found and throws with that id's resource name. Only when
 * every lookup succeeds does bind call the private constructor, so any binding a caller receives
 * has every field set. The binding only holds references and changes no view state, so text,
 * visibility and enabled flags come from the layout until other code sets them.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

/** شاشة إعدادات الحساب: الصورة، الاسم، الهاتف، البريد، كلمة السر، وجهات الطوارئ. */
public final class ActivityProfileBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the inflated root to it; a layout whose top element
   * is another class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * phoneStepCode and phoneStepNumber are two separate containers; the binding sets no visibility
   * on either, so which one shows first is decided by the layout.
   */
  @NonNull
  public final LinearLayout phoneStepCode;

  @NonNull
  public final LinearLayout phoneStepNumber;

  /**
   * The only ImageButton field; ImageButton is not a Button subclass, so the layout view with this
   * id must be an ImageButton or a subclass of it.
   */
  @NonNull
  public final ImageButton profileBack;

  @NonNull
  public final Button profileCancelPhone;

  @NonNull
  public final EditText profileCode;

  @NonNull
  public final TextView profileCodeHint;

  @NonNull
  public final Button profileConfirmCode;

  @NonNull
  public final TextView profileCountry;

  @NonNull
  public final TextView profileCurrentPhone;

  @NonNull
  public final Button profileDelete;

  /**
   * The profileEm2 fields form a set parallel to the profileEm fields below, each with a country
   * text, name and phone inputs and a test button; only this set has a title view.
   */
  @NonNull
  public final TextView profileEm2Country;

  @NonNull
  public final EditText profileEm2Name;

  @NonNull
  public final EditText profileEm2Phone;

  @NonNull
  public final Button profileEm2Test;

  @NonNull
  public final TextView profileEm2Title;

  @NonNull
  public final TextView profileEmCountry;

  @NonNull
  public final EditText profileEmName;

  @NonNull
  public final EditText profileEmPhone;

  @NonNull
  public final Button profileEmTest;

  @NonNull
  public final EditText profileEmail;

  @NonNull
  public final EditText profileFirstName;

  @NonNull
  public final TextView profileHeaderPhone;

  @NonNull
  public final EditText profileLastName;

  @NonNull
  public final Button profileLogout;

  @NonNull
  public final EditText profileNewPhone;

  /**
   * profilePassword and profilePassword2 are bound independently by their own ids; nothing here
   * compares their contents or shows profilePasswordWarn.
   */
  @NonNull
  public final EditText profilePassword;

  @NonNull
  public final EditText profilePassword2;

  @NonNull
  public final TextView profilePasswordWarn;

  @NonNull
  public final ImageView profilePhoto;

  @NonNull
  public final Button profilePhotoCamera;

  @NonNull
  public final Button profilePhotoDelete;

  @NonNull
  public final Button profilePhotoGallery;

  @NonNull
  public final TextView profilePhotoHint;

  /**
   * profilePhotoProgress and profileProgress are distinct views under distinct ids, so showing one
   * has no effect on the other.
   */
  @NonNull
  public final ProgressBar profilePhotoProgress;

  @NonNull
  public final ProgressBar profileProgress;

  @NonNull
  public final Button profileResend;

  @NonNull
  public final Button profileSave;

  @NonNull
  public final Button profileSavePassword;

  @NonNull
  public final Button profileSendCode;

  @NonNull
  public final Button profileTogglePassword;

  @NonNull
  public final TextView profileWhatsappHint;

  /**
   * Parameter order must match the argument list at the end of bind; many adjacent parameters
   * share a type, so swapping two of them would still compile but bind the wrong widgets.
   */
  private ActivityProfileBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout phoneStepCode, @NonNull LinearLayout phoneStepNumber,
      @NonNull ImageButton profileBack, @NonNull Button profileCancelPhone,
      @NonNull EditText profileCode, @NonNull TextView profileCodeHint,
      @NonNull Button profileConfirmCode, @NonNull TextView profileCountry,
      @NonNull TextView profileCurrentPhone, @NonNull Button profileDelete,
      @NonNull TextView profileEm2Country, @NonNull EditText profileEm2Name,
      @NonNull EditText profileEm2Phone, @NonNull Button profileEm2Test,
      @NonNull TextView profileEm2Title, @NonNull TextView profileEmCountry,
      @NonNull EditText profileEmName, @NonNull EditText profileEmPhone,
      @NonNull Button profileEmTest, @NonNull EditText profileEmail,
      @NonNull EditText profileFirstName, @NonNull TextView profileHeaderPhone,
      @NonNull EditText profileLastName, @NonNull Button profileLogout,
      @NonNull EditText profileNewPhone, @NonNull EditText profilePassword,
      @NonNull EditText profilePassword2, @NonNull TextView profilePasswordWarn,
      @NonNull ImageView profilePhoto, @NonNull Button profilePhotoCamera,
      @NonNull Button profilePhotoDelete, @NonNull Button profilePhotoGallery,
      @NonNull TextView profilePhotoHint, @NonNull ProgressBar profilePhotoProgress,
      @NonNull ProgressBar profileProgress, @NonNull Button profileResend,
      @NonNull Button profileSave, @NonNull Button profileSavePassword,
      @NonNull Button profileSendCode, @NonNull Button profileTogglePassword,
      @NonNull TextView profileWhatsappHint) {
    this.rootView = rootView;
    this.phoneStepCode = phoneStepCode;
    this.phoneStepNumber = phoneStepNumber;
    this.profileBack = profileBack;
    this.profileCancelPhone = profileCancelPhone;
    this.profileCode = profileCode;
    this.profileCodeHint = profileCodeHint;
    this.profileConfirmCode = profileConfirmCode;
    this.profileCountry = profileCountry;
    this.profileCurrentPhone = profileCurrentPhone;
    this.profileDelete = profileDelete;
    this.profileEm2Country = profileEm2Country;
    this.profileEm2Name = profileEm2Name;
    this.profileEm2Phone = profileEm2Phone;
    this.profileEm2Test = profileEm2Test;
    this.profileEm2Title = profileEm2Title;
    this.profileEmCountry = profileEmCountry;
    this.profileEmName = profileEmName;
    this.profileEmPhone = profileEmPhone;
    this.profileEmTest = profileEmTest;
    this.profileEmail = profileEmail;
    this.profileFirstName = profileFirstName;
    this.profileHeaderPhone = profileHeaderPhone;
    this.profileLastName = profileLastName;
    this.profileLogout = profileLogout;
    this.profileNewPhone = profileNewPhone;
    this.profilePassword = profilePassword;
    this.profilePassword2 = profilePassword2;
    this.profilePasswordWarn = profilePasswordWarn;
    this.profilePhoto = profilePhoto;
    this.profilePhotoCamera = profilePhotoCamera;
    this.profilePhotoDelete = profilePhotoDelete;
    this.profilePhotoGallery = profilePhotoGallery;
    this.profilePhotoHint = profilePhotoHint;
    this.profilePhotoProgress = profilePhotoProgress;
    this.profileProgress = profileProgress;
    this.profileResend = profileResend;
    this.profileSave = profileSave;
    this.profileSavePassword = profileSavePassword;
    this.profileSendCode = profileSendCode;
    this.profileTogglePassword = profileTogglePassword;
    this.profileWhatsappHint = profileWhatsappHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view passed to bind, already typed as LinearLayout, so callers need no
    // cast.
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout attributes are not resolved
    // against a container; the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root, not the parent; parent
    // is still passed so the root gets LayoutParams of the parent's kind before being added below.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    // A true attachToParent requires a non-null parent, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; once the labeled block is left by a break, it names
    // the missing view reported at the end.
    int id;
    // Lookups run in code-point order of the id names, not layout order, so with several ids
    // missing only the first is reported: profileEm2Country is checked before profileEmCountry
    // because the character 2 sorts before C, and a tree lacking both profileEmail and
    // profilePhoto reports profileEmail.
    missingId: {
      id = R.id.phoneStepCode;
      LinearLayout phoneStepCode = ViewBindings.findChildViewById(rootView, id);
      if (phoneStepCode == null) {
        break missingId;
      }

      id = R.id.phoneStepNumber;
      LinearLayout phoneStepNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneStepNumber == null) {
        break missingId;
      }

      id = R.id.profileBack;
      // The generic result is cast to ImageButton at this assignment; if the view with this id is,
      // say, a plain Button, this throws ClassCastException instead of taking the missing-id path.
      ImageButton profileBack = ViewBindings.findChildViewById(rootView, id);
      if (profileBack == null) {
        break missingId;
      }

      id = R.id.profileCancelPhone;
      Button profileCancelPhone = ViewBindings.findChildViewById(rootView, id);
      if (profileCancelPhone == null) {
        break missingId;
      }

      id = R.id.profileCode;
      EditText profileCode = ViewBindings.findChildViewById(rootView, id);
      if (profileCode == null) {
        break missingId;
      }

      id = R.id.profileCodeHint;
      TextView profileCodeHint = ViewBindings.findChildViewById(rootView, id);
      if (profileCodeHint == null) {
        break missingId;
      }

      id = R.id.profileConfirmCode;
      Button profileConfirmCode = ViewBindings.findChildViewById(rootView, id);
      if (profileConfirmCode == null) {
        break missingId;
      }

      id = R.id.profileCountry;
      TextView profileCountry = ViewBindings.findChildViewById(rootView, id);
      if (profileCountry == null) {
        break missingId;
      }

      id = R.id.profileCurrentPhone;
      TextView profileCurrentPhone = ViewBindings.findChildViewById(rootView, id);
      if (profileCurrentPhone == null) {
        break missingId;
      }

      id = R.id.profileDelete;
      Button profileDelete = ViewBindings.findChildViewById(rootView, id);
      if (profileDelete == null) {
        break missingId;
      }

      id = R.id.profileEm2Country;
      TextView profileEm2Country = ViewBindings.findChildViewById(rootView, id);
      if (profileEm2Country == null) {
        break missingId;
      }

      id = R.id.profileEm2Name;
      EditText profileEm2Name = ViewBindings.findChildViewById(rootView, id);
      if (profileEm2Name == null) {
        break missingId;
      }

      id = R.id.profileEm2Phone;
      EditText profileEm2Phone = ViewBindings.findChildViewById(rootView, id);
      if (profileEm2Phone == null) {
        break missingId;
      }

      id = R.id.profileEm2Test;
      Button profileEm2Test = ViewBindings.findChildViewById(rootView, id);
      if (profileEm2Test == null) {
        break missingId;
      }

      id = R.id.profileEm2Title;
      TextView profileEm2Title = ViewBindings.findChildViewById(rootView, id);
      if (profileEm2Title == null) {
        break missingId;
      }

      id = R.id.profileEmCountry;
      TextView profileEmCountry = ViewBindings.findChildViewById(rootView, id);
      if (profileEmCountry == null) {
        break missingId;
      }

      id = R.id.profileEmName;
      EditText profileEmName = ViewBindings.findChildViewById(rootView, id);
      if (profileEmName == null) {
        break missingId;
      }

      id = R.id.profileEmPhone;
      EditText profileEmPhone = ViewBindings.findChildViewById(rootView, id);
      if (profileEmPhone == null) {
        break missingId;
      }

      id = R.id.profileEmTest;
      Button profileEmTest = ViewBindings.findChildViewById(rootView, id);
      if (profileEmTest == null) {
        break missingId;
      }

      id = R.id.profileEmail;
      EditText profileEmail = ViewBindings.findChildViewById(rootView, id);
      if (profileEmail == null) {
        break missingId;
      }

      id = R.id.profileFirstName;
      EditText profileFirstName = ViewBindings.findChildViewById(rootView, id);
      if (profileFirstName == null) {
        break missingId;
      }

      id = R.id.profileHeaderPhone;
      TextView profileHeaderPhone = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderPhone == null) {
        break missingId;
      }

      id = R.id.profileLastName;
      EditText profileLastName = ViewBindings.findChildViewById(rootView, id);
      if (profileLastName == null) {
        break missingId;
      }

      id = R.id.profileLogout;
      Button profileLogout = ViewBindings.findChildViewById(rootView, id);
      if (profileLogout == null) {
        break missingId;
      }

      id = R.id.profileNewPhone;
      EditText profileNewPhone = ViewBindings.findChildViewById(rootView, id);
      if (profileNewPhone == null) {
        break missingId;
      }

      id = R.id.profilePassword;
      EditText profilePassword = ViewBindings.findChildViewById(rootView, id);
      if (profilePassword == null) {
        break missingId;
      }

      id = R.id.profilePassword2;
      // A layout that has profilePassword but not profilePassword2 still fails here; no field is
      // optional.
      EditText profilePassword2 = ViewBindings.findChildViewById(rootView, id);
      if (profilePassword2 == null) {
        break missingId;
      }

      id = R.id.profilePasswordWarn;
      TextView profilePasswordWarn = ViewBindings.findChildViewById(rootView, id);
      if (profilePasswordWarn == null) {
        break missingId;
      }

      id = R.id.profilePhoto;
      // Declared as ImageView, so any ImageView subclass in the layout is accepted under this id.
      ImageView profilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (profilePhoto == null) {
        break missingId;
      }

      id = R.id.profilePhotoCamera;
      Button profilePhotoCamera = ViewBindings.findChildViewById(rootView, id);
      if (profilePhotoCamera == null) {
        break missingId;
      }

      id = R.id.profilePhotoDelete;
      Button profilePhotoDelete = ViewBindings.findChildViewById(rootView, id);
      if (profilePhotoDelete == null) {
        break missingId;
      }

      id = R.id.profilePhotoGallery;
      Button profilePhotoGallery = ViewBindings.findChildViewById(rootView, id);
      if (profilePhotoGallery == null) {
        break missingId;
      }

      id = R.id.profilePhotoHint;
      TextView profilePhotoHint = ViewBindings.findChildViewById(rootView, id);
      if (profilePhotoHint == null) {
        break missingId;
      }

      id = R.id.profilePhotoProgress;
      ProgressBar profilePhotoProgress = ViewBindings.findChildViewById(rootView, id);
      if (profilePhotoProgress == null) {
        break missingId;
      }

      id = R.id.profileProgress;
      // Looked up separately from profilePhotoProgress above; both ids must exist even though both
      // are ProgressBars.
      ProgressBar profileProgress = ViewBindings.findChildViewById(rootView, id);
      if (profileProgress == null) {
        break missingId;
      }

      id = R.id.profileResend;
      Button profileResend = ViewBindings.findChildViewById(rootView, id);
      if (profileResend == null) {
        break missingId;
      }

      id = R.id.profileSave;
      Button profileSave = ViewBindings.findChildViewById(rootView, id);
      if (profileSave == null) {
        break missingId;
      }

      id = R.id.profileSavePassword;
      Button profileSavePassword = ViewBindings.findChildViewById(rootView, id);
      if (profileSavePassword == null) {
        break missingId;
      }

      id = R.id.profileSendCode;
      Button profileSendCode = ViewBindings.findChildViewById(rootView, id);
      if (profileSendCode == null) {
        break missingId;
      }

      id = R.id.profileTogglePassword;
      Button profileTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (profileTogglePassword == null) {
        break missingId;
      }

      id = R.id.profileWhatsappHint;
      TextView profileWhatsappHint = ViewBindings.findChildViewById(rootView, id);
      if (profileWhatsappHint == null) {
        break missingId;
      }

      // Reached only after all forty-one lookups returned views; the root cast is the last check
      // that can fail.
      return new ActivityProfileBinding((LinearLayout) rootView, phoneStepCode, phoneStepNumber,
          profileBack, profileCancelPhone, profileCode, profileCodeHint, profileConfirmCode,
          profileCountry, profileCurrentPhone, profileDelete, profileEm2Country, profileEm2Name,
          profileEm2Phone, profileEm2Test, profileEm2Title, profileEmCountry, profileEmName,
          profileEmPhone, profileEmTest, profileEmail, profileFirstName, profileHeaderPhone,
          profileLastName, profileLogout, profileNewPhone, profilePassword, profilePassword2,
          profilePasswordWarn, profilePhoto, profilePhotoCamera, profilePhotoDelete,
          profilePhotoGallery, profilePhotoHint, profilePhotoProgress, profileProgress,
          profileResend, profileSave, profileSavePassword, profileSendCode, profileTogglePassword,
          profileWhatsappHint);
    }
    // getResourceName returns the full name of the form package:id/entry, e.g. ending in
    // id/profileEmail for the two-missing case traced above, so the message names the exact layout
    // id to add.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
