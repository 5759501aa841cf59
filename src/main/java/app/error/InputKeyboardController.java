/*
 * Replaces the system soft keyboard with a ZWKeyboardView for a set of registered EditText fields,
 * inserting key presses into the current field and filtering them by each field's type code and a
 * decimal precision. A global focus listener on rootView and a touch listener on each bound field
 * decide when to show or hide. These decisions pass through needsTransition and are posted with a
 * delay on a main-thread Handler, so quick focus changes cancel one another. Showing makes the
 * keyboard visible, slides it up and shifts contentView up by the keyboard height. Hiding slides
 * it down, moves contentView back by the recorded offset, then sets the keyboard GONE. The
 * four-argument constructor starts with enabled false, so the show and hide steps return early,
 * and it neither attaches the supplied keyboard nor creates animations.
 */
package app.error;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWKeyboardView;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义数字键盘控制类
 */
public class InputKeyboardController {

  private Activity activity;
  /**
   * The field that key presses edit and whose focus scheduleHide checks. It is set by touches
   * (through suppressSoftInput), by showKeyboardFor, by the tab key and by setFocusedEditText.
   */
  private EditText focusedEditText;
  private FrameLayout contentFrame;
  private ZWKeyboardView keyboardView;
  private final View contentView;
  private final View rootView;
  /**
   * Offset last applied to contentView by shiftContentUp, as a negative keyboard height.
   * moveContent(true) translates by its negation and resets it to 0.
   */
  private float translationY;
  /**
   * Registered fields in registration order. This order is the cycle the tab key walks.
   */
  private ArrayList<EditText> editTexts;
  private ViewTreeObserver viewTreeObserver;
  /**
   * Kept so release can unregister it from the same observer.
   */
  private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;

  /**
   * True only when the three-argument constructor is used. It gates focus handling and every step
   * that changes the keyboard's visibility or animation.
   */
  private boolean enabled;

  /**
   * Raw screen coordinates of the last touch down and up on a bound field. Both are reset to 0
   * after each up.
   */
  private int[] downPosition;
  private int[] upPosition;

  private OnFinishListener finishListener;

  // Status
  private int screenHeight, bottomInset;
  /**
   * Bounds as left, top, right, bottom: viewScreenBounds in screen coordinates and viewBounds in
   * parent coordinates. While all zero they count as not yet captured.
   */
  private int[] viewScreenBounds, viewBounds;
  /**
   * Last insets applied; onApplyInsets skips an equal value.
   */
  private WindowInsets windowInsets = null;
  // 默认的动画相关参数
  public static long showAnimDuration = 150L;
  /**
   * Static, so every controller shares these values. The two animation durations are set on the
   * animations once, in createAnimations, while showAnimDuration is also read on each contentView
   * shift and for the focus recheck.
   */
  public static long hideAnimDuration = 150L;
  /**
   * The delays are read each time a show or hide is posted, so a change applies from the next
   * focus change.
   */
  public static long showDelay = 100L;
  public static long hideDelay = 100L;
  // 动画
  private boolean showAnimating = false;
  /**
   * Set when the hide animation starts and cleared by showKeyboardView or hideKeyboardView.
   * onAnimationEnd hides the view only if it is still set, so a show that cut in keeps the
   * keyboard visible.
   */
  private boolean hideAnimating = false;
  /**
   * While precisionOverridden is false, the decimal limit comes from ZWString.unitPrecision().
   * setPrecision switches to precision, whose default of 2 is unused until then.
   */
  private boolean precisionOverridden = false;
  private int precision = 2;

  /**
   * Type codes per field from setInputType. A field with no entry gets a null type, which skips
   * every type-specific check.
   */
  private Map<EditText, Integer> inputTypes = new HashMap<>();

  /**
   * Both stay null with the four-argument constructor.
   */
  private TranslateAnimation showAnimation, hideAnimation;
  private View.OnTouchListener touchListener;
  private ZWKeyboardView.KeyboardActionListener keyboardActionListener;

