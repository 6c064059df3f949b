/*
 * Binds the views of the rider screen layout to typed fields, so screen code can reach each view
 * without looking it up again. The inflate overloads turn R.layout.activity_rider into a view
 * tree, add it to a parent if asked, and pass it to bind. bind finds each required id below the
 * root in a fixed order. It stops at the first id that is absent and throws an exception naming
 * it; otherwise it hands every view to the private constructor. The result holds final references
 * to one view tree, and getRoot returns that tree's top FrameLayout.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import org.osmdroid.views.MapView;

import sy.taxi.app.R;
import sy.taxi.app.ui.voice.VoiceNoteView;

/**
 * Holds one final reference per required view, plus the root. It keeps no other state and attaches
 * no listeners, adapters or text. It holds strong references to the views, so keeping a binding
 * alive also keeps its whole view tree alive. Instances come only from bind, directly or through
 * inflate, because the constructor is private.
 */
public final class ActivityRiderBinding implements ViewBinding {
  /**
   * The view that bind received, cast to FrameLayout. It is private and reached only through
   * getRoot, so callers cannot replace it.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public view field below is final and set once in the constructor. After bind returns,
   * none of them is null, so callers need no null checks before using them.
   */
  @NonNull
  public final TextView bidSuggested;

  @NonNull
  public final TextView blockBanner;

  @NonNull
  public final TextView brandText;

  @NonNull
  public final Button callDriverButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView chatDriverBadge;

  /**
   * Declared as FrameLayout, like the root. Its class is checked by its own lookup in bind, not by
   * the cast applied to the root.
   */
  @NonNull
  public final FrameLayout chatDriverBox;

  @NonNull
  public final Button chatDriverButton;

  @NonNull
  public final LinearLayout chatPreview;

  @NonNull
  public final TextView chatPreviewText;

  @NonNull
  public final ImageButton clearDest;

  @NonNull
  public final ImageButton clearPickup;

  @NonNull
  public final LinearLayout contactRow;

  @NonNull
  public final Button departButton;

  @NonNull
  public final LinearLayout destRow;

  @NonNull
  public final TextView destText;

  @NonNull
  public final TextView dispatchText;

  @NonNull
  public final TextView driverCar;

  @NonNull
  public final ImageView driverCarPhoto;

  @NonNull
  public final LinearLayout driverCard;

  @NonNull
  public final TextView driverName;

  @NonNull
  public final ImageView driverPhoto;

  @NonNull
  public final TextView driverRating;

  @NonNull
  public final ImageView driverVerified;

  @NonNull
  public final TextView driversCount;

  @NonNull
  public final LinearLayout etaBox;

  @NonNull
  public final TextView etaLabel;

  @NonNull
  public final TextView etaMinutes;

  @NonNull
  public final TextView etaSub;

  @NonNull
  public final LinearLayout fareBox;

  @NonNull
  public final LinearLayout fareMetaRow;

  @NonNull
  public final LinearLayout formFooter;

  @NonNull
  public final LinearLayout formSection;

  @NonNull
  public final LinearLayout genderBox;

  @NonNull
  public final ImageButton gpsButton;

  @NonNull
  public final LinearLayout intercityBox;

  @NonNull
  public final ImageButton langButton;

  @NonNull
  public final LinearLayout liveFooter;

  @NonNull
  public final TextView liveMeta;

  @NonNull
  public final TextView livePrice;

  @NonNull
  public final TextView liveRoute;

  @NonNull
  public final LinearLayout liveSection;

  @NonNull
  public final TextView liveStatus;

  @NonNull
  public final TextView liveTag;

  /**
   * The one field whose type comes from this app's own package. Its lookup in bind expects the
   * view with this id to be an instance of that class or a subclass.
   */
  @NonNull
  public final VoiceNoteView liveVoice;

  /**
   * An osmdroid MapView kept as a field like any other view. The binding does not configure it, so
   * tile source, zoom and lifecycle calls such as onResume and onPause are left to the code that
   * owns the binding.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final ImageButton mapStyleButton;

  @NonNull
  public final LinearLayout mapUi;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final Button negoApply;

  @NonNull
  public final LinearLayout negoBox;

  @NonNull
  public final TextView negoHint;

  @NonNull
  public final Button negoMinus;

  @NonNull
  public final Button negoPlus;

  @NonNull
  public final TextView negoPrice;

  @NonNull
  public final LinearLayout negoTap;

  /**
   * A RecyclerView shows no items until a LayoutManager and an adapter are set on it, and this
   * binding sets neither. A screen that fills this list must set both after bind returns.
   */
  @NonNull
  public final RecyclerView offerList;

  @NonNull
  public final TextView offersCount;

  @NonNull
  public final TextView offersLabel;

  @NonNull
  public final Button openAllDriversButton;

  @NonNull
  public final ImageButton optionsButton;

  @NonNull
  public final LinearLayout optionsHeader;

  @NonNull
  public final LinearLayout payRow;

  @NonNull
  public final TextView payText;

  @NonNull
  public final LinearLayout pendingBox;

  /**
   * Declared only as View, so callers get only the View methods, such as visibility and
   * background, unless they cast it. The matching lookup in bind accepts any class for this id,
   * because every view is a View.
   */
  @NonNull
  public final View pendingDot;

  @NonNull
  public final LinearLayout pickupRow;

  @NonNull
  public final TextView pickupText;

  @NonNull
  public final LinearLayout plateBox;

