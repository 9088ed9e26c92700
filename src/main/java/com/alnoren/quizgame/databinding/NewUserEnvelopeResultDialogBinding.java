/*
 * Holds the envelope result dialog's cash texts, app icon and ad frame, and sends clicks on the
 * close view to a DismissClickHandler. The close listener is set once and reads mHandler at click
 * time, so the handler can be set after bind or replaced later. While none is set, close clicks do
 * nothing.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoren.quizgame.function.newuser.envelope.NewUserEnvelopeResultDialog;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for new_user_envelope_result_dialog: the close view goes to the handler. */
public class NewUserEnvelopeResultDialogBinding extends ViewDataBinding {

  @NonNull public final TextView tvClaimCashCount;
  @NonNull public final TextView tvClaimCashBalance;
  @NonNull public final ImageView ivAppIcon;
  @NonNull public final FrameLayout layoutClaimAd;

  private NewUserEnvelopeResultDialog.DismissClickHandler mHandler;

  private NewUserEnvelopeResultDialogBinding(View root) {
    super(null, root, 0);
    tvClaimCashCount = root.findViewById(R.id.tv_claim_cash_count);
    tvClaimCashBalance = root.findViewById(R.id.tv_claim_cash_balance);
    ivAppIcon = root.findViewById(R.id.iv_app_icon);
    layoutClaimAd = root.findViewById(R.id.layout_claim_ad);
    // The close view is not kept as a field; only its listener refers to the handler.
    root.findViewById(R.id.iv_claim_close).setOnClickListener(v -> {
      if (mHandler != null) mHandler.onCloseClicked();
    });
  }

  public NewUserEnvelopeResultDialog.DismissClickHandler getHandler() {
    return mHandler;
  }

  public void setHandler(NewUserEnvelopeResultDialog.DismissClickHandler handler) {
    // No listener needs rewiring here, since the existing one reads this field on each click.
    mHandler = handler;
  }

  @NonNull
  public static NewUserEnvelopeResultDialogBinding bind(@NonNull View root) {
    return new NewUserEnvelopeResultDialogBinding(root);
  }
}
