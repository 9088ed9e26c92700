/*
 * Binds the fragment_wifi layout by mapping its views into a 53-slot array, passing them in order
 * to the parent constructor, and wiring ten views to click listeners that all lead into
 * _internalCallbackOnClick with a numeric source id. A bit mask in mDirtyFlags records what needs
 * rebinding. setHandler, invalidateAll and change reports from the two included bindings set bits,
 * and executeBindings clears them. When the full-rebind bit is present it attaches the listeners,
 * and on every pass it rebinds the included task_page and loading_view bindings. Because each
 * click reads mHandler at that moment, a handler set later takes effect without the listeners
 * being attached again.
 */
package com.alnoren.quizgame.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.alnoren.quizgame.function.wifi.main.WifiFragment;
import com.alnoren.quizgame.generated.callback.ClickCallbackListener;
import com.xtwxgr.dragonwifiassistant.R;

/**
 * This instance is passed to each ClickCallbackListener together with a source id, and the
 * matching case in _internalCallbackOnClick handles that id.
 */
public class FragmentWifiBindingImpl extends FragmentWifiBinding implements ClickCallbackListener.ClickCallback {

  /**
   * Records which slots hold included layouts; filled in the static block below.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps view ids to slots 14 to 52. Slots 0 to 11 are the views whose tags the constructor
   * clears, and slots 12 and 13 hold the two included bindings.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Slot 0 of the bindings array; rootLayout below is slot 1, and both are kept only inside this
   * class.
   */
  @NonNull
  private final FrameLayout rootFrame;

  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * Each listener here is created once in the constructor with a fixed source id and is attached
   * again, unchanged, on every full rebind.
   */
  @Nullable
  private final View.OnClickListener ivBtnRightClickListener;

  @Nullable
  private final View.OnClickListener ivCoinClickListener;

  @Nullable
  private final View.OnClickListener ivBtnBottomClickListener;

  @Nullable
  private final View.OnClickListener tvBtnSpeedUpClickListener;

  @Nullable
  private final View.OnClickListener ivBtnLeftClickListener;

  @Nullable
  private final View.OnClickListener ivBtnRefreshClickListener;

  @Nullable
  private final View.OnClickListener cashOutViewClickListener;

  @Nullable
  private final View.OnClickListener ivShowOrHideClickListener;

  @Nullable
  private final View.OnClickListener ivBtnTopClickListener;

  @Nullable
  private final View.OnClickListener ivBtnDetailClickListener;

  // dirty bits: 0x1 taskPage, 0x2 loadingView, 0x4 handler, 0x8 all bindings
  private long mDirtyFlags = -1L;

