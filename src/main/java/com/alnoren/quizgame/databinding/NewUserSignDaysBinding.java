/*
 * Finds the seven SignDayView cells of the sign-in grid by their own ids. Callers reach day n
 * through the field signDayN rather than by child position.
 */
package com.alnoren.quizgame.databinding;

import android.view.View;
import com.alnoren.quizgame.function.newuser.sign.wdiget.SignDayView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.xtwxgr.dragonwifiassistant.R;

/** Binding for the new_user_sign_days layout: the 7-day grid of the new-user sign-in dialog. */
public class NewUserSignDaysBinding extends ViewDataBinding {

  @NonNull public final SignDayView signDay1;
  @NonNull public final SignDayView signDay2;
  @NonNull public final SignDayView signDay3;
  @NonNull public final SignDayView signDay4;
  @NonNull public final SignDayView signDay5;
  @NonNull public final SignDayView signDay6;
  @NonNull public final SignDayView signDay7;

  private NewUserSignDaysBinding(View root) {
    // No binding component and no observable fields.
    super(null, root, 0);
    signDay1 = root.findViewById(R.id.sign_day_1);
    signDay2 = root.findViewById(R.id.sign_day_2);
    signDay3 = root.findViewById(R.id.sign_day_3);
    signDay4 = root.findViewById(R.id.sign_day_4);
    signDay5 = root.findViewById(R.id.sign_day_5);
    signDay6 = root.findViewById(R.id.sign_day_6);
    signDay7 = root.findViewById(R.id.sign_day_7);
  }

  @NonNull
  public static NewUserSignDaysBinding bind(@NonNull View root) {
    return new NewUserSignDaysBinding(root);
  }
}
