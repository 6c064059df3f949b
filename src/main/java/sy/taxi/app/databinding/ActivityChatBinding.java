/*
 * Connects the chat screen layout to typed fields for its nine child views, under a LinearLayout
 * root. Callers either use an inflate overload, which inflates the layout and passes it to bind,
 * or call bind directly on a view that is already inflated. bind looks up every child by its ID
 * and builds the binding only when all of them are found. Otherwise it throws, naming the ID that
 * is missing.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import sy.taxi.app.R;

public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton chatBack;

  @NonNull
  public final TextView chatClosed;

  @NonNull
  public final TextView chatEmpty;

  @NonNull
  public final EditText chatInput;

  @NonNull
  public final RecyclerView chatList;

  @NonNull
  public final ImageButton chatMic;

  @NonNull
  public final ProgressBar chatProgress;

  @NonNull
  public final MaterialButton chatSend;

  @NonNull
  public final TextView chatTitle;

  /**
   * Private, so instances come only from bind, which passes the constructor references it has
   * already found and checked against null.
   */
  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull ImageButton chatBack,
      @NonNull TextView chatClosed, @NonNull TextView chatEmpty, @NonNull EditText chatInput,
      @NonNull RecyclerView chatList, @NonNull ImageButton chatMic, @NonNull ProgressBar chatProgress,
      @NonNull MaterialButton chatSend, @NonNull TextView chatTitle) {
    this.rootView = rootView;
    this.chatBack = chatBack;
    this.chatClosed = chatClosed;
    this.chatEmpty = chatEmpty;
    this.chatInput = chatInput;
    this.chatList = chatList;
    this.chatMic = chatMic;
    this.chatProgress = chatProgress;
    this.chatSend = chatSend;
    this.chatTitle = chatTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is attached to nothing and the caller must add getRoot() to
    // the view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so this call returns the layout's own root and not the parent;
    // parent only supplies layout parameters. If attachToParent is true, parent must not be null,
    // or addView fails.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break here skips the return and falls through to the error path, with id still holding the
    // ID of the lookup that failed.
    missingId: {
      id = R.id.chatBack;
      ImageButton chatBack = ViewBindings.findChildViewById(rootView, id);
      if (chatBack == null) {
        break missingId;
      }

      id = R.id.chatClosed;
      TextView chatClosed = ViewBindings.findChildViewById(rootView, id);
      if (chatClosed == null) {
        break missingId;
      }

      id = R.id.chatEmpty;
      TextView chatEmpty = ViewBindings.findChildViewById(rootView, id);
      if (chatEmpty == null) {
        break missingId;
      }

      id = R.id.chatInput;
      EditText chatInput = ViewBindings.findChildViewById(rootView, id);
      if (chatInput == null) {
        break missingId;
      }

      id = R.id.chatList;
      RecyclerView chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.chatMic;
      ImageButton chatMic = ViewBindings.findChildViewById(rootView, id);
      if (chatMic == null) {
        break missingId;
      }

      id = R.id.chatProgress;
      ProgressBar chatProgress = ViewBindings.findChildViewById(rootView, id);
      if (chatProgress == null) {
        break missingId;
      }

      id = R.id.chatSend;
      MaterialButton chatSend = ViewBindings.findChildViewById(rootView, id);
      if (chatSend == null) {
        break missingId;
      }

      id = R.id.chatTitle;
      TextView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      // The cast expects the layout's root element to be a LinearLayout; any other root type
      // throws ClassCastException here.
      return new ActivityChatBinding((LinearLayout) rootView, chatBack, chatClosed, chatEmpty,
          chatInput, chatList, chatMic, chatProgress, chatSend, chatTitle);
    }
    // The numeric ID becomes its resource name for the message. For example, if only chatMic is
    // absent, id was last set to R.id.chatMic, so the exception names chatMic.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
