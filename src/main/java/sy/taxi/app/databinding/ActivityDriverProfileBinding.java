/*
 * Binds the driver profile layout into one object whose final fields hold typed references to its
 * child views, so callers need no repeated id lookups. Control enters through one of the two
 * inflate methods, or straight through bind when a view tree already exists. inflate builds the
 * tree from the layout resource and hands its root to bind. bind finds each required child by id
 * under that root and stops at the first one it cannot find, throwing with that id's resource
 * name; otherwise it passes all views to the private constructor. The object holds no state beyond
 * these references, which never change after construction.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

/**
 * Holds one reference per required view plus the root. Instances come only through bind, because
 * the constructor is private, so every field is non-null once a caller has an instance.
 */
public final class ActivityDriverProfileBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed only through getRoot; bind casts the view it
   * receives to LinearLayout before it is stored here.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText carColorInput;

  @NonNull
  public final EditText carMakeInput;

  @NonNull
  public final EditText carModelInput;

  @NonNull
  public final EditText carYearInput;

  @NonNull
  public final EditText cargoInput;

  /**
   * Held as a TextView, so the lookup in bind also accepts an EditText or any other TextView
   * subclass under this id, but callers get only TextView methods without a cast.
   */
  @NonNull
  public final TextView cityInput;

  /**
   * Both spinners are typed as Spinner, so a view of another class under either id makes the typed
   * assignment in bind fail.
   */
  @NonNull
  public final Spinner conditionSpinner;

  @NonNull
  public final EditText fullNameInput;

  @NonNull
  public final TextView genderError;

  @NonNull
  public final RadioButton genderFemale;

  /**
   * The group and its three buttons are separate fields found independently by id; bind does not
   * check that the buttons sit inside this group.
   */
  @NonNull
  public final RadioGroup genderGroup;

  @NonNull
  public final RadioButton genderMale;

  @NonNull
  public final RadioButton genderNone;

  @NonNull
  public final CheckBox intercityCheck;

  @NonNull
  public final TextView labelCarColor;

  @NonNull
  public final TextView labelCarMake;

  @NonNull
  public final TextView labelCarModel;

  @NonNull
  public final TextView labelCarYear;

  @NonNull
  public final TextView labelCargo;

  @NonNull
  public final TextView labelCity;

  @NonNull
  public final TextView labelCondition;

  @NonNull
  public final TextView labelFullName;

  @NonNull
  public final TextView labelGender;

  @NonNull
  public final TextView labelLicense;

  @NonNull
  public final TextView labelNationalId;

  @NonNull
  public final TextView labelPhoto;

  @NonNull
  public final TextView labelPlate;

  @NonNull
  public final TextView labelSeats;

  @NonNull
  public final TextView labelVehicleType;

  @NonNull
  public final EditText licenseInput;

  @NonNull
  public final LinearLayout loadErrorBox;

  @NonNull
  public final TextView loadErrorText;

  @NonNull
  public final TextView missingList;

  @NonNull
  public final EditText nationalIdInput;

  @NonNull
  public final TextView noticeBody;

  @NonNull
  public final LinearLayout noticeCard;

  @NonNull
  public final TextView noticeTitle;

  @NonNull
  public final MaterialButton photoCameraButton;

  @NonNull
  public final LinearLayout photoCard;

  @NonNull
  public final MaterialButton photoGalleryButton;

  @NonNull
  public final ImageView photoPreview;

  @NonNull
  public final ProgressBar photoProgress;

  @NonNull
  public final TextView photoStatus;

  @NonNull
  public final EditText plateInput;

  @NonNull
  public final ImageButton profileBack;

  @NonNull
  public final LinearLayout profileForm;

  /**
   * One of two ProgressBar fields, the other being photoProgress; each is found by its own id, so
   * sharing a type does not let bind mix them up.
   */
  @NonNull
  public final ProgressBar profileProgress;

  @NonNull
  public final ScrollView profileScroll;

  @NonNull
  public final TextView profileTitle;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final EditText seatsInput;

  @NonNull
  public final LinearLayout servicesBox;

  @NonNull
  public final TextView servicesHint;

  /**
   * Last of the 55 child fields. The fields here, the constructor parameters and the lookups in
   * bind all follow the same order, sorted by name.
   */
  @NonNull
  public final Spinner vehicleTypeSpinner;

  /**
   * Stores the root and the 55 child views exactly as given. Its only caller is bind, which must
   * pass the arguments in this parameter order. Many neighbouring parameters share a type, such as
   * the run of TextView labels, so swapping two of them still compiles and binds each field to the
   * other view.
   */
  private ActivityDriverProfileBinding(@NonNull LinearLayout rootView,
      @NonNull EditText carColorInput, @NonNull EditText carMakeInput,
      @NonNull EditText carModelInput, @NonNull EditText carYearInput,
      @NonNull EditText cargoInput, @NonNull TextView cityInput,
      @NonNull Spinner conditionSpinner, @NonNull EditText fullNameInput,
      @NonNull TextView genderError, @NonNull RadioButton genderFemale,
      @NonNull RadioGroup genderGroup, @NonNull RadioButton genderMale,
      @NonNull RadioButton genderNone, @NonNull CheckBox intercityCheck,
      @NonNull TextView labelCarColor, @NonNull TextView labelCarMake,
      @NonNull TextView labelCarModel, @NonNull TextView labelCarYear,
      @NonNull TextView labelCargo, @NonNull TextView labelCity,
      @NonNull TextView labelCondition, @NonNull TextView labelFullName,
      @NonNull TextView labelGender, @NonNull TextView labelLicense,
      @NonNull TextView labelNationalId, @NonNull TextView labelPhoto,
      @NonNull TextView labelPlate, @NonNull TextView labelSeats,
      @NonNull TextView labelVehicleType, @NonNull EditText licenseInput,
      @NonNull LinearLayout loadErrorBox, @NonNull TextView loadErrorText,
      @NonNull TextView missingList, @NonNull EditText nationalIdInput,
      @NonNull TextView noticeBody, @NonNull LinearLayout noticeCard,
      @NonNull TextView noticeTitle, @NonNull MaterialButton photoCameraButton,
      @NonNull LinearLayout photoCard, @NonNull MaterialButton photoGalleryButton,
      @NonNull ImageView photoPreview, @NonNull ProgressBar photoProgress,
      @NonNull TextView photoStatus, @NonNull EditText plateInput,
      @NonNull ImageButton profileBack, @NonNull LinearLayout profileForm,
      @NonNull ProgressBar profileProgress, @NonNull ScrollView profileScroll,
      @NonNull TextView profileTitle, @NonNull MaterialButton retryButton,
      @NonNull MaterialButton saveButton, @NonNull EditText seatsInput,
      @NonNull LinearLayout servicesBox, @NonNull TextView servicesHint,
      @NonNull Spinner vehicleTypeSpinner) {
    // Plain one-to-one assignments with no checks; the non-null guarantee comes from bind having
    // rejected any absent view before calling here.
    this.rootView = rootView;
    this.carColorInput = carColorInput;
    this.carMakeInput = carMakeInput;
    this.carModelInput = carModelInput;
    this.carYearInput = carYearInput;
    this.cargoInput = cargoInput;
    this.cityInput = cityInput;
    this.conditionSpinner = conditionSpinner;
    this.fullNameInput = fullNameInput;
    this.genderError = genderError;
    this.genderFemale = genderFemale;
    this.genderGroup = genderGroup;
    this.genderMale = genderMale;
    this.genderNone = genderNone;
    this.intercityCheck = intercityCheck;
    this.labelCarColor = labelCarColor;
    this.labelCarMake = labelCarMake;
    this.labelCarModel = labelCarModel;
    this.labelCarYear = labelCarYear;
    this.labelCargo = labelCargo;
    this.labelCity = labelCity;
    this.labelCondition = labelCondition;
    this.labelFullName = labelFullName;
    this.labelGender = labelGender;
    this.labelLicense = labelLicense;
    this.labelNationalId = labelNationalId;
    this.labelPhoto = labelPhoto;
    this.labelPlate = labelPlate;
    this.labelSeats = labelSeats;
    this.labelVehicleType = labelVehicleType;
    this.licenseInput = licenseInput;
    this.loadErrorBox = loadErrorBox;
    this.loadErrorText = loadErrorText;
    this.missingList = missingList;
    this.nationalIdInput = nationalIdInput;
    this.noticeBody = noticeBody;
    this.noticeCard = noticeCard;
    this.noticeTitle = noticeTitle;
    this.photoCameraButton = photoCameraButton;
    this.photoCard = photoCard;
    this.photoGalleryButton = photoGalleryButton;
    this.photoPreview = photoPreview;
    this.photoProgress = photoProgress;
    this.photoStatus = photoStatus;
    this.plateInput = plateInput;
    this.profileBack = profileBack;
    this.profileForm = profileForm;
    this.profileProgress = profileProgress;
    this.profileScroll = profileScroll;
    this.profileTitle = profileTitle;
    this.retryButton = retryButton;
    this.saveButton = saveButton;
    this.seatsInput = seatsInput;
    this.servicesBox = servicesBox;
    this.servicesHint = servicesHint;
    this.vehicleTypeSpinner = vehicleTypeSpinner;
  }

  /**
   * Returns the same LinearLayout that bind received, typed narrower than View so callers can use
   * it as a LinearLayout directly. On the inflate paths this is the root of the inflated layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must place the returned root
   * itself. With a null parent the inflater has no container to build layout parameters from, so
   * layout_ attributes on the layout's root element are not applied.
   */
  @NonNull
  public static ActivityDriverProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches by hand afterwards when asked. The
   * binding's root is therefore the inflated view itself, not the parent the inflater would return
   * if it attached. Passing parent still lets the inflater build layout parameters suited to that
   * container. When attachToParent is true, parent must be non-null, since addView is then called
   * on it.
   */
  @NonNull
  public static ActivityDriverProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_driver_profile, parent, false);
    // Attaching happens before bind, so if bind throws for an absent view, the inflated tree has
    // already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree whose root is a LinearLayout and that holds each of the 55 ids on some
   * descendant. If a view is found under an id but has a different class, it is not treated as
   * absent; the assignment to the typed local throws ClassCastException instead. A root that is
   * not a LinearLayout passes every lookup and then fails at the cast in the return.
   */
  @NonNull
  public static ActivityDriverProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    // The block exits at the first failed lookup, so only one id is ever reported. If both
    // carMakeInput and seatsInput are absent, carMakeInput is checked first and named in the
    // message. seatsInput goes unreported until the first is restored.
    missingId: {
      // Each id is written before its lookup, so a null result lets the break leave exactly this
      // id behind for the error message.
      id = R.id.carColorInput;
      // findChildViewById walks rootView's descendants and returns null when none carries this id;
      // the result is cast to the local's declared type at this assignment.
      EditText carColorInput = ViewBindings.findChildViewById(rootView, id);
      if (carColorInput == null) {
        break missingId;
      }

      id = R.id.carMakeInput;
      EditText carMakeInput = ViewBindings.findChildViewById(rootView, id);
      if (carMakeInput == null) {
        break missingId;
      }

      id = R.id.carModelInput;
      EditText carModelInput = ViewBindings.findChildViewById(rootView, id);
      if (carModelInput == null) {
        break missingId;
      }

      id = R.id.carYearInput;
      EditText carYearInput = ViewBindings.findChildViewById(rootView, id);
      if (carYearInput == null) {
        break missingId;
      }

      id = R.id.cargoInput;
      EditText cargoInput = ViewBindings.findChildViewById(rootView, id);
      if (cargoInput == null) {
        break missingId;
      }

      id = R.id.cityInput;
      // Typed as TextView, so an EditText under this id also satisfies the lookup.
      TextView cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.conditionSpinner;
      Spinner conditionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (conditionSpinner == null) {
        break missingId;
      }

      id = R.id.fullNameInput;
      EditText fullNameInput = ViewBindings.findChildViewById(rootView, id);
      if (fullNameInput == null) {
        break missingId;
      }

      id = R.id.genderError;
      TextView genderError = ViewBindings.findChildViewById(rootView, id);
      if (genderError == null) {
        break missingId;
      }

      id = R.id.genderFemale;
      RadioButton genderFemale = ViewBindings.findChildViewById(rootView, id);
      if (genderFemale == null) {
        break missingId;
      }

      id = R.id.genderGroup;
      // The group is looked up from rootView like the buttons before and after it; it is not used
      // as the search root for them.
      RadioGroup genderGroup = ViewBindings.findChildViewById(rootView, id);
      if (genderGroup == null) {
        break missingId;
      }

      id = R.id.genderMale;
      RadioButton genderMale = ViewBindings.findChildViewById(rootView, id);
      if (genderMale == null) {
        break missingId;
      }

      id = R.id.genderNone;
      RadioButton genderNone = ViewBindings.findChildViewById(rootView, id);
      if (genderNone == null) {
        break missingId;
      }

      id = R.id.intercityCheck;
      CheckBox intercityCheck = ViewBindings.findChildViewById(rootView, id);
      if (intercityCheck == null) {
        break missingId;
      }

      id = R.id.labelCarColor;
      TextView labelCarColor = ViewBindings.findChildViewById(rootView, id);
      if (labelCarColor == null) {
        break missingId;
      }

      id = R.id.labelCarMake;
      TextView labelCarMake = ViewBindings.findChildViewById(rootView, id);
      if (labelCarMake == null) {
        break missingId;
      }

      id = R.id.labelCarModel;
      TextView labelCarModel = ViewBindings.findChildViewById(rootView, id);
      if (labelCarModel == null) {
        break missingId;
      }

      id = R.id.labelCarYear;
      TextView labelCarYear = ViewBindings.findChildViewById(rootView, id);
      if (labelCarYear == null) {
        break missingId;
      }

      id = R.id.labelCargo;
      TextView labelCargo = ViewBindings.findChildViewById(rootView, id);
      if (labelCargo == null) {
        break missingId;
      }

      id = R.id.labelCity;
      TextView labelCity = ViewBindings.findChildViewById(rootView, id);
      if (labelCity == null) {
        break missingId;
      }

      id = R.id.labelCondition;
      TextView labelCondition = ViewBindings.findChildViewById(rootView, id);
      if (labelCondition == null) {
        break missingId;
      }

      id = R.id.labelFullName;
      TextView labelFullName = ViewBindings.findChildViewById(rootView, id);
      if (labelFullName == null) {
        break missingId;
      }

      id = R.id.labelGender;
      TextView labelGender = ViewBindings.findChildViewById(rootView, id);
      if (labelGender == null) {
        break missingId;
      }

      id = R.id.labelLicense;
      TextView labelLicense = ViewBindings.findChildViewById(rootView, id);
      if (labelLicense == null) {
        break missingId;
      }

      id = R.id.labelNationalId;
      TextView labelNationalId = ViewBindings.findChildViewById(rootView, id);
      if (labelNationalId == null) {
        break missingId;
      }

      id = R.id.labelPhoto;
      TextView labelPhoto = ViewBindings.findChildViewById(rootView, id);
      if (labelPhoto == null) {
        break missingId;
      }

      id = R.id.labelPlate;
      TextView labelPlate = ViewBindings.findChildViewById(rootView, id);
      if (labelPlate == null) {
        break missingId;
      }

      id = R.id.labelSeats;
      TextView labelSeats = ViewBindings.findChildViewById(rootView, id);
      if (labelSeats == null) {
        break missingId;
      }

      id = R.id.labelVehicleType;
      TextView labelVehicleType = ViewBindings.findChildViewById(rootView, id);
      if (labelVehicleType == null) {
        break missingId;
      }

      id = R.id.licenseInput;
      EditText licenseInput = ViewBindings.findChildViewById(rootView, id);
      if (licenseInput == null) {
        break missingId;
      }

      id = R.id.loadErrorBox;
      // Container fields such as this one are typed to their concrete layout class, so a different
      // ViewGroup under this id fails the cast here.
      LinearLayout loadErrorBox = ViewBindings.findChildViewById(rootView, id);
      if (loadErrorBox == null) {
        break missingId;
      }

      id = R.id.loadErrorText;
      TextView loadErrorText = ViewBindings.findChildViewById(rootView, id);
      if (loadErrorText == null) {
        break missingId;
      }

      id = R.id.missingList;
      TextView missingList = ViewBindings.findChildViewById(rootView, id);
      if (missingList == null) {
        break missingId;
      }

      id = R.id.nationalIdInput;
      EditText nationalIdInput = ViewBindings.findChildViewById(rootView, id);
      if (nationalIdInput == null) {
        break missingId;
      }

      id = R.id.noticeBody;
      TextView noticeBody = ViewBindings.findChildViewById(rootView, id);
      if (noticeBody == null) {
        break missingId;
      }

      id = R.id.noticeCard;
      LinearLayout noticeCard = ViewBindings.findChildViewById(rootView, id);
      if (noticeCard == null) {
        break missingId;
      }

      id = R.id.noticeTitle;
      TextView noticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (noticeTitle == null) {
        break missingId;
      }

      id = R.id.photoCameraButton;
      // A plain Button under this id is found but is not a MaterialButton, so this assignment
      // throws ClassCastException instead of breaking out to the absent-view message.
      MaterialButton photoCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (photoCameraButton == null) {
        break missingId;
      }

      id = R.id.photoCard;
      LinearLayout photoCard = ViewBindings.findChildViewById(rootView, id);
      if (photoCard == null) {
        break missingId;
      }

      id = R.id.photoGalleryButton;
      MaterialButton photoGalleryButton = ViewBindings.findChildViewById(rootView, id);
      if (photoGalleryButton == null) {
        break missingId;
      }

      id = R.id.photoPreview;
      ImageView photoPreview = ViewBindings.findChildViewById(rootView, id);
      if (photoPreview == null) {
        break missingId;
      }

      id = R.id.photoProgress;
      ProgressBar photoProgress = ViewBindings.findChildViewById(rootView, id);
      if (photoProgress == null) {
        break missingId;
      }

      id = R.id.photoStatus;
      TextView photoStatus = ViewBindings.findChildViewById(rootView, id);
      if (photoStatus == null) {
        break missingId;
      }

      id = R.id.plateInput;
      EditText plateInput = ViewBindings.findChildViewById(rootView, id);
      if (plateInput == null) {
        break missingId;
      }

      id = R.id.profileBack;
      ImageButton profileBack = ViewBindings.findChildViewById(rootView, id);
      if (profileBack == null) {
        break missingId;
      }

      id = R.id.profileForm;
      LinearLayout profileForm = ViewBindings.findChildViewById(rootView, id);
      if (profileForm == null) {
        break missingId;
      }

      id = R.id.profileProgress;
      ProgressBar profileProgress = ViewBindings.findChildViewById(rootView, id);
      if (profileProgress == null) {
        break missingId;
      }

      id = R.id.profileScroll;
      ScrollView profileScroll = ViewBindings.findChildViewById(rootView, id);
      if (profileScroll == null) {
        break missingId;
      }

      id = R.id.profileTitle;
      TextView profileTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileTitle == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.seatsInput;
      EditText seatsInput = ViewBindings.findChildViewById(rootView, id);
      if (seatsInput == null) {
        break missingId;
      }

      id = R.id.servicesBox;
      LinearLayout servicesBox = ViewBindings.findChildViewById(rootView, id);
      if (servicesBox == null) {
        break missingId;
      }

      id = R.id.servicesHint;
      TextView servicesHint = ViewBindings.findChildViewById(rootView, id);
      if (servicesHint == null) {
        break missingId;
      }

      id = R.id.vehicleTypeSpinner;
      // Last lookup; getting past its check means all 55 ids resolved to views of the expected
      // types.
      Spinner vehicleTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (vehicleTypeSpinner == null) {
        break missingId;
      }

      // The only normal exit: the return leaves bind from inside the labelled block, so the code
      // after the block runs only after a break. The cast of rootView is the one place the root's
      // type is checked, and the argument order mirrors the constructor's parameters one for one.
      return new ActivityDriverProfileBinding((LinearLayout) rootView, carColorInput, carMakeInput,
          carModelInput, carYearInput, cargoInput, cityInput, conditionSpinner, fullNameInput,
          genderError, genderFemale, genderGroup, genderMale, genderNone, intercityCheck,
          labelCarColor, labelCarMake, labelCarModel, labelCarYear, labelCargo, labelCity,
          labelCondition, labelFullName, labelGender, labelLicense, labelNationalId, labelPhoto,
          labelPlate, labelSeats, labelVehicleType, licenseInput, loadErrorBox, loadErrorText,
          missingList, nationalIdInput, noticeBody, noticeCard, noticeTitle, photoCameraButton,
          photoCard, photoGalleryButton, photoPreview, photoProgress, photoStatus, plateInput,
          profileBack, profileForm, profileProgress, profileScroll, profileTitle, retryButton,
          saveButton, seatsInput, servicesBox, servicesHint, vehicleTypeSpinner);
    }
    // getResourceName turns the int held in id into its resource name, so the message shows a
    // readable name for the first absent view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and both inflate methods need no throws clause.
    // The failure shows up where the binding is first created rather than later at a field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
