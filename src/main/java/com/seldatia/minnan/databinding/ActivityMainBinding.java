/*
 * Binds the activity_main layout to typed view fields. inflate builds the view tree and passes its
 * root to bind. bind looks up each required child by id and either returns a binding holding
 * fifteen views plus the root, or throws naming the first id it could not find. Callers use
 * getRoot as the content view and read the public final fields instead of calling findViewById.
 * The binding keeps no state beyond the view references fixed at construction.
 */
package com.seldatia.minnan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.seldatia.minnan.R;

/**
 * Every field is final and set once by the private constructor, which only bind calls after its
 * null checks, so each field refers to a non-null view.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root is exposed through getRoot. bind casts the passed root to ScrollView, so a layout
   * whose top element is another widget fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialCardView cardAccount;

  @NonNull
  public final MaterialCardView cardLogin;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivLog;

  @NonNull
  public final LinearLayout rowOpenIme;

  @NonNull
  public final LinearLayout rowSwitchIme;

  @NonNull
  public final LinearLayout rowUpdate;

  @NonNull
  public final LinearLayout rowUploadLog;

  @NonNull
  public final TextView tvApiKey;

  @NonNull
  public final TextView tvLogCount;

  @NonNull
  public final TextView tvLogTitle;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvVersion;

  /**
   * The constructor only stores the references; all lookup and validation happen in bind before it
   * is called.
   */
  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLogin,
      @NonNull MaterialButton btnLogout, @NonNull MaterialCardView cardAccount,
      @NonNull MaterialCardView cardLogin, @NonNull EditText etPhone, @NonNull ImageView ivLog,
      @NonNull LinearLayout rowOpenIme, @NonNull LinearLayout rowSwitchIme,
      @NonNull LinearLayout rowUpdate, @NonNull LinearLayout rowUploadLog,
      @NonNull TextView tvApiKey, @NonNull TextView tvLogCount, @NonNull TextView tvLogTitle,
      @NonNull TextView tvPhone, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnLogout = btnLogout;
    this.cardAccount = cardAccount;
    this.cardLogin = cardLogin;
    this.etPhone = etPhone;
    this.ivLog = ivLog;
    this.rowOpenIme = rowOpenIme;
    this.rowSwitchIme = rowSwitchIme;
    this.rowUpdate = rowUpdate;
    this.rowUploadLog = rowUploadLog;
    this.tvApiKey = tvApiKey;
    this.tvLogCount = tvLogCount;
    this.tvLogTitle = tvLogTitle;
    this.tvPhone = tvPhone;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes a null parent and no attach, so the returned tree belongs to no parent yet and
    // the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is always called with attach set to false and the view is added by hand afterwards,
    // so root stays the layout's own top view rather than the parent that the attaching overload
    // would return. attachToParent set to true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id always holds the id currently being checked, so after a break it identifies the view that
    // was missing.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw below.
    missingId: {
      id = R.id.btnLogin;
      // findChildViewById searches the descendants of rootView. The result is cast to the
      // variable's type, so a widget of the wrong class fails with ClassCastException rather than
      // returning null.
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.cardAccount;
      MaterialCardView cardAccount = ViewBindings.findChildViewById(rootView, id);
      if (cardAccount == null) {
        break missingId;
      }

      id = R.id.cardLogin;
      MaterialCardView cardLogin = ViewBindings.findChildViewById(rootView, id);
      if (cardLogin == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.ivLog;
      ImageView ivLog = ViewBindings.findChildViewById(rootView, id);
      if (ivLog == null) {
        break missingId;
      }

      id = R.id.rowOpenIme;
      LinearLayout rowOpenIme = ViewBindings.findChildViewById(rootView, id);
      if (rowOpenIme == null) {
        break missingId;
      }

      id = R.id.rowSwitchIme;
      LinearLayout rowSwitchIme = ViewBindings.findChildViewById(rootView, id);
      if (rowSwitchIme == null) {
        break missingId;
      }

      id = R.id.rowUpdate;
      LinearLayout rowUpdate = ViewBindings.findChildViewById(rootView, id);
      if (rowUpdate == null) {
        break missingId;
      }

      id = R.id.rowUploadLog;
      LinearLayout rowUploadLog = ViewBindings.findChildViewById(rootView, id);
      if (rowUploadLog == null) {
        break missingId;
      }

      id = R.id.tvApiKey;
      TextView tvApiKey = ViewBindings.findChildViewById(rootView, id);
      if (tvApiKey == null) {
        break missingId;
      }

      id = R.id.tvLogCount;
      TextView tvLogCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLogCount == null) {
        break missingId;
      }

      id = R.id.tvLogTitle;
      TextView tvLogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLogTitle == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // This line is reached only when all fifteen lookups returned a view.
      return new ActivityMainBinding((ScrollView) rootView, btnLogin, btnLogout, cardAccount,
          cardLogin, etPhone, ivLog, rowOpenIme, rowSwitchIme, rowUpdate, rowUploadLog, tvApiKey,
          tvLogCount, tvLogTitle, tvPhone, tvVersion);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a missing
    // tvVersion is reported with a name ending in id/tvVersion rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
