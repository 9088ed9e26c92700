/*
 * Holds the sign-in dialog's close button, day grid, two reward buttons and ad container; the
 * grid's cells are reached through a nested NewUserSignDaysBinding. Each button's listener calls
 * the current ClickHandler at click time: normal reward, extra reward or close. Clicks before
 * setClickHandler are ignored.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alnoren.quizgame.function.newuser.sign.NewUserSignInDialog;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for new_user_sign_in_dialog; its clickHandler variable takes the three buttons' clicks. */
public class NewUserSignInDialogBinding extends ViewDataBinding {

  @NonNull public final ImageView imageViewSignClose;
  @NonNull public final NewUserSignDaysBinding layoutSignItems;
  @NonNull public final View buttonSignNormalReward;
  @NonNull public final View buttonSignExtraReward;
  @NonNull public final FrameLayout containerSignAd;

  private NewUserSignInDialog.ClickHandler mClickHandler;

  private NewUserSignInDialogBinding(View root) {
    super(null, root, 0);
    imageViewSignClose = root.findViewById(R.id.image_view_sign_close);
    // The nested binding searches only inside layout_sign_items, so the seven day cells are looked
    // up within that include.
    layoutSignItems = NewUserSignDaysBinding.bind(root.findViewById(R.id.layout_sign_items));
    buttonSignNormalReward = root.findViewById(R.id.button_sign_normal_reward);
    buttonSignExtraReward = root.findViewById(R.id.button_sign_extra_reward);
    containerSignAd = root.findViewById(R.id.container_sign_ad);
    // The listeners are attached through the fields just assigned, so they must come after those
    // assignments.
    buttonSignNormalReward.setOnClickListener(v -> {
      if (mClickHandler != null) mClickHandler.onNormalRewardClick();
    });
    buttonSignExtraReward.setOnClickListener(v -> {
      if (mClickHandler != null) mClickHandler.onExtraRewardClick();
    });
    imageViewSignClose.setOnClickListener(v -> {
      if (mClickHandler != null) mClickHandler.onCloseClick();
    });
  }

  public NewUserSignInDialog.ClickHandler getClickHandler() {
    return mClickHandler;
  }

  public void setClickHandler(NewUserSignInDialog.ClickHandler clickHandler) {
    // Takes effect on the next click without rewiring, because each listener reads this field when
    // clicked.
    mClickHandler = clickHandler;
  }

  @NonNull
  public static NewUserSignInDialogBinding bind(@NonNull View root) {
    return new NewUserSignInDialogBinding(root);
  }
}
