/*
 * Binds the activity_info layout's views to typed final fields. inflate builds the tree from
 * R.layout.activity_info and passes its root to bind, which resolves 27 child views by id before
 * constructing the holder. A single missing id aborts binding with a NullPointerException naming
 * that id, so the layout must contain every one of them. The root must be a LinearLayout. Callers
 * take the content view from getRoot and reach the widgets through the public fields, which cannot
 * be reassigned.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;

public final class ActivityInfoBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the inflated root to that class, so getRoot can
   * expose the narrower type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * aboutPage and contactPage, like the other LinearLayout fields, keep the container type rather
   * than a widget type, so callers get container methods on them and nothing widget-specific.
   */
  @NonNull
  public final LinearLayout aboutPage;

  @NonNull
  public final LinearLayout aboutSections;

  @NonNull
  public final Button aboutUpdateButton;

  @NonNull
  public final LinearLayout aboutUpdateCard;

  @NonNull
  public final TextView aboutUpdateText;

  @NonNull
  public final TextView aboutVersion;

  @NonNull
  public final LinearLayout aboutWaCard;

  @NonNull
  public final TextView aboutWaText;

  @NonNull
  public final Button aboutWhatsApp;

  @NonNull
  public final Button contactEmail;

  @NonNull
  public final TextView contactHours;

  @NonNull
  public final LinearLayout contactOther;

  @NonNull
  public final LinearLayout contactPage;

  @NonNull
  public final Button contactPhone;

  @NonNull
  public final LinearLayout contactSections;

  @NonNull
  public final TextView contactWaIntro;

  @NonNull
  public final TextView contactWaMissing;

  @NonNull
  public final TextView contactWaSub;

  @NonNull
  public final Button contactWhatsApp;

  @NonNull
  public final ImageButton infoBack;

  @NonNull
  public final ImageView infoIcon;

  /**
   * Looked up like the rest; until a caller changes it, its visibility is whatever the layout
   * defines.
   */
  @NonNull
  public final ProgressBar infoProgress;

  @NonNull
  public final ScrollView infoScroll;

  @NonNull
  public final TextView infoSubtitle;

  /**
   * Both tab fields are plain TextViews, and bind attaches no listeners, so any click handling
   * must be registered by the caller.
   */
  @NonNull
  public final TextView infoTabAbout;

  @NonNull
  public final TextView infoTabContact;

  @NonNull
  public final TextView infoTitle;

  /**
   * Parameters are positional, and eleven TextView and seven LinearLayout children share types.
   * Swapping two of the same type still compiles, so this order must match both the assignments
   * below and the call in bind.
   */
  private ActivityInfoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout aboutPage,
      @NonNull LinearLayout aboutSections, @NonNull Button aboutUpdateButton,
      @NonNull LinearLayout aboutUpdateCard, @NonNull TextView aboutUpdateText,
      @NonNull TextView aboutVersion, @NonNull LinearLayout aboutWaCard,
      @NonNull TextView aboutWaText, @NonNull Button aboutWhatsApp, @NonNull Button contactEmail,
      @NonNull TextView contactHours, @NonNull LinearLayout contactOther,
      @NonNull LinearLayout contactPage, @NonNull Button contactPhone,
      @NonNull LinearLayout contactSections, @NonNull TextView contactWaIntro,
      @NonNull TextView contactWaMissing, @NonNull TextView contactWaSub,
      @NonNull Button contactWhatsApp, @NonNull ImageButton infoBack, @NonNull ImageView infoIcon,
      @NonNull ProgressBar infoProgress, @NonNull ScrollView infoScroll,
      @NonNull TextView infoSubtitle, @NonNull TextView infoTabAbout,
      @NonNull TextView infoTabContact, @NonNull TextView infoTitle) {
    this.rootView = rootView;
    this.aboutPage = aboutPage;
    this.aboutSections = aboutSections;
    this.aboutUpdateButton = aboutUpdateButton;
    this.aboutUpdateCard = aboutUpdateCard;
    this.aboutUpdateText = aboutUpdateText;
    this.aboutVersion = aboutVersion;
    this.aboutWaCard = aboutWaCard;
    this.aboutWaText = aboutWaText;
    this.aboutWhatsApp = aboutWhatsApp;
    this.contactEmail = contactEmail;
    this.contactHours = contactHours;
    this.contactOther = contactOther;
    this.contactPage = contactPage;
    this.contactPhone = contactPhone;
    this.contactSections = contactSections;
    this.contactWaIntro = contactWaIntro;
    this.contactWaMissing = contactWaMissing;
    this.contactWaSub = contactWaSub;
    this.contactWhatsApp = contactWhatsApp;
    this.infoBack = infoBack;
    this.infoIcon = infoIcon;
    this.infoProgress = infoProgress;
    this.infoScroll = infoScroll;
    this.infoSubtitle = infoSubtitle;
    this.infoTabAbout = infoTabAbout;
    this.infoTabContact = infoTabContact;
    this.infoTitle = infoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root captured at bind time, the only view in this holder not found by id.
    return rootView;
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater generates no layout params for the root, so the root's layout_
    // attributes from the XML are not applied until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here because the inflater returns the parent instead of the layout root
    // when attaching. Attaching explicitly afterwards keeps bind working on the layout's own root.
    View root = inflater.inflate(R.layout.activity_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInfoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    // Any failed lookup breaks to the error path below with id still set. The return at the end of
    // the block is reached only after all 27 lookups succeed.
    missingId: {
      // Lookups run in alphabetical order of the field names, not in layout order. With both
      // infoBack and aboutVersion missing, the error names aboutVersion, because it is checked
      // first.
      id = R.id.aboutPage;
      // findChildViewById is generic, so this assignment casts the found view to LinearLayout. A
      // view of another class under this id throws ClassCastException rather than the missing-view
      // error.
      LinearLayout aboutPage = ViewBindings.findChildViewById(rootView, id);
      if (aboutPage == null) {
        break missingId;
      }

      id = R.id.aboutSections;
      LinearLayout aboutSections = ViewBindings.findChildViewById(rootView, id);
      if (aboutSections == null) {
        break missingId;
      }

      id = R.id.aboutUpdateButton;
      Button aboutUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutUpdateButton == null) {
        break missingId;
      }

      id = R.id.aboutUpdateCard;
      LinearLayout aboutUpdateCard = ViewBindings.findChildViewById(rootView, id);
      if (aboutUpdateCard == null) {
        break missingId;
      }

      id = R.id.aboutUpdateText;
      TextView aboutUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (aboutUpdateText == null) {
        break missingId;
      }

      id = R.id.aboutVersion;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.aboutWaCard;
      LinearLayout aboutWaCard = ViewBindings.findChildViewById(rootView, id);
      if (aboutWaCard == null) {
        break missingId;
      }

      id = R.id.aboutWaText;
      TextView aboutWaText = ViewBindings.findChildViewById(rootView, id);
      if (aboutWaText == null) {
        break missingId;
      }

      id = R.id.aboutWhatsApp;
      Button aboutWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (aboutWhatsApp == null) {
        break missingId;
      }

      id = R.id.contactEmail;
      Button contactEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactEmail == null) {
        break missingId;
      }

      id = R.id.contactHours;
      TextView contactHours = ViewBindings.findChildViewById(rootView, id);
      if (contactHours == null) {
        break missingId;
      }

      id = R.id.contactOther;
      LinearLayout contactOther = ViewBindings.findChildViewById(rootView, id);
      if (contactOther == null) {
        break missingId;
      }

      id = R.id.contactPage;
      LinearLayout contactPage = ViewBindings.findChildViewById(rootView, id);
      if (contactPage == null) {
        break missingId;
      }

      id = R.id.contactPhone;
      Button contactPhone = ViewBindings.findChildViewById(rootView, id);
      if (contactPhone == null) {
        break missingId;
      }

      id = R.id.contactSections;
      LinearLayout contactSections = ViewBindings.findChildViewById(rootView, id);
      if (contactSections == null) {
        break missingId;
      }

      id = R.id.contactWaIntro;
      TextView contactWaIntro = ViewBindings.findChildViewById(rootView, id);
      if (contactWaIntro == null) {
        break missingId;
      }

      id = R.id.contactWaMissing;
      TextView contactWaMissing = ViewBindings.findChildViewById(rootView, id);
      if (contactWaMissing == null) {
        break missingId;
      }

      id = R.id.contactWaSub;
      TextView contactWaSub = ViewBindings.findChildViewById(rootView, id);
      if (contactWaSub == null) {
        break missingId;
      }

      id = R.id.contactWhatsApp;
      Button contactWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (contactWhatsApp == null) {
        break missingId;
      }

      id = R.id.infoBack;
      ImageButton infoBack = ViewBindings.findChildViewById(rootView, id);
      if (infoBack == null) {
        break missingId;
      }

      id = R.id.infoIcon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.infoProgress;
      ProgressBar infoProgress = ViewBindings.findChildViewById(rootView, id);
      if (infoProgress == null) {
        break missingId;
      }

      id = R.id.infoScroll;
      ScrollView infoScroll = ViewBindings.findChildViewById(rootView, id);
      if (infoScroll == null) {
        break missingId;
      }

      id = R.id.infoSubtitle;
      TextView infoSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (infoSubtitle == null) {
        break missingId;
      }

      id = R.id.infoTabAbout;
      TextView infoTabAbout = ViewBindings.findChildViewById(rootView, id);
      if (infoTabAbout == null) {
        break missingId;
      }

      id = R.id.infoTabContact;
      TextView infoTabContact = ViewBindings.findChildViewById(rootView, id);
      if (infoTabContact == null) {
        break missingId;
      }

      id = R.id.infoTitle;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      // The root cast runs only after every child was found, so a layout whose root is not a
      // LinearLayout fails here with ClassCastException even though all ids resolved.
      return new ActivityInfoBinding((LinearLayout) rootView, aboutPage, aboutSections,
          aboutUpdateButton, aboutUpdateCard, aboutUpdateText, aboutVersion, aboutWaCard,
          aboutWaText, aboutWhatsApp, contactEmail, contactHours, contactOther, contactPage,
          contactPhone, contactSections, contactWaIntro, contactWaMissing, contactWaSub,
          contactWhatsApp, infoBack, infoIcon, infoProgress, infoScroll, infoSubtitle, infoTabAbout,
          infoTabContact, infoTitle);
    }
    // Example: if only contactWaSub is absent, the 17 lookups before it succeed, id still holds
    // R.id.contactWaSub, and the message ends with that resource's name in the form
    // package:id/contactWaSub.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
