/*
 * Gives typed, non-null access to the views of the activity_fees layout so callers need no
 * per-view lookups. Either inflate overload builds the view tree from R.layout.activity_fees and
 * hands its root to bind. bind finds each required child by id and stops at the first one absent;
 * otherwise it passes all of them, with the root, to the private constructor. The resulting object
 * keeps each view in a final field, and getRoot returns the root, so one instance describes
 * exactly one inflated tree. Nothing is cached across instances, and each inflate or bind call
 * does a fresh set of lookups.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

/**
 * Instances come only from bind, since the constructor is private and both inflate overloads end
 * in bind. Public final fields let callers read views directly, and the references cannot be
 * replaced after construction.
 */
public final class ActivityFeesBinding implements ViewBinding {
  /**
   * Outermost view of the tree. bind casts whatever root it receives to LinearLayout, so a root of
   * another class fails with ClassCastException, and only after every child lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field's declared class is the class bind casts the found view to. If the layout gives a
   * view with this id an unrelated class, bind throws ClassCastException rather than the
   * missing-view NullPointerException.
   */
  @NonNull
  public final LinearLayout accountBox;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final MaterialButton copyButton;

  @NonNull
  public final TextView deadlineText;

  @NonNull
  public final MaterialButton detailsButton;

  @NonNull
  public final LinearLayout emptyCard;

  @NonNull
  public final LinearLayout errorCard;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout f49Chips;

  @NonNull
  public final HorizontalScrollView f49ChipsScroll;

  @NonNull
  public final LinearLayout f49DueList;

  @NonNull
  public final TextView f49PayHint;

  @NonNull
  public final MaterialButton f49PayShamButton;

  @NonNull
  public final TextView f49RangeText;

  @NonNull
  public final TextView f49RidesHeader;

  @NonNull
  public final TextView f49SummaryText;

  @NonNull
  public final TextView feesAllValue;

  @NonNull
  public final ImageButton feesBack;

  @NonNull
  public final ProgressBar feesProgress;

  @NonNull
  public final NestedScrollView feesScroll;

  @NonNull
  public final SwipeRefreshLayout feesSwipe;

  @NonNull
  public final TextView formError;

  @NonNull
  public final LinearLayout historyCard;

  @NonNull
  public final HorizontalScrollView historyScroll;

  /**
   * Only this table itself is required by bind. Views placed inside it at run time are not tracked
   * by this binding and must be reached through the table.
   */
  @NonNull
  public final TableLayout historyTable;

  @NonNull
  public final TextView holderText;

  @NonNull
  public final LinearLayout introCard;

  @NonNull
  public final TextView introText;

  @NonNull
  public final LinearLayout invoiceCard;

  @NonNull
  public final TextView invoiceNoText;

  @NonNull
  public final LinearLayout lockedCard;

  @NonNull
  public final TextView lockedText;

  @NonNull
  public final TextView modeText;

  @NonNull
  public final TextView nextInvoiceValue;

  @NonNull
  public final TextView nextRunText;

  @NonNull
  public final LinearLayout othersCard;

  @NonNull
  public final LinearLayout othersList;

  @NonNull
  public final TextView paidAllValue;

  @NonNull
  public final TextView payAmountText;

  @NonNull
  public final LinearLayout payCard;

  @NonNull
  public final TextView periodText;

  @NonNull
  public final LinearLayout qrBox;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TextView rateChip;

  /**
   * The only editable view held here. The binding stores views, not values, so current input must
   * be read from this reference when it is needed.
   */
  @NonNull
  public final EditText referenceInput;

  @NonNull
  public final LinearLayout reportedCard;

  @NonNull
  public final TextView reportedText;

  @NonNull
  public final LinearLayout resultCard;

  @NonNull
  public final ImageView resultIcon;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final TextView resultTitle;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final LinearLayout ridesCard;

  @NonNull
  public final TextView ridesEmptyText;

  @NonNull
  public final HorizontalScrollView ridesScroll;

  @NonNull
  public final TableLayout ridesTable;

  @NonNull
  public final TextView ridesText;

  @NonNull
  public final MaterialButton saveQrButton;

  @NonNull
  public final TextView statusPill;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final LinearLayout totalsCard;

  @NonNull
  public final TextView unbilledValue;

  @NonNull
  public final TextView unpaidTotalText;

