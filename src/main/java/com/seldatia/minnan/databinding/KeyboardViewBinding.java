/*
 * Builds one object that holds typed references to every named child of the keyboard_view layout,
 * so callers reach those views through fields instead of repeated ID lookups. Control flows from
 * inflate, which creates the view tree, into bind. bind checks each required child ID in a fixed
 * order and either passes all the found views to the private constructor or throws on the first ID
 * it can't find. After that the binding only hands out its stored views: getRoot returns the outer
 * LinearLayout, and the public final fields give the children.
 */
package com.seldatia.minnan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldatia.minnan.R;

/**
 * Instances come only from bind, directly or through inflate. They are immutable, so getting a
 * fresh set of references for a newly built layout means calling inflate or bind again.
 */
public final class KeyboardViewBinding implements ViewBinding {
  /**
   * The layout's top-level view, narrowed to LinearLayout in bind. getRoot returns this exact
   * object, and the caller is the one who places it in a window or container.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnDelete;

  @NonNull
  public final LinearLayout btnTts;

  @NonNull
  public final FrameLayout btnVoice;

  @NonNull
  public final LinearLayout cardClip;

  @NonNull
  public final LinearLayout contentCancel;

  @NonNull
  public final LinearLayout contentNormal;

  @NonNull
  public final ImageView ivMic;

  @NonNull
  public final ImageView ivVolume;

  @NonNull
  public final LinearLayout ivWave;

  @NonNull
  public final LinearLayout loadingBox;

  @NonNull
  public final LinearLayout loginBar;

  /**
   * num0 through num9 are ten separate TextViews with one ID each. A caller that wants to handle
   * them by digit has to gather them itself, because no array or loop over them exists here.
   */
  @NonNull
  public final TextView num0;

  @NonNull
  public final TextView num1;

  @NonNull
  public final TextView num2;

  @NonNull
  public final TextView num3;

  @NonNull
  public final TextView num4;

  @NonNull
  public final TextView num5;

  @NonNull
  public final TextView num6;

  @NonNull
  public final TextView num7;

  @NonNull
  public final TextView num8;

  @NonNull
  public final TextView num9;

  @NonNull
  public final LinearLayout numberPad;

  @NonNull
  public final ProgressBar progressMic;

  @NonNull
  public final ProgressBar progressTts;

  @NonNull
  public final ProgressBar ttsLoading;

  @NonNull
  public final LinearLayout ttsPlayWave;

  /**
   * ttsWave1 through ttsWave5 and wave1 through wave5 are kept as plain View. Whatever view class
   * the layout uses under these IDs is accepted, while the fields with narrower types fail with a
   * ClassCastException if the layout's class under that ID doesn't match.
   */
  @NonNull
  public final View ttsWave1;

  @NonNull
  public final View ttsWave2;

  @NonNull
  public final View ttsWave3;

  @NonNull
  public final View ttsWave4;

  @NonNull
  public final View ttsWave5;

  @NonNull
  public final TextView tvClip;

  @NonNull
  public final TextView tvLoadingText;

  @NonNull
  public final TextView tvLoginAction;

  @NonNull
  public final TextView tvLoginStatus;

  @NonNull
  public final TextView tvTimer;

  @NonNull
  public final TextView tvTimerLimit;

  @NonNull
  public final TextView tvTtsLabel;

  @NonNull
  public final TextView tvVoiceHint;

  @NonNull
  public final TextView tvVoiceHold;

  @NonNull
  public final TextView tvVoiceRelease;

  @NonNull
  public final View wave1;

  @NonNull
  public final View wave2;

  @NonNull
  public final View wave3;

  @NonNull
  public final View wave4;

  @NonNull
  public final View wave5;

