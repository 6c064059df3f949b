/*
 * Provides typed fields for the item_chat_message layout: a LinearLayout root that doubles as
 * msgRow, a LinearLayout msgBubble beneath it, the TextViews msgText and msgTime, and a
 * VoiceNoteView msgVoice. bind resolves four children by id and takes msgRow from the root. A
 * binding built without an exception therefore has all five views.
 */
package sy.taxi.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import sy.taxi.app.R;
import sy.taxi.app.ui.voice.VoiceNoteView;

public final class ItemChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout msgBubble;

  /**
   * This is the same instance as the root returned by getRoot().
   */
  @NonNull
  public final LinearLayout msgRow;

  @NonNull
  public final TextView msgText;

  @NonNull
  public final TextView msgTime;

  /**
   * Typed as VoiceNoteView, so the view found under msgVoice must be that class or a subclass, or
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final VoiceNoteView msgVoice;

  private ItemChatMessageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout msgBubble,
      @NonNull LinearLayout msgRow, @NonNull TextView msgText, @NonNull TextView msgTime,
      @NonNull VoiceNoteView msgVoice) {
    this.rootView = rootView;
    this.msgBubble = msgBubble;
    this.msgRow = msgRow;
    this.msgText = msgText;
    this.msgTime = msgTime;
    this.msgVoice = msgVoice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view because false is passed; attachment happens only
    // through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.msgBubble;
      LinearLayout msgBubble = ViewBindings.findChildViewById(rootView, id);
      if (msgBubble == null) {
        break missingId;
      }

      // msgRow is taken directly from rootView, so no lookup or null check applies and id keeps
      // the msgBubble value until the next assignment.
      LinearLayout msgRow = (LinearLayout) rootView;

      id = R.id.msgText;
      TextView msgText = ViewBindings.findChildViewById(rootView, id);
      if (msgText == null) {
        break missingId;
      }

      id = R.id.msgTime;
      TextView msgTime = ViewBindings.findChildViewById(rootView, id);
      if (msgTime == null) {
        break missingId;
      }

      id = R.id.msgVoice;
      VoiceNoteView msgVoice = ViewBindings.findChildViewById(rootView, id);
      if (msgVoice == null) {
        break missingId;
      }

      return new ItemChatMessageBinding((LinearLayout) rootView, msgBubble, msgRow, msgText,
          msgTime, msgVoice);
    }
    // This is reached only through a break, with id holding the id of the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