  @NonNull
  public final TextView plateCountry;

  @NonNull
  public final TextView plateText;

  @NonNull
  public final TextView priceHint;

  @NonNull
  public final Button priceMinus;

  @NonNull
  public final Button pricePlus;

  @NonNull
  public final LinearLayout priceTap;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout quickChipRow;

  /**
   * A HorizontalScrollView accepts only one direct child. Any items added at run time belong
   * inside that child rather than in this view.
   */
  @NonNull
  public final HorizontalScrollView quickChipScroll;

  @NonNull
  public final Button requestButton;

  @NonNull
  public final LinearLayout routeCard;

  @NonNull
  public final TextView routeMeta;

  @NonNull
  public final LinearLayout safetyRow;

  @NonNull
  public final ImageButton searchBack;

  @NonNull
  public final Button searchCancel;

  /**
   * The binding holds the EditText itself, not its text. Read getText() each time the current
   * input is needed, because the text changes as the user types.
   */
  @NonNull
  public final EditText searchDest;

  @NonNull
  public final LinearLayout searchOverlay;

  @NonNull
  public final EditText searchPickup;

  @NonNull
  public final TextView seatHint;

  @NonNull
  public final Button seatsMinus;

  @NonNull
  public final Button seatsPlus;

  @NonNull
  public final TextView seatsText;

  /**
   * Declared as LinearLayout, which has no adapter. Any entries shown here have to be added as
   * child views.
   */
  @NonNull
  public final LinearLayout serviceList;

  @NonNull
  public final Button shareRideButton;

  @NonNull
  public final LinearLayout sheet;

  @NonNull
  public final LinearLayout sheetContent;

  /**
   * NestedScrollView, like other scroll containers, allows one direct child and throws
   * IllegalStateException if a second one is added. Content changes belong inside that child.
   */
  @NonNull
  public final NestedScrollView sheetScroll;

  @NonNull
  public final Button sosButton;

  /**
   * Each of the three step buttons is a separate Button field. The binding gives them no click
   * listeners, so whatever they do comes from the code that sets their listeners.
   */
  @NonNull
  public final Button stepMinus500;

  @NonNull
  public final Button stepPlus1000;

  @NonNull
  public final Button stepPlus500;

  /**
   * The same rule as offerList applies: nothing is shown here until a LayoutManager and an adapter
   * are set.
   */
  @NonNull
  public final RecyclerView suggestionList;

  @NonNull
  public final ImageButton swapButton;

  @NonNull
  public final TextView timelineText;

  @NonNull
  public final TextView timelineToggle;

  @NonNull
  public final Button toolFromHome;

  @NonNull
  public final Button toolGps;

  @NonNull
  public final Button toolPaste;

  @NonNull
  public final Button toolSave;

  @NonNull
  public final Button toolShare;

  @NonNull
  public final Button toolToHome;

  @NonNull
  public final LinearLayout topCard;

  @NonNull
  public final LinearLayout trackBox;

  @NonNull
  public final TextView trackDest;

  @NonNull
  public final TextView trackPickup;

  @NonNull
  public final LinearLayout trackRoute;

  @NonNull
  public final TextView voicePickupBadge;

  @NonNull
  public final ImageButton voicePickupButton;

  @NonNull
  public final TextView voucherChip;

  @NonNull
  public final TextView voucherSub;

  @NonNull
  public final Button waitFemaleButton;

  /**
   * A Material Components switch, which is a compound button with a checked state. Read
   * isChecked() or set an OnCheckedChangeListener on it; the binding does neither.
   */
  @NonNull
  public final MaterialSwitch wholeCarSwitch;

