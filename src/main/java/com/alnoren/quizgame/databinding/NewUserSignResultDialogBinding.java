/*
 * Holds the sign result dialog's content text, coin text and ad frame, and sends clicks on its
 * close image and confirm button to the current ClickHandler. Neither clickable view is exposed,
 * so callers react to them only through setClickHandler. A click while no handler is set does
 * nothing.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnoren.quizgame.function.newuser.sign.NewUserSignResultDialog;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for new_user_sign_result_dialog: close and confirm go to the clickHandler. */
public class NewUserSignResultDialogBinding extends ViewDataBinding {

  @NonNull public final TextView textViewRedPkgDlgContent;
  @NonNull public final TextView tvRedPkgDlgMyCoin;
  @NonNull public final FrameLayout frameLayoutRedPkgDlgAd;

  private NewUserSignResultDialog.ClickHandler mClickHandler;

  private NewUserSignResultDialogBinding(View root) {
    super(null, root, 0);
    // The text views are exposed for the dialog to fill; nothing here sets their text.
    textViewRedPkgDlgContent = root.findViewById(R.id.text_view_red_pkg_dlg_content);
    tvRedPkgDlgMyCoin = root.findViewById(R.id.tv_red_pkg_dlg_my_coin);
    frameLayoutRedPkgDlgAd = root.findViewById(R.id.frame_layout_red_pkg_dlg_ad);
    root.findViewById(R.id.image_view_red_pkg_dlg_close).setOnClickListener(v -> {
      if (mClickHandler != null) mClickHandler.onCloseClick();
    });
    root.findViewById(R.id.button_red_pkg_dlg_confirm).setOnClickListener(v -> {
      if (mClickHandler != null) mClickHandler.onConfirmClick();
    });
  }

  public NewUserSignResultDialog.ClickHandler getClickHandler() {
    return mClickHandler;
  }

  public void setClickHandler(NewUserSignResultDialog.ClickHandler clickHandler) {
    mClickHandler = clickHandler;
  }

  @NonNull
  public static NewUserSignResultDialogBinding bind(@NonNull View root) {
    return new NewUserSignResultDialogBinding(root);
  }
}