  private ActivityFeesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout accountBox,
      @NonNull TextView accountText, @NonNull TextView amountText,
      @NonNull MaterialButton copyButton, @NonNull TextView deadlineText,
      @NonNull MaterialButton detailsButton, @NonNull LinearLayout emptyCard,
      @NonNull LinearLayout errorCard, @NonNull TextView errorText,
      @NonNull LinearLayout f49Chips, @NonNull HorizontalScrollView f49ChipsScroll,
      @NonNull LinearLayout f49DueList, @NonNull TextView f49PayHint,
      @NonNull MaterialButton f49PayShamButton, @NonNull TextView f49RangeText,
      @NonNull TextView f49RidesHeader, @NonNull TextView f49SummaryText,
      @NonNull TextView feesAllValue, @NonNull ImageButton feesBack,
      @NonNull ProgressBar feesProgress, @NonNull NestedScrollView feesScroll,
      @NonNull SwipeRefreshLayout feesSwipe, @NonNull TextView formError,
      @NonNull LinearLayout historyCard, @NonNull HorizontalScrollView historyScroll,
      @NonNull TableLayout historyTable, @NonNull TextView holderText,
      @NonNull LinearLayout introCard, @NonNull TextView introText,
      @NonNull LinearLayout invoiceCard, @NonNull TextView invoiceNoText,
      @NonNull LinearLayout lockedCard, @NonNull TextView lockedText,
      @NonNull TextView modeText, @NonNull TextView nextInvoiceValue,
      @NonNull TextView nextRunText, @NonNull LinearLayout othersCard,
      @NonNull LinearLayout othersList, @NonNull TextView paidAllValue,
      @NonNull TextView payAmountText, @NonNull LinearLayout payCard,
      @NonNull TextView periodText, @NonNull LinearLayout qrBox, @NonNull ImageView qrImage,
      @NonNull TextView rateChip, @NonNull EditText referenceInput,
      @NonNull LinearLayout reportedCard, @NonNull TextView reportedText,
      @NonNull LinearLayout resultCard, @NonNull ImageView resultIcon,
      @NonNull TextView resultText, @NonNull TextView resultTitle,
      @NonNull MaterialButton retryButton, @NonNull LinearLayout ridesCard,
      @NonNull TextView ridesEmptyText, @NonNull HorizontalScrollView ridesScroll,
      @NonNull TableLayout ridesTable, @NonNull TextView ridesText,
      @NonNull MaterialButton saveQrButton, @NonNull TextView statusPill,
      @NonNull MaterialButton submitButton, @NonNull LinearLayout totalsCard,
      @NonNull TextView unbilledValue, @NonNull TextView unpaidTotalText) {
    // Plain reference assignments. No view is modified, so constructing a binding has no visible
    // effect on the screen.
    this.rootView = rootView;
    this.accountBox = accountBox;
    this.accountText = accountText;
    this.amountText = amountText;
    this.copyButton = copyButton;
    this.deadlineText = deadlineText;
    this.detailsButton = detailsButton;
    this.emptyCard = emptyCard;
    this.errorCard = errorCard;
    this.errorText = errorText;
    this.f49Chips = f49Chips;
    this.f49ChipsScroll = f49ChipsScroll;
    this.f49DueList = f49DueList;
    this.f49PayHint = f49PayHint;
    this.f49PayShamButton = f49PayShamButton;
    this.f49RangeText = f49RangeText;
    this.f49RidesHeader = f49RidesHeader;
    this.f49SummaryText = f49SummaryText;
    this.feesAllValue = feesAllValue;
    this.feesBack = feesBack;
    this.feesProgress = feesProgress;
    this.feesScroll = feesScroll;
    this.feesSwipe = feesSwipe;
    this.formError = formError;
    this.historyCard = historyCard;
    this.historyScroll = historyScroll;
    this.historyTable = historyTable;
    this.holderText = holderText;
    this.introCard = introCard;
    this.introText = introText;
    this.invoiceCard = invoiceCard;
    this.invoiceNoText = invoiceNoText;
    this.lockedCard = lockedCard;
    this.lockedText = lockedText;
    this.modeText = modeText;
    this.nextInvoiceValue = nextInvoiceValue;
    this.nextRunText = nextRunText;
    this.othersCard = othersCard;
    this.othersList = othersList;
    this.paidAllValue = paidAllValue;
    this.payAmountText = payAmountText;
    this.payCard = payCard;
    this.periodText = periodText;
    this.qrBox = qrBox;
    this.qrImage = qrImage;
    this.rateChip = rateChip;
    this.referenceInput = referenceInput;
    this.reportedCard = reportedCard;
    this.reportedText = reportedText;
    this.resultCard = resultCard;
    this.resultIcon = resultIcon;
    this.resultText = resultText;
    this.resultTitle = resultTitle;
    this.retryButton = retryButton;
    this.ridesCard = ridesCard;
    this.ridesEmptyText = ridesEmptyText;
    this.ridesScroll = ridesScroll;
    this.ridesTable = ridesTable;
    this.ridesText = ridesText;
    this.saveQrButton = saveQrButton;
    this.statusPill = statusPill;
    this.submitButton = submitButton;
    this.totalsCard = totalsCard;
    this.unbilledValue = unbilledValue;
    this.unpaidTotalText = unpaidTotalText;
  }

  /**
   * Returns the same view bind received, so the whole tree can be attached, for example passed to
   * setContentView, through this one reference.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached anywhere and the layout_ attributes on
   * the layout's root element are not turned into LayoutParams. The caller attaches the result
   * itself.
   */
  @NonNull
  public static ActivityFeesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent, when given, only supplies LayoutParams
    // for the root. When attaching, inflate returns the parent instead of the new root. Attaching
    // by hand below keeps the root itself as the value that reaches bind.
    View root = inflater.inflate(R.layout.activity_fees, parent, false);
    // With attachToParent true, parent must be non-null, otherwise addView throws
    // NullPointerException. With false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind sees the same tree whether or not it was attached, so the lookups behave identically in
    // both cases.
    return bind(root);
  }

  /**
   * Works on an already inflated tree and only reads it, never changing any view. Throws
   * NullPointerException naming the first absent id, or ClassCastException when a found view or
   * the root has an unexpected class.
   */
  @NonNull
  public static ActivityFeesBinding bind(@NonNull View rootView) {
    // Any lookup that fails leaves the block with the id of the missing view.
    int id;
    // The labeled block lets every failed check jump straight to the error path below with one
    // break. Full success returns from inside the block and never reaches that path.
    missingId: {
      id = R.id.accountBox;
      // findChildViewById searches the views beneath rootView and returns null when the id is
      // absent. Its generic result is cast to the local's declared type on assignment, so a view
      // of the wrong class fails here rather than at later use.
      LinearLayout accountBox = ViewBindings.findChildViewById(rootView, id);
      if (accountBox == null) {
        break missingId;
      }

      id = R.id.accountText;
      TextView accountText = ViewBindings.findChildViewById(rootView, id);
      if (accountText == null) {
        break missingId;
      }

      id = R.id.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.copyButton;
      MaterialButton copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.deadlineText;
      TextView deadlineText = ViewBindings.findChildViewById(rootView, id);
      if (deadlineText == null) {
        break missingId;
      }

      id = R.id.detailsButton;
      MaterialButton detailsButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsButton == null) {
        break missingId;
      }

      id = R.id.emptyCard;
      LinearLayout emptyCard = ViewBindings.findChildViewById(rootView, id);
      if (emptyCard == null) {
        break missingId;
      }

      id = R.id.errorCard;
      LinearLayout errorCard = ViewBindings.findChildViewById(rootView, id);
      if (errorCard == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // Lookups run in alphabetical order of the id names, so when several views are absent only
      // the first in that order is reported. For instance, if both f49Chips and statusPill are
      // missing, id stops at R.id.f49Chips and statusPill is never searched for.
      id = R.id.f49Chips;
      LinearLayout f49Chips = ViewBindings.findChildViewById(rootView, id);
      if (f49Chips == null) {
        break missingId;
      }

      id = R.id.f49ChipsScroll;
      HorizontalScrollView f49ChipsScroll = ViewBindings.findChildViewById(rootView, id);
      if (f49ChipsScroll == null) {
        break missingId;
      }

      id = R.id.f49DueList;
      LinearLayout f49DueList = ViewBindings.findChildViewById(rootView, id);
      if (f49DueList == null) {
        break missingId;
      }

      id = R.id.f49PayHint;
      TextView f49PayHint = ViewBindings.findChildViewById(rootView, id);
      if (f49PayHint == null) {
        break missingId;
      }

      id = R.id.f49PayShamButton;
      MaterialButton f49PayShamButton = ViewBindings.findChildViewById(rootView, id);
      if (f49PayShamButton == null) {
        break missingId;
      }

      id = R.id.f49RangeText;
      TextView f49RangeText = ViewBindings.findChildViewById(rootView, id);
      if (f49RangeText == null) {
        break missingId;
      }

      id = R.id.f49RidesHeader;
      TextView f49RidesHeader = ViewBindings.findChildViewById(rootView, id);
      if (f49RidesHeader == null) {
        break missingId;
      }

      id = R.id.f49SummaryText;
      TextView f49SummaryText = ViewBindings.findChildViewById(rootView, id);
      if (f49SummaryText == null) {
        break missingId;
      }

      id = R.id.feesAllValue;
      TextView feesAllValue = ViewBindings.findChildViewById(rootView, id);
      if (feesAllValue == null) {
        break missingId;
      }

      id = R.id.feesBack;
      ImageButton feesBack = ViewBindings.findChildViewById(rootView, id);
      if (feesBack == null) {
        break missingId;
      }

      id = R.id.feesProgress;
      ProgressBar feesProgress = ViewBindings.findChildViewById(rootView, id);
      if (feesProgress == null) {
        break missingId;
      }

      id = R.id.feesScroll;
      NestedScrollView feesScroll = ViewBindings.findChildViewById(rootView, id);
      if (feesScroll == null) {
        break missingId;
      }

      id = R.id.feesSwipe;
      SwipeRefreshLayout feesSwipe = ViewBindings.findChildViewById(rootView, id);
      if (feesSwipe == null) {
        break missingId;
      }

      id = R.id.formError;
      TextView formError = ViewBindings.findChildViewById(rootView, id);
      if (formError == null) {
        break missingId;
      }

      id = R.id.historyCard;
      LinearLayout historyCard = ViewBindings.findChildViewById(rootView, id);
      if (historyCard == null) {
        break missingId;
      }

      id = R.id.historyScroll;
      HorizontalScrollView historyScroll = ViewBindings.findChildViewById(rootView, id);
      if (historyScroll == null) {
        break missingId;
      }

      id = R.id.historyTable;
      TableLayout historyTable = ViewBindings.findChildViewById(rootView, id);
      if (historyTable == null) {
        break missingId;
      }

      id = R.id.holderText;
      TextView holderText = ViewBindings.findChildViewById(rootView, id);
      if (holderText == null) {
        break missingId;
      }

      id = R.id.introCard;
      LinearLayout introCard = ViewBindings.findChildViewById(rootView, id);
      if (introCard == null) {
        break missingId;
      }

      id = R.id.introText;
      TextView introText = ViewBindings.findChildViewById(rootView, id);
      if (introText == null) {
        break missingId;
      }

      id = R.id.invoiceCard;
      LinearLayout invoiceCard = ViewBindings.findChildViewById(rootView, id);
      if (invoiceCard == null) {
        break missingId;
      }

      id = R.id.invoiceNoText;
      TextView invoiceNoText = ViewBindings.findChildViewById(rootView, id);
      if (invoiceNoText == null) {
        break missingId;
      }

      id = R.id.lockedCard;
      LinearLayout lockedCard = ViewBindings.findChildViewById(rootView, id);
      if (lockedCard == null) {
        break missingId;
      }

      id = R.id.lockedText;
      TextView lockedText = ViewBindings.findChildViewById(rootView, id);
      if (lockedText == null) {
        break missingId;
      }

      id = R.id.modeText;
      TextView modeText = ViewBindings.findChildViewById(rootView, id);
      if (modeText == null) {
        break missingId;
      }

      id = R.id.nextInvoiceValue;
      TextView nextInvoiceValue = ViewBindings.findChildViewById(rootView, id);
      if (nextInvoiceValue == null) {
        break missingId;
      }

      id = R.id.nextRunText;
      TextView nextRunText = ViewBindings.findChildViewById(rootView, id);
      if (nextRunText == null) {
        break missingId;
      }

      id = R.id.othersCard;
      LinearLayout othersCard = ViewBindings.findChildViewById(rootView, id);
      if (othersCard == null) {
        break missingId;
      }

      id = R.id.othersList;
      LinearLayout othersList = ViewBindings.findChildViewById(rootView, id);
      if (othersList == null) {
        break missingId;
      }

      id = R.id.paidAllValue;
      TextView paidAllValue = ViewBindings.findChildViewById(rootView, id);
      if (paidAllValue == null) {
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

      id = R.id.periodText;
      TextView periodText = ViewBindings.findChildViewById(rootView, id);
      if (periodText == null) {
        break missingId;
      }

      id = R.id.qrBox;
      LinearLayout qrBox = ViewBindings.findChildViewById(rootView, id);
      if (qrBox == null) {
        break missingId;
      }

      id = R.id.qrImage;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      id = R.id.rateChip;
      TextView rateChip = ViewBindings.findChildViewById(rootView, id);
      if (rateChip == null) {
        break missingId;
      }

      // Reassigning id before each lookup keeps it equal to the failing view's id at every break.
      // A lookup added without that assignment would report the previous view's id instead of its
      // own.
      id = R.id.referenceInput;
      EditText referenceInput = ViewBindings.findChildViewById(rootView, id);
      if (referenceInput == null) {
        break missingId;
      }

      id = R.id.reportedCard;
      LinearLayout reportedCard = ViewBindings.findChildViewById(rootView, id);
      if (reportedCard == null) {
        break missingId;
      }

      id = R.id.reportedText;
      TextView reportedText = ViewBindings.findChildViewById(rootView, id);
      if (reportedText == null) {
        break missingId;
      }

      id = R.id.resultCard;
      LinearLayout resultCard = ViewBindings.findChildViewById(rootView, id);
      if (resultCard == null) {
        break missingId;
      }

      id = R.id.resultIcon;
      ImageView resultIcon = ViewBindings.findChildViewById(rootView, id);
      if (resultIcon == null) {
        break missingId;
      }

      id = R.id.resultText;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.resultTitle;
      TextView resultTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultTitle == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.ridesCard;
      LinearLayout ridesCard = ViewBindings.findChildViewById(rootView, id);
      if (ridesCard == null) {
        break missingId;
      }

      id = R.id.ridesEmptyText;
      TextView ridesEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (ridesEmptyText == null) {
        break missingId;
      }

      id = R.id.ridesScroll;
      HorizontalScrollView ridesScroll = ViewBindings.findChildViewById(rootView, id);
      if (ridesScroll == null) {
        break missingId;
      }

      id = R.id.ridesTable;
      TableLayout ridesTable = ViewBindings.findChildViewById(rootView, id);
      if (ridesTable == null) {
        break missingId;
      }

      id = R.id.ridesText;
      TextView ridesText = ViewBindings.findChildViewById(rootView, id);
      if (ridesText == null) {
        break missingId;
      }

      id = R.id.saveQrButton;
      MaterialButton saveQrButton = ViewBindings.findChildViewById(rootView, id);
      if (saveQrButton == null) {
        break missingId;
      }

      id = R.id.statusPill;
      TextView statusPill = ViewBindings.findChildViewById(rootView, id);
      if (statusPill == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.totalsCard;
      LinearLayout totalsCard = ViewBindings.findChildViewById(rootView, id);
      if (totalsCard == null) {
        break missingId;
      }

      id = R.id.unbilledValue;
      TextView unbilledValue = ViewBindings.findChildViewById(rootView, id);
      if (unbilledValue == null) {
        break missingId;
      }

      // Last of the 64 child checks. Once past it, every local passed to the constructor is known
      // to be non-null.
      id = R.id.unpaidTotalText;
      TextView unpaidTotalText = ViewBindings.findChildViewById(rootView, id);
      if (unpaidTotalText == null) {
        break missingId;
      }

      // The root cast happens only here, after every child lookup, so a root of the wrong class is
      // detected last. Locals go to the constructor in its parameter order, which matches the
      // field each one is stored in.
      return new ActivityFeesBinding((LinearLayout) rootView, accountBox, accountText, amountText,
          copyButton, deadlineText, detailsButton, emptyCard, errorCard, errorText, f49Chips,
          f49ChipsScroll, f49DueList, f49PayHint, f49PayShamButton, f49RangeText, f49RidesHeader,
          f49SummaryText, feesAllValue, feesBack, feesProgress, feesScroll, feesSwipe, formError,
          historyCard, historyScroll, historyTable, holderText, introCard, introText, invoiceCard,
          invoiceNoText, lockedCard, lockedText, modeText, nextInvoiceValue, nextRunText, othersCard,
          othersList, paidAllValue, payAmountText, payCard, periodText, qrBox, qrImage, rateChip,
          referenceInput, reportedCard, reportedText, resultCard, resultIcon, resultText,
          resultTitle, retryButton, ridesCard, ridesEmptyText, ridesScroll, ridesTable, ridesText,
          saveQrButton, statusPill, submitButton, totalsCard, unbilledValue, unpaidTotalText);
    }
    // Reached only through a break, when id holds the absent view's id. getResourceName turns it
    // into a readable package:type/entry name, for example one ending in id/statusPill if that
    // view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception signals the absent view, with the fixed prefix followed by the resource name
    // as its message. No binding object is created on this path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