  /**
   * Takes one argument per field, matched by position. Many arguments share a type, such as
   * TextView, LinearLayout or Button, so two swapped arguments still compile but put the wrong
   * view in a field. Adding a view means adding a field, a parameter, an assignment, a lookup in
   * bind and an argument in the call there, all in matching positions.
   */
  private ActivityRiderBinding(@NonNull FrameLayout rootView, @NonNull TextView bidSuggested,
      @NonNull TextView blockBanner, @NonNull TextView brandText, @NonNull Button callDriverButton,
      @NonNull Button cancelButton, @NonNull TextView chatDriverBadge,
      @NonNull FrameLayout chatDriverBox, @NonNull Button chatDriverButton,
      @NonNull LinearLayout chatPreview, @NonNull TextView chatPreviewText,
      @NonNull ImageButton clearDest, @NonNull ImageButton clearPickup,
      @NonNull LinearLayout contactRow, @NonNull Button departButton, @NonNull LinearLayout destRow,
      @NonNull TextView destText, @NonNull TextView dispatchText, @NonNull TextView driverCar,
      @NonNull ImageView driverCarPhoto, @NonNull LinearLayout driverCard,
      @NonNull TextView driverName, @NonNull ImageView driverPhoto, @NonNull TextView driverRating,
      @NonNull ImageView driverVerified, @NonNull TextView driversCount,
      @NonNull LinearLayout etaBox, @NonNull TextView etaLabel, @NonNull TextView etaMinutes,
      @NonNull TextView etaSub, @NonNull LinearLayout fareBox, @NonNull LinearLayout fareMetaRow,
      @NonNull LinearLayout formFooter, @NonNull LinearLayout formSection,
      @NonNull LinearLayout genderBox, @NonNull ImageButton gpsButton,
      @NonNull LinearLayout intercityBox, @NonNull ImageButton langButton,
      @NonNull LinearLayout liveFooter, @NonNull TextView liveMeta, @NonNull TextView livePrice,
      @NonNull TextView liveRoute, @NonNull LinearLayout liveSection, @NonNull TextView liveStatus,
      @NonNull TextView liveTag, @NonNull VoiceNoteView liveVoice, @NonNull MapView map,
      @NonNull ImageButton mapStyleButton, @NonNull LinearLayout mapUi,
      @NonNull ImageButton menuButton, @NonNull Button negoApply, @NonNull LinearLayout negoBox,
      @NonNull TextView negoHint, @NonNull Button negoMinus, @NonNull Button negoPlus,
      @NonNull TextView negoPrice, @NonNull LinearLayout negoTap,
      @NonNull RecyclerView offerList, @NonNull TextView offersCount,
      @NonNull TextView offersLabel, @NonNull Button openAllDriversButton,
      @NonNull ImageButton optionsButton, @NonNull LinearLayout optionsHeader,
      @NonNull LinearLayout payRow, @NonNull TextView payText, @NonNull LinearLayout pendingBox,
      @NonNull View pendingDot, @NonNull LinearLayout pickupRow, @NonNull TextView pickupText,
      @NonNull LinearLayout plateBox, @NonNull TextView plateCountry, @NonNull TextView plateText,
      @NonNull TextView priceHint, @NonNull Button priceMinus, @NonNull Button pricePlus,
      @NonNull LinearLayout priceTap, @NonNull TextView priceText, @NonNull ProgressBar progress,
      @NonNull LinearLayout quickChipRow, @NonNull HorizontalScrollView quickChipScroll,
      @NonNull Button requestButton, @NonNull LinearLayout routeCard, @NonNull TextView routeMeta,
      @NonNull LinearLayout safetyRow, @NonNull ImageButton searchBack,
      @NonNull Button searchCancel, @NonNull EditText searchDest,
      @NonNull LinearLayout searchOverlay, @NonNull EditText searchPickup,
      @NonNull TextView seatHint, @NonNull Button seatsMinus, @NonNull Button seatsPlus,
      @NonNull TextView seatsText, @NonNull LinearLayout serviceList,
      @NonNull Button shareRideButton, @NonNull LinearLayout sheet,
      @NonNull LinearLayout sheetContent, @NonNull NestedScrollView sheetScroll,
      @NonNull Button sosButton, @NonNull Button stepMinus500, @NonNull Button stepPlus1000,
      @NonNull Button stepPlus500, @NonNull RecyclerView suggestionList,
      @NonNull ImageButton swapButton, @NonNull TextView timelineText,
      @NonNull TextView timelineToggle, @NonNull Button toolFromHome, @NonNull Button toolGps,
      @NonNull Button toolPaste, @NonNull Button toolSave, @NonNull Button toolShare,
      @NonNull Button toolToHome, @NonNull LinearLayout topCard, @NonNull LinearLayout trackBox,
      @NonNull TextView trackDest, @NonNull TextView trackPickup, @NonNull LinearLayout trackRoute,
      @NonNull TextView voicePickupBadge, @NonNull ImageButton voicePickupButton,
      @NonNull TextView voucherChip, @NonNull TextView voucherSub, @NonNull Button waitFemaleButton,
      @NonNull MaterialSwitch wholeCarSwitch) {
    // Stores the root first. The field is final, so Java requires it to be assigned exactly once
    // here before the constructor ends.
    this.rootView = rootView;
    this.bidSuggested = bidSuggested;
    this.blockBanner = blockBanner;
    this.brandText = brandText;
    this.callDriverButton = callDriverButton;
    this.cancelButton = cancelButton;
    this.chatDriverBadge = chatDriverBadge;
    this.chatDriverBox = chatDriverBox;
    this.chatDriverButton = chatDriverButton;
    this.chatPreview = chatPreview;
    this.chatPreviewText = chatPreviewText;
    this.clearDest = clearDest;
    this.clearPickup = clearPickup;
    this.contactRow = contactRow;
    this.departButton = departButton;
    this.destRow = destRow;
    this.destText = destText;
    this.dispatchText = dispatchText;
    this.driverCar = driverCar;
    this.driverCarPhoto = driverCarPhoto;
    this.driverCard = driverCard;
    this.driverName = driverName;
    this.driverPhoto = driverPhoto;
    this.driverRating = driverRating;
    this.driverVerified = driverVerified;
    this.driversCount = driversCount;
    this.etaBox = etaBox;
    this.etaLabel = etaLabel;
    this.etaMinutes = etaMinutes;
    this.etaSub = etaSub;
    this.fareBox = fareBox;
    this.fareMetaRow = fareMetaRow;
    this.formFooter = formFooter;
    this.formSection = formSection;
    this.genderBox = genderBox;
    this.gpsButton = gpsButton;
    this.intercityBox = intercityBox;
    this.langButton = langButton;
    this.liveFooter = liveFooter;
    this.liveMeta = liveMeta;
    this.livePrice = livePrice;
    this.liveRoute = liveRoute;
    this.liveSection = liveSection;
    this.liveStatus = liveStatus;
    this.liveTag = liveTag;
    this.liveVoice = liveVoice;
    this.map = map;
    this.mapStyleButton = mapStyleButton;
    this.mapUi = mapUi;
    this.menuButton = menuButton;
    this.negoApply = negoApply;
    this.negoBox = negoBox;
    this.negoHint = negoHint;
    this.negoMinus = negoMinus;
    this.negoPlus = negoPlus;
    this.negoPrice = negoPrice;
    this.negoTap = negoTap;
    this.offerList = offerList;
    this.offersCount = offersCount;
    this.offersLabel = offersLabel;
    this.openAllDriversButton = openAllDriversButton;
    this.optionsButton = optionsButton;
    this.optionsHeader = optionsHeader;
    this.payRow = payRow;
    this.payText = payText;
    this.pendingBox = pendingBox;
    this.pendingDot = pendingDot;
    this.pickupRow = pickupRow;
    this.pickupText = pickupText;
    this.plateBox = plateBox;
    this.plateCountry = plateCountry;
    this.plateText = plateText;
    this.priceHint = priceHint;
    this.priceMinus = priceMinus;
    this.pricePlus = pricePlus;
    this.priceTap = priceTap;
    this.priceText = priceText;
    this.progress = progress;
    this.quickChipRow = quickChipRow;
    this.quickChipScroll = quickChipScroll;
    this.requestButton = requestButton;
    this.routeCard = routeCard;
    this.routeMeta = routeMeta;
    this.safetyRow = safetyRow;
    this.searchBack = searchBack;
    this.searchCancel = searchCancel;
    this.searchDest = searchDest;
    this.searchOverlay = searchOverlay;
    this.searchPickup = searchPickup;
    this.seatHint = seatHint;
    this.seatsMinus = seatsMinus;
    this.seatsPlus = seatsPlus;
    this.seatsText = seatsText;
    this.serviceList = serviceList;
    this.shareRideButton = shareRideButton;
    this.sheet = sheet;
    this.sheetContent = sheetContent;
    this.sheetScroll = sheetScroll;
    this.sosButton = sosButton;
    this.stepMinus500 = stepMinus500;
    this.stepPlus1000 = stepPlus1000;
    this.stepPlus500 = stepPlus500;
    this.suggestionList = suggestionList;
    this.swapButton = swapButton;
    this.timelineText = timelineText;
    this.timelineToggle = timelineToggle;
    this.toolFromHome = toolFromHome;
    this.toolGps = toolGps;
    this.toolPaste = toolPaste;
    this.toolSave = toolSave;
    this.toolShare = toolShare;
    this.toolToHome = toolToHome;
    this.topCard = topCard;
    this.trackBox = trackBox;
    this.trackDest = trackDest;
    this.trackPickup = trackPickup;
    this.trackRoute = trackRoute;
    this.voicePickupBadge = voicePickupBadge;
    this.voicePickupButton = voicePickupButton;
    this.voucherChip = voucherChip;
    this.voucherSub = voucherSub;
    this.waitFemaleButton = waitFemaleButton;
    // This is the last assignment. Because every field is final, leaving any of them unassigned
    // here would stop the class from compiling, so the field list and this list have to be kept in
    // step.
    this.wholeCarSwitch = wholeCarSwitch;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot() to FrameLayout. Callers get FrameLayout
   * methods and layout params without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The parent-less form. The inflated root is not attached anywhere and gets no LayoutParams from
   * a parent, so the caller must place getRoot() somewhere, for example by passing it to an
   * Activity's setContentView.
   */
  @NonNull
  public static ActivityRiderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent together with false keeps the two-step path in the longer overload
    // from touching parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRiderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the attach flag to LayoutInflater, even when the caller asked to
    // attach. With true, LayoutInflater.inflate returns the parent instead of the inflated root,
    // and bind would then search and cast the wrong view. A non-null parent still lets the root's
    // layout attributes become LayoutParams of the parent's type.
    View root = inflater.inflate(R.layout.activity_rider, parent, false);
    // The attach step runs here, after inflation, so the view that reaches bind is always the
    // layout's own root, whichever way the flag is set.
    if (attachToParent) {
      // Adds the root as the last child of parent, using the LayoutParams made at inflation. If
      // parent is null here, this line throws NullPointerException.
      parent.addView(root);
    }
    // bind may throw before returning. The root has already been added to parent by then if
    // attachToParent was true, so on failure the parent keeps a view that has no binding.
    return bind(root);
  }

