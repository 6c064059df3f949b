/*
 * Binds the driver screen layout, R.layout.activity_driver, to typed references so callers reach
 * its views without doing their own lookups. Callers either use one of the inflate methods, which
 * build the view tree from that layout and pass its root to bind, or call bind directly on a tree
 * they already hold. bind looks up each required child by id in a fixed order and hands the
 * results to the private constructor, which stores each in a public final field and keeps the root
 * separately for getRoot. If any required id is absent, no binding is produced and a
 * NullPointerException naming that id is thrown instead.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import org.osmdroid.views.MapView;

import sy.taxi.app.R;
import sy.taxi.app.ui.voice.VoiceNoteView;

/**
 * Instances come only from inflate or bind, because the constructor is private, and bind builds
 * one only after every lookup returned a view, so no field of an existing binding is null.
 */
public final class ActivityDriverBinding implements ViewBinding {
  /**
   * Root of the tree given to bind, already cast to CoordinatorLayout there; it is private and
   * reachable only through getRoot, the single method the ViewBinding interface asks for.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public field is assigned once in the constructor and never reassigned, so it points at
   * the same view instance for the whole life of this binding; inflating again yields a new
   * binding with new views rather than updating these.
   */
  @NonNull
  public final TextView activeDestText;

  @NonNull
  public final TextView activeDetail;

  @NonNull
  public final TextView activeFee;

  @NonNull
  public final TextView activePickupText;

  @NonNull
  public final TextView activePrice;

  @NonNull
  public final LinearLayout activeRideCard;

  @NonNull
  public final TextView activeTitle;

  /**
   * Typed as the app's own VoiceNoteView, so the layout element with this id must inflate to that
   * class or a subclass; any other class makes bind fail with a ClassCastException at its lookup,
   * not with the missing-view error.
   */
  @NonNull
  public final VoiceNoteView activeVoice;

  @NonNull
  public final MaterialSwitch availabilitySwitch;

  @NonNull
  public final MaterialButton callButton;

  @NonNull
  public final TextView chatRiderBadge;

  @NonNull
  public final FrameLayout chatRiderBox;

  @NonNull
  public final MaterialButton chatRiderButton;

  @NonNull
  public final LinearLayout etaBox;

  @NonNull
  public final TextView etaLabel;

  @NonNull
  public final TextView etaMinutes;

  /**
   * Declared as LinearLayout, so only LinearLayout and ViewGroup members are usable on it without
   * a cast; changing the layout element to another container type means changing this field type
   * and its lookup in bind together.
   */
  @NonNull
  public final LinearLayout f49DueList;

  @NonNull
  public final LinearLayout f49ProfileBanner;

  @NonNull
  public final TextView f49ProfileBannerButton;

  @NonNull
  public final TextView f49ProfileBannerText;

  @NonNull
  public final LinearLayout feesNotice;

  @NonNull
  public final TextView feesNoticeText;

  @NonNull
  public final TextView gpsText;

  @NonNull
  public final TextView kpiEarned;

  @NonNull
  public final TextView kpiFees;

  @NonNull
  public final TextView kpiFeesSub;

  @NonNull
  public final LinearLayout kpiFeesTile;

  @NonNull
  public final TextView kpiRating;

  @NonNull
  public final TextView kpiRatingSub;

  @NonNull
  public final TextView kpiRides;

  @NonNull
  public final HorizontalScrollView kpiScroll;

  @NonNull
  public final TextView kpiUnpaid;

  @NonNull
  public final LinearLayout kpiUnpaidTile;

  @NonNull
  public final FloatingActionButton locateFab;

  /**
   * An osmdroid MapView held like any other child; neither the constructor nor bind calls any of
   * its methods, so all map setup happens in code that uses this binding.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final FloatingActionButton mapStyleFab;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final MaterialButton navigateButton;

  @NonNull
  public final MaterialButton paidDoneButton;

  @NonNull
  public final TextView payAmountText;

  @NonNull
  public final LinearLayout payCard;

  @NonNull
  public final TextView payCodeText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView qrImage;

  /**
   * Only the list view itself is bound; rows shown inside a RecyclerView are created at runtime by
   * its adapter, not by inflating this layout, so they never appear as fields here.
   */
  @NonNull
  public final RecyclerView requestList;

  @NonNull
  public final TextView requestsLabel;