  /**
   * Each runnable is a fixed instance so that removeCallbacks can cancel a pending post of it.
   * showRunnable and hideRunnable are posted by focus and touch handling. hideViewRunnable ends a
   * hide if onAnimationEnd has not already done so. ensureHideRunnable rechecks focus once a show
   * animation has had time to run.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable showRunnable = new Runnable() {
    @Override
    public void run() {
      showKeyboardView();
    }
  };
  private final Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      hideKeyboardAnimated();
    }
  };

  private final Runnable hideViewRunnable = new Runnable() {
    @Override
    public void run() {
      hideKeyboardView();
    }
  };

  private final Runnable ensureHideRunnable = new Runnable() {
    @Override
    public void run() {
      scheduleHide();
    }
  };

  /**
   * 自定义数字键盘控制类。
   *
   * @param activity 调用键盘的 Activity。
   * @param rootView 用于监听输入框焦点变化的 View
   * @param contentView 键盘弹出时需要平移的目标 View
   */
  public InputKeyboardController(Activity activity, final @NonNull View rootView, final @NonNull View contentView) {
    this.activity = activity;
    this.rootView = rootView;
    this.contentView = contentView;
    contentFrame = activity.findViewById(android.R.id.content);
    keyboardView = new ZWKeyboardView(activity);
    enabled = true;

    // initState creates editTexts and the bounds arrays that the listeners and registerEditText
    // use. attachKeyboardView needs contentFrame from the lookup above.
    initState();
    attachKeyboardView();
    setupListeners();
    createAnimations();
  }

  /**
   * Runs showAnimDuration after a show animation starts. It clears showAnimating and, if the
   * focused field lost focus in the meantime, replaces any pending show or hide with a hide after
   * hideDelay.
   */
  private void scheduleHide() {
    if (enabled) {
      showAnimating = false;
      if (!focusedEditText.isFocused()) {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(hideRunnable, hideDelay);
      }
    }
  }