  static {
    // 53 matches the slot count given to mapBindings. Each setIncludes call names the parent slot,
    // the include tag, the child slot and the layout; for example, parent slot 0 gets loading_view
    // at slot 13.
    sIncludes = new ViewDataBinding.IncludedLayouts(53);
    sIncludes
        .setIncludes(0, new String[]{"loading_view"}, new int[]{13},
            new int[]{R.layout.loading_view});
    sIncludes.setIncludes(1, new String[]{"task_page"}, new int[]{12},
        new int[]{R.layout.task_page});
    // These slot numbers are the indexes the private constructor reads; for example, rev_1 maps to
    // 22 and becomes the first FloatEnvelopeView argument.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.gl_left, 14);
    sViewsWithIds.put(R.id.gl_right, 15);
    sViewsWithIds.put(R.id.gl_top, 16);
    sViewsWithIds.put(R.id.group_float_envelope, 17);
    sViewsWithIds.put(R.id.v_wifi_state_bg, 18);
    sViewsWithIds.put(R.id.iv_wifi_status, 19);
    sViewsWithIds.put(R.id.tv_wifi_status, 20);
    sViewsWithIds.put(R.id.tv_wifi_describe, 21);
    sViewsWithIds.put(R.id.rev_1, 22);
    sViewsWithIds.put(R.id.rev_2, 23);
    sViewsWithIds.put(R.id.rev_3, 24);
    sViewsWithIds.put(R.id.rev_4, 25);
    sViewsWithIds.put(R.id.rev_5, 26);
    sViewsWithIds.put(R.id.rev_6, 27);
    sViewsWithIds.put(R.id.ll_fixed_btn_container, 28);
    // Slot 29 feeds the constructor's ivCoinIcon parameter; the public ivCoin field comes from
    // slot 4 instead.
    sViewsWithIds.put(R.id.iv_coin, 29);
    sViewsWithIds.put(R.id.gl_wifi_list_top, 30);
    sViewsWithIds.put(R.id.space_wifi_list_min_height, 31);
    sViewsWithIds.put(R.id.bar_wifi_list, 32);
    sViewsWithIds.put(R.id.v_wifi_list, 33);
    sViewsWithIds.put(R.id.iv_wifi_list_title, 34);
    sViewsWithIds.put(R.id.iv_btn_wifi_refresh, 35);
    sViewsWithIds.put(R.id.tv_btn_enable_wifi, 36);
    sViewsWithIds.put(R.id.tv_wifi_scan_status_detail, 37);
    sViewsWithIds.put(R.id.cl_wifi_scan_status, 38);
    sViewsWithIds.put(R.id.lav_searching, 39);
    sViewsWithIds.put(R.id.iv_searching, 40);
    sViewsWithIds.put(R.id.tv_wifi_scan_status, 41);
    sViewsWithIds.put(R.id.ff_wifi_list, 42);
    sViewsWithIds.put(R.id.tv_wifi_list_scan, 43);
    sViewsWithIds.put(R.id.rv_wifi_list, 44);
    sViewsWithIds.put(R.id.ll_btn_show_or_hide, 45);
    sViewsWithIds.put(R.id.tv_show_or_hide, 46);
    sViewsWithIds.put(R.id.iv_show_or_hide, 47);
    sViewsWithIds.put(R.id.v_wifi_control, 48);
    sViewsWithIds.put(R.id.tv_btn_wifi_speed_up, 49);
    sViewsWithIds.put(R.id.tv_btn_wifi_detail, 50);
    sViewsWithIds.put(R.id.tv_btn_wifi_test, 51);
    sViewsWithIds.put(R.id.tv_btn_wifi_security, 52);
  }

