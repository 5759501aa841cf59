package tips;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.publicApi.ElreVan_Api_FeatureManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;

import app.error.TaskQueueProvider;

/**
 * Ties a button to a feature name of the feature manager. The button carries a mark in its top
 * right corner while the feature is new (a red dot) or is a pro feature the user cannot use yet
 * (the pro drawable). A click on it goes through runAfterClick and its aliases: the feature stops
 * being new, and the action runs, unless it is a pro feature and the user is not premium, in
 * which case the premium details are shown instead.
 */
public class ActionTipHelper {
    private static final WeakHashMap<View, String> features = new WeakHashMap<>();
    private static final WeakHashMap<View, Drawable> marks = new WeakHashMap<>();
    private static Observer featureObserver;

    private static final View.OnLayoutChangeListener placeMark = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            placeMark(v);
        }
    };

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean isLockedPro(String feature) {
        return ElreVan_Api_FeatureManager.shareInstance().isProFeature(feature)
                && !ElreVan_Api_User.shareInstance().canUsePremiumFeature();
    }

    private static void placeMark(View view) {
        Drawable mark = marks.get(view);
        if (mark == null) {
            return;
        }
        int size = Math.max(1, Math.min(view.getWidth(), view.getHeight()) / 3);
        mark.setBounds(view.getWidth() - size, 0, view.getWidth(), size);
    }

    private static void refreshMark(View view) {
        String feature = features.get(view);
        Drawable old = marks.remove(view);
        if (old != null) {
            view.getOverlay().remove(old);
        }
        if (feature == null) {
            return;
        }
        ElreVan_Api_FeatureManager manager = ElreVan_Api_FeatureManager.shareInstance();
        Drawable mark = null;
        if (manager.isNewFeature(feature)) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.RED);
            mark = dot;
        } else if (isLockedPro(feature)) {
            mark = manager.getCustomProDrawble(view.getContext(), feature);
            if (mark == null) {
                ShapeDrawable dot = new ShapeDrawable(new OvalShape());
                dot.getPaint().setColor(0xFFFFB300);
                mark = dot;
            }
        }
        if (mark != null) {
            marks.put(view, mark);
            view.getOverlay().add(mark);
            placeMark(view);
        }
    }

    private static void refreshAll() {
        for (View view : new ArrayList<>(features.keySet())) {
            if (view != null) {
                refreshMark(view);
            }
        }
    }

    /**
     * Marks the view for the feature, and keeps the mark up to date while the view lives.
     */
    public static void showTip(Context context, View view, String feature) {
        if (view == null || feature == null) {
            return;
        }
        if (featureObserver == null) {
            featureObserver = new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    refreshAll();
                }
            };
            ElreVan_Api_FeatureManager.shareInstance().addObserver(featureObserver);
        }
        if (!features.containsKey(view)) {
            view.addOnLayoutChangeListener(placeMark);
        }
        features.put(view, feature);
        refreshMark(view);
    }

    public static void attach(Context context, View view, String feature) {
        showTip(context, view, feature);
    }

    public static void attachFeatureTip(Context context, View view, String feature) {
        showTip(context, view, feature);
    }

    public static void bindTitleTip(Context context, View view, String feature) {
        showTip(context, view, feature);
    }

    public static void attachTitleTip(Context context, View view, String feature) {
        showTip(context, view, feature);
    }

    public static void showPremiumMark(Context context, View view, String feature) {
        showTip(context, view, feature);
    }

    /**
     * Marks the child of parent with the given id.
     */
    public static void showTipForChild(Context context, View parent, int id, String feature) {
        if (parent != null) {
            showTip(context, parent.findViewById(id), feature);
        }
    }

    public static void attachTip(Context context, View parent, int id, String feature) {
        showTipForChild(context, parent, id, feature);
    }

    public static void registerTip(Context context, View parent, int id, String feature) {
        showTipForChild(context, parent, id, feature);
    }

    public static void bindButtonTip(Context context, View parent, int id, String feature) {
        showTipForChild(context, parent, id, feature);
    }

    public static void attachButtonTip(Context context, View parent, int id, String feature) {
        showTipForChild(context, parent, id, feature);
    }

    public static void bindToolTip(Context context, View parent, int id, String feature) {
        showTipForChild(context, parent, id, feature);
    }

    /**
     * The view that carries the feature of a click on view: the view itself, or a view it holds
     * (a row whose image is marked).
     */
    private static View findMarkedView(View view) {
        if (features.containsKey(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View marked = findMarkedView(group.getChildAt(i));
                if (marked != null) {
                    return marked;
                }
            }
        }
        return null;
    }

    /**
     * Handles a click on the view: its feature is no longer new, then the action runs after the
     * click (through the activity's task queue where it has one), unless the feature is pro and
     * the user is not premium, in which case the premium details are shown instead and the
     * action does not run.
     */
    public static void runAfterClick(View view, Runnable action) {
        View marked = findMarkedView(view);
        String feature = marked != null ? features.get(marked) : null;
        if (feature != null) {
            ElreVan_Api_FeatureManager.shareInstance().removeNewFeature(feature);
            refreshMark(marked);
        }
        Activity activity = findActivity(view.getContext());
        ElreVan_Api_User user = ElreVan_Api_User.shareInstance();
        if (activity instanceof TaskQueueProvider) {
            user.checkPremiumFeatureAndRun(activity, feature, action);
        } else if (feature != null && isLockedPro(feature)) {
            if (activity != null) {
                user.showPremiumVersionDetailFromActivity(activity, feature, action);
            }
        } else {
            view.post(action);
        }
    }

    public static void performAction(View view, Runnable action) {
        runAfterClick(view, action);
    }

    public static void showTipAndRun(View view, Runnable action) {
        runAfterClick(view, action);
    }

    public static void dismissTipAndRun(View view, Runnable action) {
        runAfterClick(view, action);
    }
}
