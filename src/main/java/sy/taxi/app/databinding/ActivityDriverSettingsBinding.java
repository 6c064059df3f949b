/*
 * Binds the driver settings layout's views into one object. The inflate methods load the layout
 * resource and pass its root to bind. bind looks up every required child by id and builds the
 * binding only when all of them are found; otherwise it throws, naming the missing id. The root
 * must be a LinearLayout, since bind casts it. Callers then use the typed fields and getRoot
 * instead of looking views up themselves.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import org.osmdroid.views.MapView;

import sy.taxi.app.R;

/**
 * Holds one final reference per looked-up view, set once in the constructor, so a binding always
 * points at the same views for its whole life.
 */
public final class ActivityDriverSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pickedText;

  @NonNull
  public final Slider radiusSlider;

  @NonNull
  public final TextView radiusValue;

  @NonNull
  public final MaterialButton saveLocationButton;

  @NonNull
  public final MaterialButton saveRadiusButton;

  @NonNull
  public final ImageButton settingsBack;

  @NonNull
  public final MapView settingsMap;

  @NonNull
  public final ImageButton settingsMapStyle;

  @NonNull
  public final ScrollView settingsScroll;

  @NonNull
  public final SwipeRefreshLayout settingsSwipe;

  @NonNull
  public final MaterialButton useGpsButton;

  @NonNull
  public final LinearLayout visList;

  @NonNull
  public final ProgressBar visProgress;

  @NonNull
  public final TextView visStatus;

  /**
   * Only bind calls this, and only after every lookup returned non-null, so no field here is ever
   * null.
   */
  private ActivityDriverSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView pickedText, @NonNull Slider radiusSlider, @NonNull TextView radiusValue,
      @NonNull MaterialButton saveLocationButton, @NonNull MaterialButton saveRadiusButton,
      @NonNull ImageButton settingsBack, @NonNull MapView settingsMap,
      @NonNull ImageButton settingsMapStyle, @NonNull ScrollView settingsScroll,
      @NonNull SwipeRefreshLayout settingsSwipe, @NonNull MaterialButton useGpsButton,
      @NonNull LinearLayout visList, @NonNull ProgressBar visProgress,
      @NonNull TextView visStatus) {
    this.rootView = rootView;
    this.pickedText = pickedText;
    this.radiusSlider = radiusSlider;
    this.radiusValue = radiusValue;
    this.saveLocationButton = saveLocationButton;
    this.saveRadiusButton = saveRadiusButton;
    this.settingsBack = settingsBack;
    this.settingsMap = settingsMap;
    this.settingsMapStyle = settingsMapStyle;
    this.settingsScroll = settingsScroll;
    this.settingsSwipe = settingsSwipe;
    this.useGpsButton = useGpsButton;
    this.visList = visList;
    this.visProgress = visProgress;
    this.visStatus = visStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received as its root, which is the view to set as content
    // or add to a parent.
    return rootView;
  }

  @NonNull
  public static ActivityDriverSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout params from a parent and is left detached, so
    // the caller must set or add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriverSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller wants attaching. The parent
    // is still used to create layout params, and the returned view stays the layout root rather
    // than the parent.
    View root = inflater.inflate(R.layout.activity_driver_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so inflated and pre-existing views pass the same checks.
    return bind(root);
  }

  @NonNull
  public static ActivityDriverSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this labeled block with id still holding the failed id, which
    // skips the return and reaches the throw below. Lookups run in a fixed order, so the first gap
    // is reported: if both radiusSlider and visStatus are absent, only radiusSlider is named.
    missingId: {
      id = R.id.pickedText;
      // The generic result is cast to the declared type on assignment, so a view of another class
      // under this id throws ClassCastException rather than breaking out.
      TextView pickedText = ViewBindings.findChildViewById(rootView, id);
      if (pickedText == null) {
        break missingId;
      }

      id = R.id.radiusSlider;
      Slider radiusSlider = ViewBindings.findChildViewById(rootView, id);
      if (radiusSlider == null) {
        break missingId;
      }

      id = R.id.radiusValue;
      TextView radiusValue = ViewBindings.findChildViewById(rootView, id);
      if (radiusValue == null) {
        break missingId;
      }

      id = R.id.saveLocationButton;
      MaterialButton saveLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (saveLocationButton == null) {
        break missingId;
      }

      id = R.id.saveRadiusButton;
      MaterialButton saveRadiusButton = ViewBindings.findChildViewById(rootView, id);
      if (saveRadiusButton == null) {
        break missingId;
      }

      id = R.id.settingsBack;
      ImageButton settingsBack = ViewBindings.findChildViewById(rootView, id);
      if (settingsBack == null) {
        break missingId;
      }

      id = R.id.settingsMap;
      MapView settingsMap = ViewBindings.findChildViewById(rootView, id);
      if (settingsMap == null) {
        break missingId;
      }

      id = R.id.settingsMapStyle;
      ImageButton settingsMapStyle = ViewBindings.findChildViewById(rootView, id);
      if (settingsMapStyle == null) {
        break missingId;
      }

      id = R.id.settingsScroll;
      ScrollView settingsScroll = ViewBindings.findChildViewById(rootView, id);
      if (settingsScroll == null) {
        break missingId;
      }

      id = R.id.settingsSwipe;
      SwipeRefreshLayout settingsSwipe = ViewBindings.findChildViewById(rootView, id);
      if (settingsSwipe == null) {
        break missingId;
      }

      id = R.id.useGpsButton;
      MaterialButton useGpsButton = ViewBindings.findChildViewById(rootView, id);
      if (useGpsButton == null) {
        break missingId;
      }

      id = R.id.visList;
      LinearLayout visList = ViewBindings.findChildViewById(rootView, id);
      if (visList == null) {
        break missingId;
      }

      id = R.id.visProgress;
      ProgressBar visProgress = ViewBindings.findChildViewById(rootView, id);
      if (visProgress == null) {
        break missingId;
      }

      id = R.id.visStatus;
      TextView visStatus = ViewBindings.findChildViewById(rootView, id);
      if (visStatus == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The root cast fails if the layout's top
      // element is not a LinearLayout.
      return new ActivityDriverSettingsBinding((LinearLayout) rootView, pickedText, radiusSlider,
          radiusValue, saveLocationButton, saveRadiusButton, settingsBack, settingsMap,
          settingsMapStyle, settingsScroll, settingsSwipe, useGpsButton, visList, visProgress,
          visStatus);
    }
    // Turns the numeric id into its full resource name, in package:type/name form, so the message
    // shows a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, rather than returning null, means callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