  /**
   * mapBindings walks the root view and fills a 53-element array using the include and id tables
   * built in the static block.
   */
  public FragmentWifiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 53, sIncludes, sViewsWithIds));
  }

  /**
   * Casts follow the parent's parameter order exactly. The 2 is the number of observed local
   * fields, ids 0 for taskPage and 1 for loadingView, as dispatched in onFieldChange.
   */
  private FragmentWifiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 2
      , (androidx.constraintlayout.widget.Barrier) bindings[32]
      , (androidx.constraintlayout.widget.ConstraintLayout) bindings[38]
      , (android.widget.FrameLayout) bindings[42]
      , (androidx.constraintlayout.widget.Guideline) bindings[14]
      , (androidx.constraintlayout.widget.Guideline) bindings[15]
      , (androidx.constraintlayout.widget.Guideline) bindings[16]
      , (androidx.constraintlayout.widget.Guideline) bindings[30]
      , (androidx.constraintlayout.widget.Group) bindings[17]
      , (android.widget.ImageView) bindings[3]
      , (android.widget.ImageView) bindings[9]
      , (android.widget.ImageView) bindings[35]
      , (android.widget.ImageView) bindings[11]
      , (android.widget.ImageView) bindings[8]
      , (android.widget.ImageView) bindings[10]
      , (android.widget.ImageView) bindings[29]
      , (android.widget.ImageView) bindings[5]
      , (android.widget.ImageView) bindings[40]
      , (android.widget.ImageView) bindings[47]
      , (android.widget.ImageView) bindings[4]
      , (android.widget.TextView) bindings[34]
      , (android.widget.ImageView) bindings[19]
      , (android.widget.ImageView) bindings[2]
      , (com.airbnb.lottie.LottieAnimationView) bindings[39]
      , (android.widget.LinearLayout) bindings[45]
      , (android.widget.LinearLayout) bindings[28]
      , (com.alnoren.quizgame.databinding.LoadingViewBinding) (bindings[13])
      , (com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView) bindings[22]
      , (com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView) bindings[23]
      , (com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView) bindings[24]
      , (com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView) bindings[25]
      , (com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView) bindings[26]
      , (com.alnoren.quizgame.function.wifi.main.envelpoe.FloatEnvelopeView) bindings[27]
      , (androidx.recyclerview.widget.RecyclerView) bindings[44]
      , (android.widget.Space) bindings[31]
      , (com.alnoren.quizgame.function.quiz.view.TotalCoinCashOutView) bindings[6]
      , (android.widget.TextView) bindings[36]
      , (android.widget.TextView) bindings[7]
      , (android.widget.TextView) bindings[50]
      , (android.widget.TextView) bindings[52]
      , (android.widget.TextView) bindings[49]
      , (android.widget.TextView) bindings[51]
      , (android.widget.TextView) bindings[46]
      , (android.widget.TextView) bindings[21]
      , (android.widget.TextView) bindings[43]
      , (android.widget.TextView) bindings[41]
      , (android.widget.TextView) bindings[37]
      , (android.widget.TextView) bindings[20]
      , (com.alnoren.quizgame.databinding.TaskPageBinding) (bindings[12])
      , (android.view.View) bindings[48]
      , (android.view.View) bindings[33]
      , (android.view.View) bindings[18]
      );
    // Clears the tag of each view taken from slots 0 to 11 once its slot has been read.
    this.ivBtnLeft.setTag(null);
    this.ivBtnRight.setTag(null);
    this.ivBtnRefresh.setTag(null);
    this.ivBtnTop.setTag(null);
    this.ivBtnBottom.setTag(null);
    this.ivBtnDetail.setTag(null);
    this.ivCoin.setTag(null);
    this.ivShowOrHide.setTag(null);
    // Links the included binding to this one as its container; taskPage is linked the same way
    // further down.
    setContainedBinding(this.loadingView);
    this.rootFrame = (android.widget.FrameLayout) bindings[0];
    this.rootFrame.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
    this.rootLayout.setTag(null);
    this.cashOutView.setTag(null);
    this.tvBtnSpeedUp.setTag(null);
    setContainedBinding(this.taskPage);
    // Marks the root view with this binding so the binding can be found from that view later.
    setRootTag(root);
    // listeners
    this.ivBtnRightClickListener = new ClickCallbackListener(this, 8);
    this.ivCoinClickListener = new ClickCallbackListener(this, 3);
    this.ivBtnBottomClickListener = new ClickCallbackListener(this, 9);
    this.tvBtnSpeedUpClickListener = new ClickCallbackListener(this, 6);
    this.ivBtnLeftClickListener = new ClickCallbackListener(this, 2);
    this.ivBtnRefreshClickListener = new ClickCallbackListener(this, 10);
    this.cashOutViewClickListener = new ClickCallbackListener(this, 5);
    this.ivShowOrHideClickListener = new ClickCallbackListener(this, 1);
    this.ivBtnTopClickListener = new ClickCallbackListener(this, 7);
    this.ivBtnDetailClickListener = new ClickCallbackListener(this, 4);
    // Sets only the full-rebind bit, so the first executeBindings attaches all ten listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x8L;
    }
    taskPage.invalidateAll();
    loadingView.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (taskPage.hasPendingBindings()) {
      return true;
    }
    if (loadingView.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (4 == variableId) {
      setHandler((WifiFragment.WifiFragmentActions) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setHandler(@Nullable WifiFragment.WifiFragmentActions handler) {
    this.mHandler = handler;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    taskPage.setLifecycleOwner(lifecycleOwner);
    loadingView.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeTaskPage((com.alnoren.quizgame.databinding.TaskPageBinding) object, fieldId);
      case 1 :
        return onChangeLoading((com.alnoren.quizgame.databinding.LoadingViewBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Only fieldId 0 sets bit 0x1 and returns true; any other field id is reported as unhandled and
   * leaves the flags as they are.
   */
  private boolean onChangeTaskPage(com.alnoren.quizgame.databinding.TaskPageBinding taskPage, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  /**
   * Same rule as onChangeTaskPage, but it sets bit 0x2 for loadingView.
   */
  private boolean onChangeLoading(com.alnoren.quizgame.databinding.LoadingViewBinding loadingView, int fieldId) {
    if (fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reads and resets the flags together under the lock, so a bit that another thread sets after
    // this point stays pending for the next pass instead of being lost.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Listeners are attached only on a full rebind. A pass started only by the 0x1, 0x2 or 0x4
    // bits skips this block, since the listener objects never change.
    if ((dirtyFlags & 0x8L) != 0) {
      this.ivBtnLeft.setOnClickListener(this.ivBtnLeftClickListener);
      this.ivBtnRight.setOnClickListener(this.ivBtnRightClickListener);
      this.ivBtnRefresh.setOnClickListener(this.ivBtnRefreshClickListener);
      this.ivBtnTop.setOnClickListener(this.ivBtnTopClickListener);
      this.ivBtnBottom.setOnClickListener(this.ivBtnBottomClickListener);
      this.ivBtnDetail.setOnClickListener(this.ivBtnDetailClickListener);
      this.ivCoin.setOnClickListener(this.ivCoinClickListener);
      this.ivShowOrHide.setOnClickListener(this.ivShowOrHideClickListener);
      this.cashOutView.setOnClickListener(this.cashOutViewClickListener);
      this.tvBtnSpeedUp.setOnClickListener(this.tvBtnSpeedUpClickListener);
    }
    // The included bindings are rebound on every pass whatever bits were set; for example, a pass
    // started only by setHandler still runs both.
    executeBindingsOn(taskPage);
    executeBindingsOn(loadingView);
  }


  @Override
  public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
    switch(sourceId) {
      case 8: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        // A null handler turns the click into a no-op instead of throwing NullPointerException.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.openWifiDetailDefault();
        }
        break;
      }
      // Id 3 comes from ivCoin's listener.
      case 3: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.openFeatureFromBanner();
        }
        break;
      }
      // Id 9 comes from ivBtnBottom's listener.
      case 9: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.openSpeedTest();
        }
        break;
      }
      // Id 6 comes from tvBtnSpeedUp's listener.
      case 6: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.showRuleDialog();
        }
        break;
      }
      // Id 2 comes from ivBtnLeft's listener.
      case 2: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.openFeedback();
        }
        break;
      }
      // Id 10 comes from ivBtnRefresh's listener.
      case 10: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.openSecurityCheck();
        }
        break;
      }
      // Id 5 comes from cashOutView's listener.
      case 5: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.openWithdraw();
        }
        break;
      }
      // Id 1 comes from ivShowOrHide's listener.
      case 1: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.trackFirstAction();
        }
        break;
      }
      // Id 7 comes from ivBtnTop's listener.
      case 7: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.openSpeedUp();
        }
        break;
      }
      // Id 4 comes from ivBtnDetail's listener.
      case 4: {
        // localize variables for thread safety
        com.alnoren.quizgame.function.wifi.main.WifiFragment.WifiFragmentActions handler = mHandler;
        boolean handlerJavaLangObjectNull = false;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
          handler.startScan();
        }
        break;
      }
    }
  }
}