  /**
   * Works on any view tree built from this layout, such as one that was already inflated. It
   * returns a binding only when every required id is found below rootView; otherwise it throws.
   * The root has to be a FrameLayout, because the cast to FrameLayout happens only after all
   * lookups succeed.
   */
  @NonNull
  public static ActivityRiderBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    // The labelled block ends in a return, so the code after the block runs only when a break left
    // it. The id variable is declared outside the block so it still holds the failing id there.
    missingId: {
      // id is updated before each lookup rather than after. That way, when a lookup fails and
      // breaks out, id already names that view.
      id = R.id.bidSuggested;
      // findChildViewById returns null when no view below rootView has this id. Its result type is
      // taken from the variable it is assigned to, so if the id belongs to a view of another
      // class, this assignment throws ClassCastException instead of breaking out with the id.
      TextView bidSuggested = ViewBindings.findChildViewById(rootView, id);
      // A null here means the id is absent from this tree, so the block is left at once and the
      // remaining lookups are skipped.
      if (bidSuggested == null) {
        break missingId;
      }

      // The lookups run in alphabetical order of field name. If both blockBanner and driverName
      // were missing, only blockBanner would be reported, because the first missing id ends the
      // search.
      id = R.id.blockBanner;
      TextView blockBanner = ViewBindings.findChildViewById(rootView, id);
      if (blockBanner == null) {
        break missingId;
      }

      id = R.id.brandText;
      TextView brandText = ViewBindings.findChildViewById(rootView, id);
      if (brandText == null) {
        break missingId;
      }

      id = R.id.callDriverButton;
      Button callDriverButton = ViewBindings.findChildViewById(rootView, id);
      if (callDriverButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.chatDriverBadge;
      TextView chatDriverBadge = ViewBindings.findChildViewById(rootView, id);
      if (chatDriverBadge == null) {
        break missingId;
      }

      id = R.id.chatDriverBox;
      FrameLayout chatDriverBox = ViewBindings.findChildViewById(rootView, id);
      if (chatDriverBox == null) {
        break missingId;
      }

      id = R.id.chatDriverButton;
      Button chatDriverButton = ViewBindings.findChildViewById(rootView, id);
      if (chatDriverButton == null) {
        break missingId;
      }

      id = R.id.chatPreview;
      LinearLayout chatPreview = ViewBindings.findChildViewById(rootView, id);
      if (chatPreview == null) {
        break missingId;
      }

      id = R.id.chatPreviewText;
      TextView chatPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (chatPreviewText == null) {
        break missingId;
      }

      id = R.id.clearDest;
      ImageButton clearDest = ViewBindings.findChildViewById(rootView, id);
      if (clearDest == null) {
        break missingId;
      }

      id = R.id.clearPickup;
      ImageButton clearPickup = ViewBindings.findChildViewById(rootView, id);
      if (clearPickup == null) {
        break missingId;
      }

      id = R.id.contactRow;
      LinearLayout contactRow = ViewBindings.findChildViewById(rootView, id);
      if (contactRow == null) {
        break missingId;
      }

      id = R.id.departButton;
      Button departButton = ViewBindings.findChildViewById(rootView, id);
      if (departButton == null) {
        break missingId;
      }

      id = R.id.destRow;
      LinearLayout destRow = ViewBindings.findChildViewById(rootView, id);
      if (destRow == null) {
        break missingId;
      }

      id = R.id.destText;
      TextView destText = ViewBindings.findChildViewById(rootView, id);
      if (destText == null) {
        break missingId;
      }

      id = R.id.dispatchText;
      TextView dispatchText = ViewBindings.findChildViewById(rootView, id);
      if (dispatchText == null) {
        break missingId;
      }

      id = R.id.driverCar;
      TextView driverCar = ViewBindings.findChildViewById(rootView, id);
      if (driverCar == null) {
        break missingId;
      }

      id = R.id.driverCarPhoto;
      ImageView driverCarPhoto = ViewBindings.findChildViewById(rootView, id);
      if (driverCarPhoto == null) {
        break missingId;
      }

      id = R.id.driverCard;
      LinearLayout driverCard = ViewBindings.findChildViewById(rootView, id);
      if (driverCard == null) {
        break missingId;
      }

      id = R.id.driverName;
      TextView driverName = ViewBindings.findChildViewById(rootView, id);
      if (driverName == null) {
        break missingId;
      }

      id = R.id.driverPhoto;
      ImageView driverPhoto = ViewBindings.findChildViewById(rootView, id);
      if (driverPhoto == null) {
        break missingId;
      }

      id = R.id.driverRating;
      TextView driverRating = ViewBindings.findChildViewById(rootView, id);
      if (driverRating == null) {
        break missingId;
      }

      id = R.id.driverVerified;
      ImageView driverVerified = ViewBindings.findChildViewById(rootView, id);
      if (driverVerified == null) {
        break missingId;
      }

      id = R.id.driversCount;
      TextView driversCount = ViewBindings.findChildViewById(rootView, id);
      if (driversCount == null) {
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

      id = R.id.etaSub;
      TextView etaSub = ViewBindings.findChildViewById(rootView, id);
      if (etaSub == null) {
        break missingId;
      }

      id = R.id.fareBox;
      LinearLayout fareBox = ViewBindings.findChildViewById(rootView, id);
      if (fareBox == null) {
        break missingId;
      }

      id = R.id.fareMetaRow;
      LinearLayout fareMetaRow = ViewBindings.findChildViewById(rootView, id);
      if (fareMetaRow == null) {
        break missingId;
      }

      id = R.id.formFooter;
      LinearLayout formFooter = ViewBindings.findChildViewById(rootView, id);
      if (formFooter == null) {
        break missingId;
      }

      id = R.id.formSection;
      LinearLayout formSection = ViewBindings.findChildViewById(rootView, id);
      if (formSection == null) {
        break missingId;
      }

      id = R.id.genderBox;
      LinearLayout genderBox = ViewBindings.findChildViewById(rootView, id);
      if (genderBox == null) {
        break missingId;
      }

      id = R.id.gpsButton;
      ImageButton gpsButton = ViewBindings.findChildViewById(rootView, id);
      if (gpsButton == null) {
        break missingId;
      }

      id = R.id.intercityBox;
      LinearLayout intercityBox = ViewBindings.findChildViewById(rootView, id);
      if (intercityBox == null) {
        break missingId;
      }

      id = R.id.langButton;
      ImageButton langButton = ViewBindings.findChildViewById(rootView, id);
      if (langButton == null) {
        break missingId;
      }

      id = R.id.liveFooter;
      LinearLayout liveFooter = ViewBindings.findChildViewById(rootView, id);
      if (liveFooter == null) {
        break missingId;
      }

      id = R.id.liveMeta;
      TextView liveMeta = ViewBindings.findChildViewById(rootView, id);
      if (liveMeta == null) {
        break missingId;
      }

      id = R.id.livePrice;
      TextView livePrice = ViewBindings.findChildViewById(rootView, id);
      if (livePrice == null) {
        break missingId;
      }

      id = R.id.liveRoute;
      TextView liveRoute = ViewBindings.findChildViewById(rootView, id);
      if (liveRoute == null) {
        break missingId;
      }

      id = R.id.liveSection;
      LinearLayout liveSection = ViewBindings.findChildViewById(rootView, id);
      if (liveSection == null) {
        break missingId;
      }

      id = R.id.liveStatus;
      TextView liveStatus = ViewBindings.findChildViewById(rootView, id);
      if (liveStatus == null) {
        break missingId;
      }

      id = R.id.liveTag;
      TextView liveTag = ViewBindings.findChildViewById(rootView, id);
      if (liveTag == null) {
        break missingId;
      }

      // This lookup expects the view with this id to be the app's VoiceNoteView class or a
      // subclass. A plain View under the same id would fail at the assignment, as the rule on the
      // first lookup describes.
      id = R.id.liveVoice;
      VoiceNoteView liveVoice = ViewBindings.findChildViewById(rootView, id);
      if (liveVoice == null) {
        break missingId;
      }

      // If an older layout lacks the map id, the failure is reported from here. Any lookup later
      // in the order is then not checked.
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapStyleButton;
      ImageButton mapStyleButton = ViewBindings.findChildViewById(rootView, id);
      if (mapStyleButton == null) {
        break missingId;
      }

      id = R.id.mapUi;
      LinearLayout mapUi = ViewBindings.findChildViewById(rootView, id);
      if (mapUi == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.negoApply;
      Button negoApply = ViewBindings.findChildViewById(rootView, id);
      if (negoApply == null) {
        break missingId;
      }

      id = R.id.negoBox;
      LinearLayout negoBox = ViewBindings.findChildViewById(rootView, id);
      if (negoBox == null) {
        break missingId;
      }

      id = R.id.negoHint;
      TextView negoHint = ViewBindings.findChildViewById(rootView, id);
      if (negoHint == null) {
        break missingId;
      }

      id = R.id.negoMinus;
      Button negoMinus = ViewBindings.findChildViewById(rootView, id);
      if (negoMinus == null) {
        break missingId;
      }

      id = R.id.negoPlus;
      Button negoPlus = ViewBindings.findChildViewById(rootView, id);
      if (negoPlus == null) {
        break missingId;
      }

      id = R.id.negoPrice;
      TextView negoPrice = ViewBindings.findChildViewById(rootView, id);
      if (negoPrice == null) {
        break missingId;
      }

      id = R.id.negoTap;
      LinearLayout negoTap = ViewBindings.findChildViewById(rootView, id);
      if (negoTap == null) {
        break missingId;
      }

      id = R.id.offerList;
      RecyclerView offerList = ViewBindings.findChildViewById(rootView, id);
      if (offerList == null) {
        break missingId;
      }

      id = R.id.offersCount;
      TextView offersCount = ViewBindings.findChildViewById(rootView, id);
      if (offersCount == null) {
        break missingId;
      }

      id = R.id.offersLabel;
      TextView offersLabel = ViewBindings.findChildViewById(rootView, id);
      if (offersLabel == null) {
        break missingId;
      }

      id = R.id.openAllDriversButton;
      Button openAllDriversButton = ViewBindings.findChildViewById(rootView, id);
      if (openAllDriversButton == null) {
        break missingId;
      }

      id = R.id.optionsButton;
      ImageButton optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      id = R.id.optionsHeader;
      LinearLayout optionsHeader = ViewBindings.findChildViewById(rootView, id);
      if (optionsHeader == null) {
        break missingId;
      }

      id = R.id.payRow;
      LinearLayout payRow = ViewBindings.findChildViewById(rootView, id);
      if (payRow == null) {
        break missingId;
      }

      id = R.id.payText;
      TextView payText = ViewBindings.findChildViewById(rootView, id);
      if (payText == null) {
        break missingId;
      }

      id = R.id.pendingBox;
      LinearLayout pendingBox = ViewBindings.findChildViewById(rootView, id);
      if (pendingBox == null) {
        break missingId;
      }

      // Because the variable is typed View, any class of view with this id passes; only a missing
      // id can fail here.
      id = R.id.pendingDot;
      View pendingDot = ViewBindings.findChildViewById(rootView, id);
      if (pendingDot == null) {
        break missingId;
      }

      id = R.id.pickupRow;
      LinearLayout pickupRow = ViewBindings.findChildViewById(rootView, id);
      if (pickupRow == null) {
        break missingId;
      }

      id = R.id.pickupText;
      TextView pickupText = ViewBindings.findChildViewById(rootView, id);
      if (pickupText == null) {
        break missingId;
      }

      id = R.id.plateBox;
      LinearLayout plateBox = ViewBindings.findChildViewById(rootView, id);
      if (plateBox == null) {
        break missingId;
      }

      id = R.id.plateCountry;
      TextView plateCountry = ViewBindings.findChildViewById(rootView, id);
      if (plateCountry == null) {
        break missingId;
      }

      id = R.id.plateText;
      TextView plateText = ViewBindings.findChildViewById(rootView, id);
      if (plateText == null) {
        break missingId;
      }

      id = R.id.priceHint;
      TextView priceHint = ViewBindings.findChildViewById(rootView, id);
      if (priceHint == null) {
        break missingId;
      }

      id = R.id.priceMinus;
      Button priceMinus = ViewBindings.findChildViewById(rootView, id);
      if (priceMinus == null) {
        break missingId;
      }

      id = R.id.pricePlus;
      Button pricePlus = ViewBindings.findChildViewById(rootView, id);
      if (pricePlus == null) {
        break missingId;
      }

      id = R.id.priceTap;
      LinearLayout priceTap = ViewBindings.findChildViewById(rootView, id);
      if (priceTap == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.quickChipRow;
      LinearLayout quickChipRow = ViewBindings.findChildViewById(rootView, id);
      if (quickChipRow == null) {
        break missingId;
      }

      id = R.id.quickChipScroll;
      HorizontalScrollView quickChipScroll = ViewBindings.findChildViewById(rootView, id);
      if (quickChipScroll == null) {
        break missingId;
      }

      id = R.id.requestButton;
      Button requestButton = ViewBindings.findChildViewById(rootView, id);
      if (requestButton == null) {
        break missingId;
      }

      id = R.id.routeCard;
      LinearLayout routeCard = ViewBindings.findChildViewById(rootView, id);
      if (routeCard == null) {
        break missingId;
      }

      id = R.id.routeMeta;
      TextView routeMeta = ViewBindings.findChildViewById(rootView, id);
      if (routeMeta == null) {
        break missingId;
      }

      id = R.id.safetyRow;
      LinearLayout safetyRow = ViewBindings.findChildViewById(rootView, id);
      if (safetyRow == null) {
        break missingId;
      }

      id = R.id.searchBack;
      ImageButton searchBack = ViewBindings.findChildViewById(rootView, id);
      if (searchBack == null) {
        break missingId;
      }

      id = R.id.searchCancel;
      Button searchCancel = ViewBindings.findChildViewById(rootView, id);
      if (searchCancel == null) {
        break missingId;
      }

      // EditText subclasses, such as AppCompatEditText, also pass this lookup, because the
      // assignment accepts any subclass of the declared type.
      id = R.id.searchDest;
      EditText searchDest = ViewBindings.findChildViewById(rootView, id);
      if (searchDest == null) {
        break missingId;
      }

      id = R.id.searchOverlay;
      LinearLayout searchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (searchOverlay == null) {
        break missingId;
      }

      id = R.id.searchPickup;
      EditText searchPickup = ViewBindings.findChildViewById(rootView, id);
      if (searchPickup == null) {
        break missingId;
      }

      id = R.id.seatHint;
      TextView seatHint = ViewBindings.findChildViewById(rootView, id);
      if (seatHint == null) {
        break missingId;
      }

      id = R.id.seatsMinus;
      Button seatsMinus = ViewBindings.findChildViewById(rootView, id);
      if (seatsMinus == null) {
        break missingId;
      }

      id = R.id.seatsPlus;
      Button seatsPlus = ViewBindings.findChildViewById(rootView, id);
      if (seatsPlus == null) {
        break missingId;
      }

      id = R.id.seatsText;
      TextView seatsText = ViewBindings.findChildViewById(rootView, id);
      if (seatsText == null) {
        break missingId;
      }

      id = R.id.serviceList;
      LinearLayout serviceList = ViewBindings.findChildViewById(rootView, id);
      if (serviceList == null) {
        break missingId;
      }

      id = R.id.shareRideButton;
      Button shareRideButton = ViewBindings.findChildViewById(rootView, id);
      if (shareRideButton == null) {
        break missingId;
      }

      id = R.id.sheet;
      LinearLayout sheet = ViewBindings.findChildViewById(rootView, id);
      if (sheet == null) {
        break missingId;
      }

      id = R.id.sheetContent;
      LinearLayout sheetContent = ViewBindings.findChildViewById(rootView, id);
      if (sheetContent == null) {
        break missingId;
      }

      id = R.id.sheetScroll;
      NestedScrollView sheetScroll = ViewBindings.findChildViewById(rootView, id);
      if (sheetScroll == null) {
        break missingId;
      }

      id = R.id.sosButton;
      Button sosButton = ViewBindings.findChildViewById(rootView, id);
      if (sosButton == null) {
        break missingId;
      }

      id = R.id.stepMinus500;
      Button stepMinus500 = ViewBindings.findChildViewById(rootView, id);
      if (stepMinus500 == null) {
        break missingId;
      }

      id = R.id.stepPlus1000;
      Button stepPlus1000 = ViewBindings.findChildViewById(rootView, id);
      if (stepPlus1000 == null) {
        break missingId;
      }

      id = R.id.stepPlus500;
      Button stepPlus500 = ViewBindings.findChildViewById(rootView, id);
      if (stepPlus500 == null) {
        break missingId;
      }

      id = R.id.suggestionList;
      RecyclerView suggestionList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionList == null) {
        break missingId;
      }

      id = R.id.swapButton;
      ImageButton swapButton = ViewBindings.findChildViewById(rootView, id);
      if (swapButton == null) {
        break missingId;
      }

      id = R.id.timelineText;
      TextView timelineText = ViewBindings.findChildViewById(rootView, id);
      if (timelineText == null) {
        break missingId;
      }

      id = R.id.timelineToggle;
      TextView timelineToggle = ViewBindings.findChildViewById(rootView, id);
      if (timelineToggle == null) {
        break missingId;
      }

      id = R.id.toolFromHome;
      Button toolFromHome = ViewBindings.findChildViewById(rootView, id);
      if (toolFromHome == null) {
        break missingId;
      }

      id = R.id.toolGps;
      Button toolGps = ViewBindings.findChildViewById(rootView, id);
      if (toolGps == null) {
        break missingId;
      }

      id = R.id.toolPaste;
      Button toolPaste = ViewBindings.findChildViewById(rootView, id);
      if (toolPaste == null) {
        break missingId;
      }

      id = R.id.toolSave;
      Button toolSave = ViewBindings.findChildViewById(rootView, id);
      if (toolSave == null) {
        break missingId;
      }

      id = R.id.toolShare;
      Button toolShare = ViewBindings.findChildViewById(rootView, id);
      if (toolShare == null) {
        break missingId;
      }

      id = R.id.toolToHome;
      Button toolToHome = ViewBindings.findChildViewById(rootView, id);
      if (toolToHome == null) {
        break missingId;
      }

      id = R.id.topCard;
      LinearLayout topCard = ViewBindings.findChildViewById(rootView, id);
      if (topCard == null) {
        break missingId;
      }

      id = R.id.trackBox;
      LinearLayout trackBox = ViewBindings.findChildViewById(rootView, id);
      if (trackBox == null) {
        break missingId;
      }

      id = R.id.trackDest;
      TextView trackDest = ViewBindings.findChildViewById(rootView, id);
      if (trackDest == null) {
        break missingId;
      }

      id = R.id.trackPickup;
      TextView trackPickup = ViewBindings.findChildViewById(rootView, id);
      if (trackPickup == null) {
        break missingId;
      }

      id = R.id.trackRoute;
      LinearLayout trackRoute = ViewBindings.findChildViewById(rootView, id);
      if (trackRoute == null) {
        break missingId;
      }

      id = R.id.voicePickupBadge;
      TextView voicePickupBadge = ViewBindings.findChildViewById(rootView, id);
      if (voicePickupBadge == null) {
        break missingId;
      }

      id = R.id.voicePickupButton;
      ImageButton voicePickupButton = ViewBindings.findChildViewById(rootView, id);
      if (voicePickupButton == null) {
        break missingId;
      }

      id = R.id.voucherChip;
      TextView voucherChip = ViewBindings.findChildViewById(rootView, id);
      if (voucherChip == null) {
        break missingId;
      }

      id = R.id.voucherSub;
      TextView voucherSub = ViewBindings.findChildViewById(rootView, id);
      if (voucherSub == null) {
        break missingId;
      }

      id = R.id.waitFemaleButton;
      Button waitFemaleButton = ViewBindings.findChildViewById(rootView, id);
      if (waitFemaleButton == null) {
        break missingId;
      }

      // This is the final lookup. Once it passes, every local variable holds a non-null view of
      // the expected type, which is what the constructor's @NonNull parameters promise.
      id = R.id.wholeCarSwitch;
      MaterialSwitch wholeCarSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wholeCarSwitch == null) {
        break missingId;
      }

      // The cast to FrameLayout is applied only now, after all lookups have passed. A root of
      // another class therefore throws ClassCastException here rather than the missing-view error.
      // The arguments follow the constructor's positional order exactly.
      return new ActivityRiderBinding((FrameLayout) rootView, bidSuggested, blockBanner, brandText,
          callDriverButton, cancelButton, chatDriverBadge, chatDriverBox, chatDriverButton,
          chatPreview, chatPreviewText, clearDest, clearPickup, contactRow, departButton, destRow,
          destText, dispatchText, driverCar, driverCarPhoto, driverCard, driverName, driverPhoto,
          driverRating, driverVerified, driversCount, etaBox, etaLabel, etaMinutes, etaSub, fareBox,
          fareMetaRow, formFooter, formSection, genderBox, gpsButton, intercityBox, langButton,
          liveFooter, liveMeta, livePrice, liveRoute, liveSection, liveStatus, liveTag, liveVoice,
          map, mapStyleButton, mapUi, menuButton, negoApply, negoBox, negoHint, negoMinus, negoPlus,
          negoPrice, negoTap, offerList, offersCount, offersLabel, openAllDriversButton,
          optionsButton, optionsHeader, payRow, payText, pendingBox, pendingDot, pickupRow,
          pickupText, plateBox, plateCountry, plateText, priceHint, priceMinus, pricePlus, priceTap,
          priceText, progress, quickChipRow, quickChipScroll, requestButton, routeCard, routeMeta,
          safetyRow, searchBack, searchCancel, searchDest, searchOverlay, searchPickup, seatHint,
          seatsMinus, seatsPlus, seatsText, serviceList, shareRideButton, sheet, sheetContent,
          sheetScroll, sosButton, stepMinus500, stepPlus1000, stepPlus500, suggestionList,
          swapButton, timelineText, timelineToggle, toolFromHome, toolGps, toolPaste, toolSave,
          toolShare, toolToHome, topCard, trackBox, trackDest, trackPickup, trackRoute,
          voicePickupBadge, voicePickupButton, voucherChip, voucherSub, waitFemaleButton,
          wholeCarSwitch);
    }
    // Reached only by a break, so id holds the first missing view's id. getResourceName turns it
    // into a name of the form package:id/name, for example sy.taxi.app:id/searchDest when that
    // lookup failed. If the id is unknown to these Resources, it throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying the id's name. A caller that wants to handle
    // a layout missing one of these views has to catch that exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