  /**
   * Private, so only bind can call it, and only after every lookup has come back non-null. The
   * argument order must match the field order exactly. Adding a view means changing this
   * signature, the assignments and the call at the end of bind together.
   */
  private KeyboardViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnDelete,
      @NonNull LinearLayout btnTts, @NonNull FrameLayout btnVoice, @NonNull LinearLayout cardClip,
      @NonNull LinearLayout contentCancel, @NonNull LinearLayout contentNormal,
      @NonNull ImageView ivMic, @NonNull ImageView ivVolume, @NonNull LinearLayout ivWave,
      @NonNull LinearLayout loadingBox, @NonNull LinearLayout loginBar, @NonNull TextView num0,
      @NonNull TextView num1, @NonNull TextView num2, @NonNull TextView num3,
      @NonNull TextView num4, @NonNull TextView num5, @NonNull TextView num6,
      @NonNull TextView num7, @NonNull TextView num8, @NonNull TextView num9,
      @NonNull LinearLayout numberPad, @NonNull ProgressBar progressMic,
      @NonNull ProgressBar progressTts, @NonNull ProgressBar ttsLoading,
      @NonNull LinearLayout ttsPlayWave, @NonNull View ttsWave1, @NonNull View ttsWave2,
      @NonNull View ttsWave3, @NonNull View ttsWave4, @NonNull View ttsWave5,
      @NonNull TextView tvClip, @NonNull TextView tvLoadingText, @NonNull TextView tvLoginAction,
      @NonNull TextView tvLoginStatus, @NonNull TextView tvTimer, @NonNull TextView tvTimerLimit,
      @NonNull TextView tvTtsLabel, @NonNull TextView tvVoiceHint, @NonNull TextView tvVoiceHold,
      @NonNull TextView tvVoiceRelease, @NonNull View wave1, @NonNull View wave2, @NonNull View wave3,
      @NonNull View wave4, @NonNull View wave5) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnTts = btnTts;
    this.btnVoice = btnVoice;
    this.cardClip = cardClip;
    this.contentCancel = contentCancel;
    this.contentNormal = contentNormal;
    this.ivMic = ivMic;
    this.ivVolume = ivVolume;
    this.ivWave = ivWave;
    this.loadingBox = loadingBox;
    this.loginBar = loginBar;
    this.num0 = num0;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.num6 = num6;
    this.num7 = num7;
    this.num8 = num8;
    this.num9 = num9;
    this.numberPad = numberPad;
    this.progressMic = progressMic;
    this.progressTts = progressTts;
    this.ttsLoading = ttsLoading;
    this.ttsPlayWave = ttsPlayWave;
    this.ttsWave1 = ttsWave1;
    this.ttsWave2 = ttsWave2;
    this.ttsWave3 = ttsWave3;
    this.ttsWave4 = ttsWave4;
    this.ttsWave5 = ttsWave5;
    this.tvClip = tvClip;
    this.tvLoadingText = tvLoadingText;
    this.tvLoginAction = tvLoginAction;
    this.tvLoginStatus = tvLoginStatus;
    this.tvTimer = tvTimer;
    this.tvTimerLimit = tvTimerLimit;
    this.tvTtsLabel = tvTtsLabel;
    this.tvVoiceHint = tvVoiceHint;
    this.tvVoiceHold = tvVoiceHold;
    this.tvVoiceRelease = tvVoiceRelease;
    this.wave1 = wave1;
    this.wave2 = wave2;
    this.wave3 = wave3;
    this.wave4 = wave4;
    this.wave5 = wave5;
  }

  /**
   * Returns the same LinearLayout that was passed into bind, never a copy or a child.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so LayoutInflater has nothing to build layout parameters from. The root's
   * layout_ attributes in the XML are ignored until the caller adds the view somewhere.
   */
  @NonNull
  public static KeyboardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used to work out the root's layout parameters even when attachToParent is false.
   * When attachToParent is true, parent must be non-null, since it is dereferenced to add the
   * view.
   */
  @NonNull
  public static KeyboardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always turned off here. With attach on, LayoutInflater returns the parent
    // instead of the inflated root, and bind needs the root itself. Attaching is done by hand on
    // the next lines instead.
    View root = inflater.inflate(R.layout.keyboard_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Reached whether or not the view was attached, so an incomplete layout still fails here,
    // after the view may already be in the parent.
    return bind(root);
  }

  /**
   * Can wrap any view tree that already holds this layout, such as one built by inflate. It makes
   * 46 lookups, one per field except rootView. The return happens inside the labeled block, so the
   * throw at the end runs only when some lookup came back null.
   */
  @NonNull
  public static KeyboardViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID for the error.
    int id;
    // A break jumps straight past the return to the code that builds the error. Each later local
    // variable is never read on that path, which is why the compiler accepts them as possibly
    // unassigned.
    missingId: {
      // id must be set before each lookup and left unchanged until the next one. If it weren't,
      // the error would name the wrong view. Any new lookup added to this block has to follow the
      // same pattern.
      id = R.id.btnDelete;
      // ViewBindings.findChildViewById looks for the ID among the views under rootView. A null
      // result means the layout has no view with that ID there.
      LinearLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnTts;
      LinearLayout btnTts = ViewBindings.findChildViewById(rootView, id);
      if (btnTts == null) {
        break missingId;
      }

      id = R.id.btnVoice;
      FrameLayout btnVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnVoice == null) {
        break missingId;
      }

      id = R.id.cardClip;
      LinearLayout cardClip = ViewBindings.findChildViewById(rootView, id);
      if (cardClip == null) {
        break missingId;
      }

      id = R.id.contentCancel;
      LinearLayout contentCancel = ViewBindings.findChildViewById(rootView, id);
      if (contentCancel == null) {
        break missingId;
      }

      id = R.id.contentNormal;
      LinearLayout contentNormal = ViewBindings.findChildViewById(rootView, id);
      if (contentNormal == null) {
        break missingId;
      }

      id = R.id.ivMic;
      ImageView ivMic = ViewBindings.findChildViewById(rootView, id);
      if (ivMic == null) {
        break missingId;
      }

      id = R.id.ivVolume;
      ImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.ivWave;
      LinearLayout ivWave = ViewBindings.findChildViewById(rootView, id);
      if (ivWave == null) {
        break missingId;
      }

      id = R.id.loadingBox;
      LinearLayout loadingBox = ViewBindings.findChildViewById(rootView, id);
      if (loadingBox == null) {
        break missingId;
      }

      id = R.id.loginBar;
      LinearLayout loginBar = ViewBindings.findChildViewById(rootView, id);
      if (loginBar == null) {
        break missingId;
      }

      // The lookup order is the order used in the constructor, not the order in the layout file.
      // If both num3 and wave2 were missing, the message would name num3, because it is checked
      // first.
      id = R.id.num0;
      TextView num0 = ViewBindings.findChildViewById(rootView, id);
      if (num0 == null) {
        break missingId;
      }

      id = R.id.num1;
      TextView num1 = ViewBindings.findChildViewById(rootView, id);
      if (num1 == null) {
        break missingId;
      }

      id = R.id.num2;
      TextView num2 = ViewBindings.findChildViewById(rootView, id);
      if (num2 == null) {
        break missingId;
      }

      id = R.id.num3;
      TextView num3 = ViewBindings.findChildViewById(rootView, id);
      if (num3 == null) {
        break missingId;
      }

      id = R.id.num4;
      TextView num4 = ViewBindings.findChildViewById(rootView, id);
      if (num4 == null) {
        break missingId;
      }

      id = R.id.num5;
      TextView num5 = ViewBindings.findChildViewById(rootView, id);
      if (num5 == null) {
        break missingId;
      }

      id = R.id.num6;
      TextView num6 = ViewBindings.findChildViewById(rootView, id);
      if (num6 == null) {
        break missingId;
      }

      id = R.id.num7;
      TextView num7 = ViewBindings.findChildViewById(rootView, id);
      if (num7 == null) {
        break missingId;
      }

      id = R.id.num8;
      TextView num8 = ViewBindings.findChildViewById(rootView, id);
      if (num8 == null) {
        break missingId;
      }

      id = R.id.num9;
      TextView num9 = ViewBindings.findChildViewById(rootView, id);
      if (num9 == null) {
        break missingId;
      }

      id = R.id.numberPad;
      LinearLayout numberPad = ViewBindings.findChildViewById(rootView, id);
      if (numberPad == null) {
        break missingId;
      }

      id = R.id.progressMic;
      ProgressBar progressMic = ViewBindings.findChildViewById(rootView, id);
      if (progressMic == null) {
        break missingId;
      }

      id = R.id.progressTts;
      ProgressBar progressTts = ViewBindings.findChildViewById(rootView, id);
      if (progressTts == null) {
        break missingId;
      }

      id = R.id.ttsLoading;
      ProgressBar ttsLoading = ViewBindings.findChildViewById(rootView, id);
      if (ttsLoading == null) {
        break missingId;
      }

      id = R.id.ttsPlayWave;
      LinearLayout ttsPlayWave = ViewBindings.findChildViewById(rootView, id);
      if (ttsPlayWave == null) {
        break missingId;
      }

      id = R.id.ttsWave1;
      View ttsWave1 = ViewBindings.findChildViewById(rootView, id);
      if (ttsWave1 == null) {
        break missingId;
      }

      id = R.id.ttsWave2;
      View ttsWave2 = ViewBindings.findChildViewById(rootView, id);
      if (ttsWave2 == null) {
        break missingId;
      }

      id = R.id.ttsWave3;
      View ttsWave3 = ViewBindings.findChildViewById(rootView, id);
      if (ttsWave3 == null) {
        break missingId;
      }

      id = R.id.ttsWave4;
      View ttsWave4 = ViewBindings.findChildViewById(rootView, id);
      if (ttsWave4 == null) {
        break missingId;
      }

      id = R.id.ttsWave5;
      View ttsWave5 = ViewBindings.findChildViewById(rootView, id);
      if (ttsWave5 == null) {
        break missingId;
      }

      id = R.id.tvClip;
      TextView tvClip = ViewBindings.findChildViewById(rootView, id);
      if (tvClip == null) {
        break missingId;
      }

      id = R.id.tvLoadingText;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      id = R.id.tvLoginAction;
      TextView tvLoginAction = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginAction == null) {
        break missingId;
      }

      id = R.id.tvLoginStatus;
      TextView tvLoginStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginStatus == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      id = R.id.tvTimerLimit;
      TextView tvTimerLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvTimerLimit == null) {
        break missingId;
      }

      id = R.id.tvTtsLabel;
      TextView tvTtsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTtsLabel == null) {
        break missingId;
      }

      id = R.id.tvVoiceHint;
      TextView tvVoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceHint == null) {
        break missingId;
      }

      id = R.id.tvVoiceHold;
      TextView tvVoiceHold = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceHold == null) {
        break missingId;
      }

      id = R.id.tvVoiceRelease;
      TextView tvVoiceRelease = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceRelease == null) {
        break missingId;
      }

      id = R.id.wave1;
      View wave1 = ViewBindings.findChildViewById(rootView, id);
      if (wave1 == null) {
        break missingId;
      }

      id = R.id.wave2;
      View wave2 = ViewBindings.findChildViewById(rootView, id);
      if (wave2 == null) {
        break missingId;
      }

      id = R.id.wave3;
      View wave3 = ViewBindings.findChildViewById(rootView, id);
      if (wave3 == null) {
        break missingId;
      }

      id = R.id.wave4;
      View wave4 = ViewBindings.findChildViewById(rootView, id);
      if (wave4 == null) {
        break missingId;
      }

      id = R.id.wave5;
      View wave5 = ViewBindings.findChildViewById(rootView, id);
      if (wave5 == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after all 46 lookups succeed. A root of some other
      // type would still pass every lookup and then fail here with a ClassCastException rather
      // than the missing-view message.
      return new KeyboardViewBinding((LinearLayout) rootView, btnDelete, btnTts, btnVoice, cardClip,
          contentCancel, contentNormal, ivMic, ivVolume, ivWave, loadingBox, loginBar, num0, num1,
          num2, num3, num4, num5, num6, num7, num8, num9, numberPad, progressMic, progressTts,
          ttsLoading, ttsPlayWave, ttsWave1, ttsWave2, ttsWave3, ttsWave4, ttsWave5, tvClip,
          tvLoadingText, tvLoginAction, tvLoginStatus, tvTimer, tvTimerLimit, tvTtsLabel, tvVoiceHint,
          tvVoiceHold, tvVoiceRelease, wave1, wave2, wave3, wave4, wave5);
    }
    // Turns the numeric ID into its full resource name for the message. For example, a missing
    // btnDelete gives "Missing required view with ID: com.seldatia.minnan:id/btnDelete".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is built with concat on the resource name, so one error reports one ID even when
    // several are missing. Nothing in this class catches the exception: it reaches the caller of
    // bind or inflate, and the binding is never created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
