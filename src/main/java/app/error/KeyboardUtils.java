/*
 * Tracks the system soft keyboard by reading the decor view's visible frame on each global layout,
 * and reports height changes and hiding to a KeyboardListener. It also offers static helpers for a
 * process-wide cached keyboard height and for hiding or showing the IME. The cached height starts
 * at 0 and is filled lazily by getKeyboardHeight from the zw_default_keyboard_height dimension.
 * The layout listener compares against it to skip a report that matches.
 */
package app.error;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ElreVan.Api.R;

public class KeyboardUtils {

  /**
   * Shared by every caller in the process. 0 means not yet set.
   */
  private static int cachedHeight = 0;

  /**
   * 添加键盘监听
   */
  public static KeyboardLayoutListener addKeyboardListener(Activity activity, KeyboardListener listener) {
    // The returned listener must be passed to removeKeyboardListener to stop the callbacks.
    KeyboardLayoutListener layoutListener = new KeyboardLayoutListener(activity, listener);
    View rootView = activity.getWindow().getDecorView();
    ViewTreeObserver observer = rootView.getViewTreeObserver();
    observer.addOnGlobalLayoutListener(layoutListener);
    return layoutListener;
  }

  /**
   * 移除键盘监听
   */
  public static void removeKeyboardListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener) {
    View rootView = activity.getWindow().getDecorView();
    ViewTreeObserver observer = rootView.getViewTreeObserver();
    observer.removeOnGlobalLayoutListener(globalLayoutListener);
  }

  /**
   * 更新缓存的键盘高度
   *
   * @return 是否更新
   */
  public static boolean updateCachedHeight(int height) {
    // 不更新数据
    if (cachedHeight == height) {
      return false;
    }
    // 容错
    if (height < 0) {
      return false;
    }
    // 更新缓存
    cachedHeight = height;
    return true;
  }

  /**
   * 键盘监听回调
   */
  public interface KeyboardListener {

    /**
     * 获取当前监听的状态
     *
     * @return 是否激活
     */
    boolean isActive();

    /**
     * 键盘高度改变回调
     *
     * @param height 键盘高度
     */
    void onKeyboardHeightChanged(int height);

    /**
     * 键盘隐藏回调
     */
    void onKeyboardHidden();
  }

  /**
   * 键盘显示隐藏的监听器
   */
  public static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private Activity activity;
    private KeyboardListener callback;
    /** 出现过的最大可视区域高度 */
    private int maxHeight = 0;
    /** 上一次布局重绘时可视区域的高度 */
    private int prevHeight = 0;

    public KeyboardLayoutListener(Activity activity, KeyboardListener callback) {
      this.activity = activity;
      this.callback = callback;
    }

    /**
     * 恢复最初状态
     */
    public void resetHeights() {
      prevHeight = 0;
      maxHeight = 0;
    }

    /**
     * 清除上一次缓存的可见高度
     */
    public void clearPrevHeight() {
      // Because prevHeight is 0, the next layout cannot report a hide.
      prevHeight = 0;
    }

    @Override
    public void onGlobalLayout() {
      // While the callback is inactive, frames are not tracked and both heights keep their old
      // values.
      if (callback.isActive()) {
        Rect r = new Rect();
        // r 中会存返回的可视区域的上下左右坐标
        View rootView = activity.getWindow().getDecorView();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightNow = r.height();
        // 如果键盘隐藏了，那么屏幕上可显示的区域高度将会变高
        // 相反，如果键盘弹出来，那么屏幕可显示的区域高度将会变低
        if (maxHeight == 0) {
          maxHeight = heightNow;
        } else if (maxHeight != heightNow) {
          // For example, with maxHeight 2000 and a frame of 1200 while the keyboard is up, the gap
          // is 800. It is reported unless the cached height is also 800.
          int safetyGap = Math.abs(maxHeight - heightNow);
          // 高度差与缓存的键盘高度不同时回调
          if (safetyGap != getKeyboardHeight(activity)) {
            callback.onKeyboardHeightChanged(safetyGap);
          }
        }
        // 记录最大可视高度
        if (maxHeight < heightNow) {
          maxHeight = heightNow;
        }
        // A hide is reported when the frame grows back to the maximum after being smaller. The
        // first layout after a reset has prevHeight 0 and reports nothing.
        if (prevHeight != 0 && prevHeight < heightNow && heightNow == maxHeight) {
          // 键盘隐藏回调一次
          callback.onKeyboardHidden();
        }
        prevHeight = heightNow;
      }
    }
  }

  public static int getDefaultKeyboardHeight(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.zw_default_keyboard_height);
  }

  public static int getKeyboardHeight(@NonNull Context context) {
    if (cachedHeight == 0) {
      cachedHeight = getDefaultKeyboardHeight(context);
    }
    return cachedHeight;
  }

  /**
   * 获取最小的键盘高度
   */
  public static int getMinKeyboardHeight(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.zw_min_keyboard_height);
  }

  /**
   * 强制隐藏Android系统软键盘
   */
  public static void hideSoftInput(@Nullable View view) {
    // A missing view, context or input service makes this a no-op.
    if (view == null) {
      return;
    }
    if (view.getContext() == null) {
      return;
    }
    InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (im == null) {
      return;
    }
    im.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static void showSoftInput(@NonNull View view) {
    // The view takes focus first, so the IME is shown for it.
    view.requestFocus();
    InputMethodManager im = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    im.showSoftInput(view, 0);
  }
}
