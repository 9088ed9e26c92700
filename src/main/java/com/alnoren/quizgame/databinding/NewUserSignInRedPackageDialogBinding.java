/*
 * Holds the red-package dialog's close image and loading include, and routes two clicks to a
 * NewUserSignRedPackageDialog.ClickHandler: the open text calls onDelayedDismiss and the close
 * image calls onConfirmClick. Both listeners read the handler field when clicked, so it may be set
 * after bind. With none set, the clicks are ignored.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;
import android.widget.ImageView;

import com.alnoren.quizgame.function.newuser.sign.NewUserSignRedPackageDialog;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for new_user_sign_in_red_package_dialog: the envelope starts the ad, close confirms. */
public class NewUserSignInRedPackageDialogBinding extends ViewDataBinding {

  @NonNull public final ImageView imageViewRedPackageDlgClose;
  @NonNull public final LoadingViewBinding loadingViewRoot;

  private NewUserSignRedPackageDialog.ClickHandler mClickHandler;

  private NewUserSignInRedPackageDialogBinding(View root) {
    super(null, root, 0);
    imageViewRedPackageDlgClose = root.findViewById(R.id.image_view_red_package_dlg_close);
    loadingViewRoot = LoadingViewBinding.bind(root.findViewById(R.id.loading_view_root));
    // The open text view is not kept as a field; its listener is the only reference to it.
    root.findViewById(R.id.text_view_red_package_open).setOnClickListener(v -> {
      if (mClickHandler != null) mClickHandler.onDelayedDismiss();
    });
    imageViewRedPackageDlgClose.setOnClickListener(v -> {
      if (mClickHandler != null) mClickHandler.onConfirmClick();
    });
  }

  public NewUserSignRedPackageDialog.ClickHandler getClickHandler() {
    return mClickHandler;
  }

  public void setClickHandler(NewUserSignRedPackageDialog.ClickHandler clickHandler) {
    mClickHandler = clickHandler;
  }

  @NonNull
  public static NewUserSignInRedPackageDialogBinding bind(@NonNull View root) {
    return new NewUserSignInRedPackageDialogBinding(root);
  }
}