  // 设置动画
  private void createAnimations() {
    // A fromY of 1 relative to self starts the keyboard one full height of its own below its
    // resting place. The hide animation below ends at that same spot.
    showAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, // fromX
        Animation.RELATIVE_TO_SELF, 0f, // toX
        Animation.RELATIVE_TO_SELF, 1f, // fromY
        Animation.RELATIVE_TO_SELF, 0f // toY
    );
    hideAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, 1f
    );
    showAnimation.setDuration(showAnimDuration);
    hideAnimation.setDuration(hideAnimDuration);
    // 显示时：从底部平移到位；隐藏时：平移到底部
    showAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        showAnimating = true;
        // 动画时长过后检查焦点，若编辑框已失去焦点则隐藏键盘
        handler.removeCallbacks(ensureHideRunnable);
        handler.postDelayed(ensureHideRunnable, showAnimDuration);
        // The contentView shift starts together with the keyboard slide and uses the same
        // duration, so the two move in step.
        shiftContentForFocus();
      }

      @Override
      public void onAnimationEnd(Animation a) {
        showAnimating = false;
        keyboardView.clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation a) {
      }
    });
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        hideAnimating = true;
        // 内容区域恢复原位
        handler.removeCallbacks(hideViewRunnable);
        handler.postDelayed(hideViewRunnable, hideAnimDuration);
        moveContent(true, null);
      }

      @Override
      public void onAnimationEnd(Animation a) {
        // The fallback is no longer needed. If hideAnimating is false here, showKeyboardView ran
        // during the hide, so the view is left visible.
        handler.removeCallbacks(hideViewRunnable);
        if (hideAnimating) hideKeyboardView();
      }

      @Override
      public void onAnimationRepeat(Animation a) {
      }
    });
  }

  /** 初始化显示键盘的关键状态 */
  private void initState() {
    translationY = 0f;
    downPosition = new int[]{0, 0};
    upPosition = new int[]{0, 0};
    editTexts = new ArrayList<>();

    viewScreenBounds = new int[]{0, 0, 0, 0};
    viewBounds = new int[]{0, 0, 0, 0};

    // If the window service is missing, screenHeight keeps its earlier value.
    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      DisplayMetrics outMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(outMetrics);
      screenHeight = outMetrics.heightPixels;
    }
  }

  // 将键盘 View 添加到 Activity 的根布局（初始隐藏）
  private void attachKeyboardView() {
    // The keyboard spans the full width at the bottom of the content frame. It stays GONE, taking
    // no layout space, until the first show.
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    );
    lp.gravity = Gravity.BOTTOM;
    keyboardView.setLayoutParams(lp);
    contentFrame.addView(keyboardView);
    keyboardView.setVisibility(View.GONE);
  }

  private void shiftContentForFocus() {
    shiftContentUp(focusedEditText);
  }

  private void shiftContentUp(EditText editText) {
    // Before the first layout the measured height is 0, so the zw_keyboard_height dimension is
    // used instead, read in pixels.
    int shift = keyboardView.getHeight();

    if (shift == 0) {
      shift = activity.getResources().getDimensionPixelSize(R.dimen.zw_keyboard_height);
    }
    // The shift is stored so that a later restore reverses this exact amount. For example, a 600
    // px keyboard gives translationY -600, contentView moves up 600, and the restore moves it down
    // 600.
    translationY = -shift;

    // 使用属性动画平滑上移 contentView
    contentView.animate()
        .translationYBy(translationY)
        .setDuration(showAnimDuration)
        .start();
  }

  /**
   * 内容区域移动
   * @param show true  移动到初始状态
   *             false 移动到弹出键盘状态
   * @return true 成功
   */
  private boolean moveContent(boolean show, EditText editText) {
    // With show false and a field given, the shift is the measured keyboard height. Before the
    // first layout it is the zw_keyboard_height dimension passed through dip2px instead.
    int shift = 0;
    if (!show && editText != null) {
      int[] coords = new int[2];
      editText.getLocationOnScreen(coords);
      shift = keyboardView.getHeight();
      if (shift == 0) {
        shift = ElreVan_Api_Utility.dip2px(activity.getResources().getDimension(R.dimen.zw_keyboard_height));
      }
    }

    // Translating by -translationY undoes the last shiftContentUp, for example -600 becomes +600.
    // translationY is then reset to 0, so a second restore moves nothing.
    if (show) {
      // -shift
      contentView.animate().setDuration(showAnimDuration).translationYBy(-translationY).start();
      translationY = 0f;
    } else {
      // + shift
      contentView.animate().setDuration(showAnimDuration).translationYBy(shift).start();
    }
    return true;
  }

  // 记录目标 View 在屏幕中的绝对坐标
  private void captureBounds() {
    // Each array is filled only while its sentinel coordinates are zero, so the first capture is
    // kept. A view lying exactly at the screen origin is read again on each call.
    if (viewScreenBounds[0] == 0 && viewScreenBounds[1] == 0) {
      int[] location = new int[]{0, 0};
      contentView.getLocationOnScreen(location);
      viewScreenBounds[0] = location[0];
      viewScreenBounds[1] = location[1];
      viewScreenBounds[2] = location[0] + contentView.getWidth();
      viewScreenBounds[3] = location[1] + contentView.getHeight();
    }

    if (viewBounds[0] == 0 && viewBounds[1] == 0 && viewBounds[2] == 0 && viewBounds[3] == 0) {
      viewBounds[0] = contentView.getLeft();
      viewBounds[1] = contentView.getTop();
      viewBounds[2] = contentView.getRight();
      viewBounds[3] = contentView.getBottom();
    }
  }

  private void setupListeners() {
    // 监听按键按下，插入字符到 EditText 并处理动作键
    keyboardActionListener = new ZWKeyboardView.KeyboardActionListener() {
      @Override
      public void onKeyAction(int action, CharSequence value) {
        // Selection bounds are read before any edit. A collapsed cursor has start equal to end.
        try {
          Editable editable = focusedEditText.getText();
          int start = focusedEditText.getSelectionStart();
          int end = focusedEditText.getSelectionEnd();
          // The done key posts the hide right away instead of after hideDelay. It then notifies
          // finishListener.
          if (action == ZWKeyboardView.ACTION_EXTRA_TWO) {
            // 完成键
            handler.removeCallbacks(hideRunnable);
            handler.removeCallbacks(showRunnable);
            handler.post(hideRunnable);
            if (finishListener != null) finishListener.onFinish();
          } else if (action == ZWKeyboardView.ACTION_EXTRA_ONE) {
            // 退格键
            if (editable != null && editable.length() > 0) {
              // With a collapsed cursor, the character before it is removed, and nothing is
              // removed at position 0. A selection is removed as a whole.
              if (start == end) {
                if (start > 0) editable.delete(start - 1, start);
              } else {
                editable.delete(start, end);
              }
            }
          } else if (action == ZWKeyboardView.ACTION_TAB) {
            // 切换
            ArrayList<EditText> editTextsVisible = new ArrayList<>();
            for (EditText editText : editTexts) {
              if (editText.getVisibility() == View.VISIBLE) {
                editTextsVisible.add(editText);
              }
            }
            int position = 0; // suppose index of the first is 0
            for (int i = 0; i < editTextsVisible.size(); i++) {
              if (focusedEditText == editTextsVisible.get(i)) {
                position = i;
              }
            }
            // go to the next, if it's the last, back to the first one
            focusedEditText = position < editTextsVisible.size() - 1 ? editTextsVisible.get(position + 1) : editTextsVisible.get(0);
            // The cursor is put at the end of the text of the newly focused field.
            focusedEditText.requestFocus();
            if (focusedEditText.getText() != null) {
              focusedEditText.setSelection(focusedEditText.getText().toString().length());
            }
          } else {
            // 变量类型，
            // 0x02 数字类型（点、负号无效）
            // 0x06 数字类型（负号无效）
            if (value != null) {
              Integer type = inputTypes.get(focusedEditText);

              /*
               * 限制区【start】
               *  根据输入框的类型限制字符点和负数符号的输入
               *
               * */
              // 文本
              String inputText = focusedEditText.getText().toString();
              // The dot and digit checks see a copy of the text with the selection removed, as it
              // will be before insertion. inputText still holds the text including the selection.
              Editable sep = focusedEditText.getEditableText();
              // 输入框选中文本，按删除选中文本后的副本检查
              if (focusedEditText.getSelectionStart() != focusedEditText.getSelectionEnd()) {
                sep = new SpannableStringBuilder(focusedEditText.getEditableText()).delete(focusedEditText.getSelectionStart(), focusedEditText.getSelectionEnd());
              }
              // 点只能输入一个；小数点后的位数由 precision（若已设置）或 ZWString.unitPrecision() 限制
              int dot = sep.toString().indexOf(".");
              if (dot != -1) {
                if (value.equals(".")) {
                  return;
                }
                // Worked example: the copy is "12.34" and the limit is 2, so dot is 2 and 5 - 2 -
                // 1 = 2, which is at least 2. A key with the cursor after the dot is then
                // rejected, while a cursor before the dot may still insert. With a limit of 0,
                // every insertion after the dot is rejected.
                int precision = ZWString.unitPrecision();
                int size = InputKeyboardController.this.precisionOverridden ? InputKeyboardController.this.precision : precision;
                // 小数点后字符串长度 >= 位数
                if (sep.length() - dot - 1 >= size) {
                  // 光标在小数点后面不可输入字符
                  if (focusedEditText.getSelectionStart() > dot) {
                    return;
                  }
                }
              } else {
                // 字符串中没有点
                if (value.equals(".")) {
                  // 数字类型不可输入点
                  if (type != null && type == 0x02) {
                    return;
                  }
                  // 系统位数为 0 不可输入点
                  if (ZWString.unitPrecision() == 0) return;
                  // 只有负号时不可输入点
                  if (inputText.startsWith("-") && inputText.length() == 1) return;
                  // 光标后的字符数不能超过位数
                  int init = ZWString.unitPrecision();
                  int cur = editable.length() - focusedEditText.getSelectionEnd();
                  if (cur > init) return;
                }
              }

              if (value.equals("-")) {
                // 数字类型不能输负号
                if (type != null && (type == 0x02 || type == 0x06)) return;
                // 负数里的负号只能输入一个
                if (inputText.startsWith("-")) return;
                // 负号只能在开头输入
                if (focusedEditText.getSelectionStart() != 0) return;
              }
              // 只有数字时，首次输入 0 无效
              if (value.equals("0") && type != null && type == 0x02 && TextUtils.isEmpty(inputText)) {
                return;
              }
              /* end 限制区【end】 */
              // 编辑
              focusedEditText.getEditableText().replace(focusedEditText.getSelectionStart(), focusedEditText.getSelectionEnd(), value);
              // 全选时将光标移到输入内容之后
              if (isAllSelected(focusedEditText)) {
                focusedEditText.setSelection(value.length());
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };

    keyboardView.setOnKeyboardActionListener(keyboardActionListener);

    // 拦截键盘上的滑动事件
    keyboardView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // Returning true for ACTION_MOVE consumes drags, so the keyboard view never sees them.
        // Down and up events still reach its own handling.
        return event.getAction() == MotionEvent.ACTION_MOVE;
      }
    });
    // 监听输入框焦点变化
    if (rootView != null) {
      viewTreeObserver = rootView.getViewTreeObserver();
      focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
          // Whatever oldFocus is, the outcome depends only on newFocus. A managed EditText gets
          // the keyboard; anything else, including null when focus is cleared, schedules a delayed
          // hide.
          try {
            if (!enabled) return;
            // After release, editTexts is null and focus changes are ignored.
            if (editTexts == null) return;
            // 源激活的 EditText 对象为当前控制的输入框
            if (oldFocus instanceof EditText) {
              EditText oldEditText = (EditText) oldFocus;
              if (isManaged(oldEditText)) {
                // 新激活的 EditText 对象仍然为控制的输入
                if (newFocus instanceof EditText) {
                  EditText newEditText = (EditText) newFocus;
                  if (isManaged(newEditText)) {
                    // 正常逻辑
                    showKeyboardFor(newEditText);
                  } else { // 不受控制的输入，强制下降
                    hideKeyboardDelayed();
                  }
                } else {
                  // 新激活项不是 EditText
                  hideKeyboardDelayed();
                }
              } else { // 源激活的 EditText 对象不为控制的输入框
                // 新激活的 EditText 对象仍然为控制的输入
                if (newFocus instanceof EditText) {
                  EditText newEditText = (EditText) newFocus;
                  if (isManaged(newEditText)) {
                    // 正常逻辑
                    showKeyboardFor(newEditText);
                  } else { // 不受控制的输入，强制下降
                    hideKeyboardDelayed();
                  }
                } else {
                  // 新激活项不是 EditText
                  hideKeyboardDelayed();
                }
              }
            } else {
              if (newFocus instanceof EditText) {
                EditText newEditText = (EditText) newFocus;
                if (isManaged(newEditText)) {
                  // 正常逻辑
                  showKeyboardFor(newEditText);
                } else { // 不受控制的输入，强制下降
                  hideKeyboardDelayed();
                }
              } else {
                // 新激活项不是 EditText
                hideKeyboardDelayed();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
      viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener);
    }
    // bindEditText hands this shared instance to every bound field.
    touchListener = new EditTextTouchListener();
  }

  private boolean isManaged(EditText e) {
    // Both the tag set by registerEditText and list membership are needed. A field whose tag is
    // later cleared stops being managed.
    return e.getTag() != null && editTexts.contains(e);
  }

  private void showKeyboardFor(EditText targetEditText) {
    // Pending show and hide posts are cancelled first. A new show is posted only when the keyboard
    // is hidden or hiding. Moving between managed fields while it is visible just retargets input
    // without animating again.
    handler.removeCallbacks(showRunnable);
    handler.removeCallbacks(hideRunnable);
    captureBounds();
    if (needsTransition(true)) {
      setFocusedEditText(targetEditText);
      handler.postDelayed(showRunnable, showDelay);
    } else {
      setFocusedEditText(targetEditText);
    }
  }

  private boolean isKeyboardShowing() {
    return keyboardView.getVisibility() == View.VISIBLE;
  }

  private void hideKeyboardDelayed() {
    // Nothing is posted unless the keyboard is showing or sliding in and not already hiding.
    handler.removeCallbacks(hideRunnable);
    handler.removeCallbacks(showRunnable);
    captureBounds();
    if (needsTransition(false)) {
      handler.postDelayed(hideRunnable, hideDelay);
    }
  }

  public void updateKeyboard(int bg, int textColor, int selectColor, boolean tabVisible) {
    keyboardView.applyStyle(bg, textColor, selectColor, tabVisible);
  }

  /**
   * 隐藏数字键盘（带动画）
   */
  public void hideKeyboardAnimated() {
    // Starting hideAnimation is what triggers the content restore and the fallback timer, through
    // its listener.
    if (!enabled) return;
    if (isKeyboardShowing()) {
      keyboardView.clearAnimation();
      keyboardView.startAnimation(hideAnimation);
    }
  }

  private void showKeyboardView() {
    if (enabled) {
      // Clearing hideAnimating stops a hide that is still ending from setting the view GONE.
      // Visibility is set before the animation starts, because a GONE view is not drawn and would
      // not run it.
      hideAnimating = false;
      handler.removeCallbacks(hideViewRunnable);
      keyboardView.setVisibility(View.VISIBLE);
      keyboardView.clearAnimation();
      keyboardView.startAnimation(showAnimation);
    }
  }

  /**
   * Reached both from the end of the hide animation and from the hideViewRunnable fallback. It
   * only changes state while enabled.
   */
  private void hideKeyboardView() {
    if (!enabled) return;
    hideAnimating = false;
    keyboardView.clearAnimation();
    if (keyboardView.getVisibility() != View.GONE) keyboardView.setVisibility(View.GONE);
  }

  /**
   * Hides at once without animation and restores contentView. It does nothing unless the keyboard
   * is currently visible.
   */
  public void hideKeyboard() {
    if (keyboardView.getVisibility() == View.VISIBLE) {
      hideKeyboardView();
      moveContent(true, null);
    }
  }

  private boolean isTapOnView(int[] downPosition, int[] upPosition, EditText editText) {
    // A tap means the down and up points are less than 10 px apart on each axis. Their midpoint is
    // then compared against the field's right and bottom edges on screen. For example, down
    // (100,200) and up (104,205) give the midpoint (102,202).
    if (Math.abs(downPosition[0] - upPosition[0]) < 10 &&
        Math.abs(downPosition[1] - upPosition[1]) < 10) {
      int[] location = new int[2];
      editText.getLocationOnScreen(location);
      int width = editText.getWidth();
      int height = editText.getHeight();
      // 判断是否在编辑框内
      int dx = (downPosition[0] + upPosition[0]) / 2;
      int dy = (downPosition[1] + upPosition[1]) / 2;
      return (location[0] + width >= dx) && (location[1] + height >= dy);
    }
    return false;
  }

  /**
   * Every touch on a bound field suppresses the system IME and makes that field the input target.
   * Only a tap on a field that already has focus shows the keyboard here. Otherwise the global
   * focus listener handles the show.
   */
  public class EditTextTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      if (view instanceof EditText) {
        try {
          EditText editText = (EditText) view;
          // 禁止返回默认的键盘处理（避免系统键盘弹出）
          suppressSoftInput(editText);
          if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下的位置
            downPosition[0] = (int) motionEvent.getRawX();
            downPosition[1] = (int) motionEvent.getRawY();
          } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // 抬起的位置
            upPosition[0] = (int) motionEvent.getRawX();
            upPosition[1] = (int) motionEvent.getRawY();
            // 有效的点击
            if (isTapOnView(downPosition, upPosition, editText) && editText.hasFocus()) {
              // If the keyboard is already up for this field, there is nothing to do.
              if (focusedEditText == editText && isKeyboardShowing()) {
                return false;
              }
              showKeyboardFor(editText);
            }
            // 重置
            downPosition[0] = 0;
            downPosition[1] = 0;
            upPosition[0] = 0;
            upPosition[1] = 0;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Returning false lets the EditText still handle the touch, for example to place the cursor.
      return false;
    }
  }

  public boolean isAllSelected(EditText editText) {
    if (editText != null) {
      // An empty field with the cursor at 0 counts as fully selected.
      return editText.getSelectionStart() == 0 && editText.getSelectionEnd() == editText.getText().toString().length();
    }
    return false;
  }

  private void suppressSoftInput(EditText editText) {
    // 记录当前编辑框
    this.focusedEditText = editText;
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null) return;
    if (imm.isActive()) {
      // 关闭输入法窗口
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    try {
      // 反射隐藏系统键盘方法
      Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
      method.setAccessible(true);
      method.invoke(editText, false);
    } catch (NoSuchMethodException e) {
      editText.setInputType(InputType.TYPE_NULL);
      e.printStackTrace();
    } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  // 控制一个编辑框（并接管其触摸事件）
  public void bindEditText(EditText editText) {
    // registerEditText alone gives show and hide on focus changes. The touch listener adds tap
    // handling and IME suppression.
    registerEditText(editText);
    editText.setOnTouchListener(touchListener);
  }

  // 登记一个编辑框
  public void registerEditText(EditText editText) {
    // The list is created again if release has cleared it.
    if (editTexts == null) editTexts = new ArrayList<>();
    // Any existing tag is replaced. isManaged relies on this tag being non-null.
    editText.setTag(Integer.toHexString(System.identityHashCode(editText)));
    // Registering the same field twice lists it twice in the tab cycle.
    editTexts.add(editText);
    // The tab key is shown only when two or more fields are registered.
    if (editTexts.size() > 1) keyboardView.setTabVisible(true);
    else keyboardView.setTabVisible(false);
    // 未启用时，第一个或已获得焦点的编辑框设为当前编辑框
    if (!enabled && (editTexts.size() == 1 || editText.hasFocus())) {
      setFocusedEditText(editText);
    }
  }

  // 结束使用释放资源
  public void release() {
    // 释放 activity
    this.activity = null;

    this.translationY = 0f;

    this.touchListener = null;
    // The focus listener can only be removed from an observer that is still alive.
    if (viewTreeObserver != null && focusChangeListener != null && viewTreeObserver.isAlive()) {
      viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener);
    }
    viewTreeObserver = null;
    focusChangeListener = null;

    if (editTexts != null) {
      editTexts.clear();
      editTexts = null;
    }
    this.screenHeight = 0;
    this.viewScreenBounds = null;
    this.viewBounds = null;
    this.windowInsets = null;
    this.bottomInset = 0;
  }

  public void setFocusedEditText(EditText editText) {
    // Only retargets input; the keyboard is neither shown nor hidden.
    this.focusedEditText = editText;
  }

  public void setInputType(EditText editText, Integer value) {
    // A null value has the same effect as no entry: no type restriction applies.
    inputTypes.put(editText, value);
  }

  public void setFinishListener(InputKeyboardController.OnFinishListener finishListener) {
    this.finishListener = finishListener;
  }

  public interface OnFinishListener {
    void onFinish();
  }

  /** 规则（每次 show/hide 之前都调用） */
  public boolean needsTransition(boolean show) {
    // Show is needed while hiding, to reverse the hide, or when hidden and not already sliding in.
    // Hide is needed while sliding in, or when visible and not already hiding. For example, with
    // the keyboard visible and idle, show gives false and hide gives true.
    if (show) {
      return hideAnimating || (!isKeyboardShowing() && !showAnimating);
    } else {
      return showAnimating || (isKeyboardShowing() && !hideAnimating);
    }
  }

  public void onApplyInsets(WindowInsets insets) {
    // The insets come from the caller. An equal or null value changes nothing.
    if (windowInsets != null && windowInsets.equals(insets)) return;
    if (insets == null) return;
    windowInsets = insets;
    int left, right, top, bottom;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // From API level R on, system bars and the display cutout are combined. Older levels use
        // the system window insets. All four sides are passed to the keyboard, and the bottom is
        // also stored in bottomInset.
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        left = bars.left; right = bars.right; top = bars.top; bottom = bars.bottom;
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        android.graphics.Insets sysStable = insets.getSystemWindowInsets();
        left = sysStable.left; right = sysStable.right; top = sysStable.top; bottom = sysStable.bottom;
      } else {
        left = insets.getSystemWindowInsetLeft();
        right = insets.getSystemWindowInsetRight();
        top = insets.getSystemWindowInsetTop();
        bottom = insets.getSystemWindowInsetBottom();
      }
    } else {
      left = insets.getSystemWindowInsetLeft();
      right = insets.getSystemWindowInsetRight();
      top = insets.getSystemWindowInsetTop();
      bottom = insets.getSystemWindowInsetBottom();
    }
    bottomInset = bottom;
    keyboardView.setBottomMargin(left, right, top, bottom);
  }

  /**
   * 精度控制
   *
   * @param precision 位数
   */
  public void setPrecision(int precision) {
    // From then on the dot-count limit uses this value instead of ZWString.unitPrecision().
    // Nothing switches it back.
    this.precisionOverridden = true;
    this.precision = precision;
  }

  /**
   * A constructor of a data input keyboard controller.
   *
   * @param activity The activity that uses the keyboard.
   * @param rootView The view whose focus changes are observed
   * @param contentView The view that is moved when the keyboard shows
   * @param keyboard A visual object for the keyboard view.
   */
  public InputKeyboardController(Activity activity, final @NonNull View rootView, final @NonNull View contentView, @NonNull ZWKeyboardView keyboard) {
    this.activity = activity;
    this.rootView = rootView;
    this.contentView = contentView;
    contentFrame = activity.findViewById(android.R.id.content);
    keyboardView = keyboard;
    // The supplied keyboard is used as it is, without being added to the layout or given
    // animations. Key actions are still handled, because onKeyAction does not check enabled.
    enabled = false;

    initState();
    setupListeners();
  }
}