  @NonNull
  public final MaterialButton rideAsRiderButton;

  @NonNull
  public final MaterialButton setVehicleButton;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final NestedScrollView sheet;

  @NonNull
  public final MaterialButton stageButton;

  @NonNull
  public final MaterialButton startDirectButton;

  @NonNull
  public final TextView statsText;

  /**
   * step1, step2 and step3 are typed as plain View, so the layout may use any view class for them,
   * and callers get only the View API, such as visibility or background, without a cast.
   */
  @NonNull
  public final View step1;

  @NonNull
  public final View step2;

  @NonNull
  public final View step3;

  @NonNull
  public final LinearLayout stepDots;

  @NonNull
  public final TextView title;

  @NonNull
  public final MaterialButton vehicleButton;

  @NonNull
  public final LinearLayout vehicleNotice;

  @NonNull
  public final TextView vehicleNoticeBody;

  @NonNull
  public final TextView vehicleNoticeTitle;

  @NonNull
  public final TextView vehicleText;

  @NonNull
  public final LinearLayout whyBox;

  @NonNull
  public final MaterialButton whySettingsButton;

  @NonNull
  public final TextView whyText;

  @NonNull
  public final TextView whyTitle;

  /**
   * Takes the root plus one argument per field, in field declaration order; since many
   * neighbouring parameters share a type, mostly TextView, swapping two arguments here or in the
   * call at the end of bind still compiles but binds the wrong views, so both lists must stay in
   * step.
   */
  private ActivityDriverBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView activeDestText,
      @NonNull TextView activeDetail, @NonNull TextView activeFee, @NonNull TextView activePickupText,
      @NonNull TextView activePrice, @NonNull LinearLayout activeRideCard,
      @NonNull TextView activeTitle, @NonNull VoiceNoteView activeVoice,
      @NonNull MaterialSwitch availabilitySwitch, @NonNull MaterialButton callButton,
      @NonNull TextView chatRiderBadge, @NonNull FrameLayout chatRiderBox,
      @NonNull MaterialButton chatRiderButton, @NonNull LinearLayout etaBox,
      @NonNull TextView etaLabel, @NonNull TextView etaMinutes, @NonNull LinearLayout f49DueList,
      @NonNull LinearLayout f49ProfileBanner, @NonNull TextView f49ProfileBannerButton,
      @NonNull TextView f49ProfileBannerText, @NonNull LinearLayout feesNotice,
      @NonNull TextView feesNoticeText, @NonNull TextView gpsText, @NonNull TextView kpiEarned,
      @NonNull TextView kpiFees, @NonNull TextView kpiFeesSub, @NonNull LinearLayout kpiFeesTile,
      @NonNull TextView kpiRating, @NonNull TextView kpiRatingSub, @NonNull TextView kpiRides,
      @NonNull HorizontalScrollView kpiScroll, @NonNull TextView kpiUnpaid,
      @NonNull LinearLayout kpiUnpaidTile, @NonNull FloatingActionButton locateFab,
      @NonNull MapView map, @NonNull FloatingActionButton mapStyleFab,
      @NonNull ImageButton menuButton, @NonNull MaterialButton navigateButton,
      @NonNull MaterialButton paidDoneButton, @NonNull TextView payAmountText,
      @NonNull LinearLayout payCard, @NonNull TextView payCodeText, @NonNull ProgressBar progress,
      @NonNull ImageView qrImage, @NonNull RecyclerView requestList,
      @NonNull TextView requestsLabel, @NonNull MaterialButton rideAsRiderButton,
      @NonNull MaterialButton setVehicleButton, @NonNull ImageButton settingsButton,
      @NonNull NestedScrollView sheet, @NonNull MaterialButton stageButton,
      @NonNull MaterialButton startDirectButton, @NonNull TextView statsText, @NonNull View step1,
      @NonNull View step2, @NonNull View step3, @NonNull LinearLayout stepDots,
      @NonNull TextView title, @NonNull MaterialButton vehicleButton,
      @NonNull LinearLayout vehicleNotice, @NonNull TextView vehicleNoticeBody,
      @NonNull TextView vehicleNoticeTitle, @NonNull TextView vehicleText,
      @NonNull LinearLayout whyBox, @NonNull MaterialButton whySettingsButton,
      @NonNull TextView whyText, @NonNull TextView whyTitle) {
    // Plain assignments only: nothing is checked or modified here, because bind has already
    // rejected every null before this runs.
    this.rootView = rootView;
    this.activeDestText = activeDestText;
    this.activeDetail = activeDetail;
    this.activeFee = activeFee;
    this.activePickupText = activePickupText;
    this.activePrice = activePrice;
    this.activeRideCard = activeRideCard;
    this.activeTitle = activeTitle;
    this.activeVoice = activeVoice;
    this.availabilitySwitch = availabilitySwitch;
    this.callButton = callButton;
    this.chatRiderBadge = chatRiderBadge;
    this.chatRiderBox = chatRiderBox;
    this.chatRiderButton = chatRiderButton;
    this.etaBox = etaBox;
    this.etaLabel = etaLabel;
    this.etaMinutes = etaMinutes;
    this.f49DueList = f49DueList;
    this.f49ProfileBanner = f49ProfileBanner;
    this.f49ProfileBannerButton = f49ProfileBannerButton;
    this.f49ProfileBannerText = f49ProfileBannerText;
    this.feesNotice = feesNotice;
    this.feesNoticeText = feesNoticeText;
    this.gpsText = gpsText;
    this.kpiEarned = kpiEarned;
    this.kpiFees = kpiFees;
    this.kpiFeesSub = kpiFeesSub;
    this.kpiFeesTile = kpiFeesTile;
    this.kpiRating = kpiRating;
    this.kpiRatingSub = kpiRatingSub;
    this.kpiRides = kpiRides;
    this.kpiScroll = kpiScroll;
    this.kpiUnpaid = kpiUnpaid;
    this.kpiUnpaidTile = kpiUnpaidTile;
    this.locateFab = locateFab;
    this.map = map;
    this.mapStyleFab = mapStyleFab;
    this.menuButton = menuButton;
    this.navigateButton = navigateButton;
    this.paidDoneButton = paidDoneButton;
    this.payAmountText = payAmountText;
    this.payCard = payCard;
    this.payCodeText = payCodeText;
    this.progress = progress;
    this.qrImage = qrImage;
    this.requestList = requestList;
    this.requestsLabel = requestsLabel;
    this.rideAsRiderButton = rideAsRiderButton;
    this.setVehicleButton = setVehicleButton;
    this.settingsButton = settingsButton;
    this.sheet = sheet;
    this.stageButton = stageButton;
    this.startDirectButton = startDirectButton;
    this.statsText = statsText;
    this.step1 = step1;
    this.step2 = step2;
    this.step3 = step3;
    this.stepDots = stepDots;
    this.title = title;
    this.vehicleButton = vehicleButton;
    this.vehicleNotice = vehicleNotice;
    this.vehicleNoticeBody = vehicleNoticeBody;
    this.vehicleNoticeTitle = vehicleNoticeTitle;
    this.vehicleText = vehicleText;
    this.whyBox = whyBox;
    this.whySettingsButton = whySettingsButton;
    this.whyText = whyText;
    this.whyTitle = whyTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same root instance on every call; it is the outermost view of the inflated
    // layout, never the parent passed to inflate.
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with a null parent and attachToParent false, so the root
   * gets no layout parameters from a container and is not added to any view.
   */
  @NonNull
  public static ActivityDriverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a non-null parent, LayoutInflater still uses it to build layout parameters for the root
   * even though attachToRoot is false; attachToParent true needs a non-null parent, since addView
   * is then called on it.
   */
  @NonNull
  public static ActivityDriverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater.inflate returns the parent, not the
    // new root, when it attaches; passing false keeps root pointing at the layout's own top view,
    // which bind needs to cast to CoordinatorLayout and search beneath.
    View root = inflater.inflate(R.layout.activity_driver, parent, false);
    // Attaching by hand afterwards gives the same tree as inflating with attachToRoot true while
    // still handing bind the inflated root; with attachToParent true and a null parent, the
    // addView call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if it throws, a root already added to parent stays there.
    return bind(root);
  }

  /**
   * Accepts any view but succeeds only for a CoordinatorLayout holding every required id among its
   * descendants; findChildViewById searches the children of rootView, not rootView itself, and a
   * root that is not a ViewGroup makes every lookup return null, so the very first id is reported
   * missing.
   */
  @NonNull
  public static ActivityDriverBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error message.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call straight to the
    // error path; the only way to leave the block normally is the return, so the code after it
    // runs only on failure.
    missingId: {
      // Each step sets id before searching so that, when the break fires, id already names the
      // view not found. Example: if the layout lacks activeFee, the first two lookups succeed, id
      // becomes R.id.activeFee, the third returns null, and the error names activeFee even if
      // later ids are missing too.
      id = R.id.activeDestText;
      // findChildViewById is generic, so its result is cast to TextView at this assignment; a view
      // with this id but of an unrelated class raises ClassCastException here instead of taking
      // the break.
      TextView activeDestText = ViewBindings.findChildViewById(rootView, id);
      if (activeDestText == null) {
        break missingId;
      }

      id = R.id.activeDetail;
      // If an id occurs more than once under rootView, the first match wins: each direct child's
      // subtree is searched in child order and the search stops at the first hit, so later copies
      // are never bound.
      TextView activeDetail = ViewBindings.findChildViewById(rootView, id);
      if (activeDetail == null) {
        break missingId;
      }

      id = R.id.activeFee;
      TextView activeFee = ViewBindings.findChildViewById(rootView, id);
      if (activeFee == null) {
        break missingId;
      }

      id = R.id.activePickupText;
      TextView activePickupText = ViewBindings.findChildViewById(rootView, id);
      if (activePickupText == null) {
        break missingId;
      }

      id = R.id.activePrice;
      TextView activePrice = ViewBindings.findChildViewById(rootView, id);
      if (activePrice == null) {
        break missingId;
      }

      id = R.id.activeRideCard;
      LinearLayout activeRideCard = ViewBindings.findChildViewById(rootView, id);
      if (activeRideCard == null) {
        break missingId;
      }

      id = R.id.activeTitle;
      TextView activeTitle = ViewBindings.findChildViewById(rootView, id);
      if (activeTitle == null) {
        break missingId;
      }

      id = R.id.activeVoice;
      // The cast to VoiceNoteView happens at this assignment, so a layout that declares this id on
      // a stock view class fails here even though a view was found.
      VoiceNoteView activeVoice = ViewBindings.findChildViewById(rootView, id);
      if (activeVoice == null) {
        break missingId;
      }

      id = R.id.availabilitySwitch;
      MaterialSwitch availabilitySwitch = ViewBindings.findChildViewById(rootView, id);
      if (availabilitySwitch == null) {
        break missingId;
      }

      id = R.id.callButton;
      MaterialButton callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.chatRiderBadge;
      TextView chatRiderBadge = ViewBindings.findChildViewById(rootView, id);
      if (chatRiderBadge == null) {
        break missingId;
      }

      id = R.id.chatRiderBox;
      FrameLayout chatRiderBox = ViewBindings.findChildViewById(rootView, id);
      if (chatRiderBox == null) {
        break missingId;
      }

      id = R.id.chatRiderButton;
      MaterialButton chatRiderButton = ViewBindings.findChildViewById(rootView, id);
      if (chatRiderButton == null) {
        break missingId;
      }

      id = R.id.etaBox;
      LinearLayout etaBox = ViewBindings.findChildViewById(rootView, id);
      if (etaBox == null) {
        break missingId;
      }

      id = R.id.etaLabel;
      TextView etaLabel = ViewBindings.findChildViewById(rootView, id);
      if (etaLabel == null) {
        break missingId;
      }

      id = R.id.etaMinutes;
      TextView etaMinutes = ViewBindings.findChildViewById(rootView, id);
      if (etaMinutes == null) {
        break missingId;
      }

      id = R.id.f49DueList;
      LinearLayout f49DueList = ViewBindings.findChildViewById(rootView, id);
      if (f49DueList == null) {
        break missingId;
      }

      id = R.id.f49ProfileBanner;
      LinearLayout f49ProfileBanner = ViewBindings.findChildViewById(rootView, id);
      if (f49ProfileBanner == null) {
        break missingId;
      }

      id = R.id.f49ProfileBannerButton;
      TextView f49ProfileBannerButton = ViewBindings.findChildViewById(rootView, id);
      if (f49ProfileBannerButton == null) {
        break missingId;
      }

      id = R.id.f49ProfileBannerText;
      TextView f49ProfileBannerText = ViewBindings.findChildViewById(rootView, id);
      if (f49ProfileBannerText == null) {
        break missingId;
      }

      id = R.id.feesNotice;
      LinearLayout feesNotice = ViewBindings.findChildViewById(rootView, id);
      if (feesNotice == null) {
        break missingId;
      }

      id = R.id.feesNoticeText;
      TextView feesNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (feesNoticeText == null) {
        break missingId;
      }

      id = R.id.gpsText;
      TextView gpsText = ViewBindings.findChildViewById(rootView, id);
      if (gpsText == null) {
        break missingId;
      }

      id = R.id.kpiEarned;
      TextView kpiEarned = ViewBindings.findChildViewById(rootView, id);
      if (kpiEarned == null) {
        break missingId;
      }

      id = R.id.kpiFees;
      TextView kpiFees = ViewBindings.findChildViewById(rootView, id);
      if (kpiFees == null) {
        break missingId;
      }

      id = R.id.kpiFeesSub;
      TextView kpiFeesSub = ViewBindings.findChildViewById(rootView, id);
      if (kpiFeesSub == null) {
        break missingId;
      }

      id = R.id.kpiFeesTile;
      LinearLayout kpiFeesTile = ViewBindings.findChildViewById(rootView, id);
      if (kpiFeesTile == null) {
        break missingId;
      }

      id = R.id.kpiRating;
      TextView kpiRating = ViewBindings.findChildViewById(rootView, id);
      if (kpiRating == null) {
        break missingId;
      }

      id = R.id.kpiRatingSub;
      TextView kpiRatingSub = ViewBindings.findChildViewById(rootView, id);
      if (kpiRatingSub == null) {
        break missingId;
      }

      id = R.id.kpiRides;
      TextView kpiRides = ViewBindings.findChildViewById(rootView, id);
      if (kpiRides == null) {
        break missingId;
      }

      id = R.id.kpiScroll;
      // Only the scroll container is bound; the KPI text views and tiles are looked up separately,
      // so moving them in or out of this container needs no change in bind as long as they stay
      // under rootView.
      HorizontalScrollView kpiScroll = ViewBindings.findChildViewById(rootView, id);
      if (kpiScroll == null) {
        break missingId;
      }

      id = R.id.kpiUnpaid;
      TextView kpiUnpaid = ViewBindings.findChildViewById(rootView, id);
      if (kpiUnpaid == null) {
        break missingId;
      }

      id = R.id.kpiUnpaidTile;
      LinearLayout kpiUnpaidTile = ViewBindings.findChildViewById(rootView, id);
      if (kpiUnpaidTile == null) {
        break missingId;
      }

      id = R.id.locateFab;
      FloatingActionButton locateFab = ViewBindings.findChildViewById(rootView, id);
      if (locateFab == null) {
        break missingId;
      }

      id = R.id.map;
      // The map is only located here; bind itself calls no MapView method, so finding it has no
      // effect on map state.
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapStyleFab;
      FloatingActionButton mapStyleFab = ViewBindings.findChildViewById(rootView, id);
      if (mapStyleFab == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.navigateButton;
      MaterialButton navigateButton = ViewBindings.findChildViewById(rootView, id);
      if (navigateButton == null) {
        break missingId;
      }

      id = R.id.paidDoneButton;
      MaterialButton paidDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (paidDoneButton == null) {
        break missingId;
      }

      id = R.id.payAmountText;
      TextView payAmountText = ViewBindings.findChildViewById(rootView, id);
      if (payAmountText == null) {
        break missingId;
      }

      id = R.id.payCard;
      LinearLayout payCard = ViewBindings.findChildViewById(rootView, id);
      if (payCard == null) {
        break missingId;
      }

      id = R.id.payCodeText;
      TextView payCodeText = ViewBindings.findChildViewById(rootView, id);
      if (payCodeText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.qrImage;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.requestList;
      RecyclerView requestList = ViewBindings.findChildViewById(rootView, id);
      if (requestList == null) {
        break missingId;
      }

      id = R.id.requestsLabel;
      TextView requestsLabel = ViewBindings.findChildViewById(rootView, id);
      if (requestsLabel == null) {
        break missingId;
      }

      id = R.id.rideAsRiderButton;
      MaterialButton rideAsRiderButton = ViewBindings.findChildViewById(rootView, id);
      if (rideAsRiderButton == null) {
        break missingId;
      }

      id = R.id.setVehicleButton;
      MaterialButton setVehicleButton = ViewBindings.findChildViewById(rootView, id);
      if (setVehicleButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.sheet;
      NestedScrollView sheet = ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }

      id = R.id.stageButton;
      MaterialButton stageButton = ViewBindings.findChildViewById(rootView, id);
      if (stageButton == null) {
        break missingId;
      }

      id = R.id.startDirectButton;
      MaterialButton startDirectButton = ViewBindings.findChildViewById(rootView, id);
      if (startDirectButton == null) {
        break missingId;
      }

      id = R.id.statsText;
      TextView statsText = ViewBindings.findChildViewById(rootView, id);
      if (statsText == null) {
        break missingId;
      }

      id = R.id.step1;
      // Typed as View, so this lookup accepts any view class and fails only when the id is absent
      // altogether.
      View step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      View step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.step3;
      View step3 = ViewBindings.findChildViewById(rootView, id);
      if (step3 == null) {
        break missingId;
      }

      id = R.id.stepDots;
      LinearLayout stepDots = ViewBindings.findChildViewById(rootView, id);
      if (stepDots == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vehicleButton;
      MaterialButton vehicleButton = ViewBindings.findChildViewById(rootView, id);
      if (vehicleButton == null) {
        break missingId;
      }

      id = R.id.vehicleNotice;
      LinearLayout vehicleNotice = ViewBindings.findChildViewById(rootView, id);
      if (vehicleNotice == null) {
        break missingId;
      }

      id = R.id.vehicleNoticeBody;
      TextView vehicleNoticeBody = ViewBindings.findChildViewById(rootView, id);
      if (vehicleNoticeBody == null) {
        break missingId;
      }

      id = R.id.vehicleNoticeTitle;
      TextView vehicleNoticeTitle = ViewBindings.findChildViewById(rootView, id);
      if (vehicleNoticeTitle == null) {
        break missingId;
      }

      id = R.id.vehicleText;
      TextView vehicleText = ViewBindings.findChildViewById(rootView, id);
      if (vehicleText == null) {
        break missingId;
      }

      id = R.id.whyBox;
      LinearLayout whyBox = ViewBindings.findChildViewById(rootView, id);
      if (whyBox == null) {
        break missingId;
      }

      id = R.id.whySettingsButton;
      MaterialButton whySettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (whySettingsButton == null) {
        break missingId;
      }

      id = R.id.whyText;
      TextView whyText = ViewBindings.findChildViewById(rootView, id);
      if (whyText == null) {
        break missingId;
      }

      id = R.id.whyTitle;
      // Last required id; once this returns non-null, every local declared in the block holds a
      // view and control reaches the constructor call.
      TextView whyTitle = ViewBindings.findChildViewById(rootView, id);
      if (whyTitle == null) {
        break missingId;
      }

      // The cast of rootView happens only after all lookups succeed, so a root of another type
      // that still contains every id fails here with ClassCastException rather than with the
      // missing-view error.
      return new ActivityDriverBinding((CoordinatorLayout) rootView, activeDestText, activeDetail,
          activeFee, activePickupText, activePrice, activeRideCard, activeTitle, activeVoice,
          availabilitySwitch, callButton, chatRiderBadge, chatRiderBox, chatRiderButton, etaBox,
          etaLabel, etaMinutes, f49DueList, f49ProfileBanner, f49ProfileBannerButton,
          f49ProfileBannerText, feesNotice, feesNoticeText, gpsText, kpiEarned, kpiFees, kpiFeesSub,
          kpiFeesTile, kpiRating, kpiRatingSub, kpiRides, kpiScroll, kpiUnpaid, kpiUnpaidTile,
          locateFab, map, mapStyleFab, menuButton, navigateButton, paidDoneButton, payAmountText,
          payCard, payCodeText, progress, qrImage, requestList, requestsLabel, rideAsRiderButton,
          setVehicleButton, settingsButton, sheet, stageButton, startDirectButton, statsText, step1,
          step2, step3, stepDots, title, vehicleButton, vehicleNotice, vehicleNoticeBody,
          vehicleNoticeTitle, vehicleText, whyBox, whySettingsButton, whyText, whyTitle);
    }
    // Turns the numeric id of the first missing view into its full resource name, for example
    // sy.taxi.app:id/whyTitle when only the last lookup failed, so the message says which layout
    // element is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers are not forced to catch it; a layout missing
    // any required id fails at bind time instead of leaving a null field for later code to
    // dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
