/*
 * Tracks which features are marked new and which are paid, and supplies display titles for paid
 * features. The new set persists in default SharedPreferences under NewFeatures, while the paid
 * set and the feature-to-string-resource map are rebuilt in code by loadFeatures. Feature names
 * form a hierarchy through underscores, such as ExportTools_PDF under ExportTools. isNewFeature
 * matches by prefix, and removing a new feature notifies observers for it and then for each
 * ancestor left with no new descendants. setAppContext must be called before getInstance or
 * getFeatureTitle, since both read through that context.
 */
package app.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.ElreVan.Api.publicApi.ElreVan_Api_FeatureManager;
import com.BraroTra.ZWCAD.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class NewFeatureManager extends ElreVan_Api_FeatureManager {
    /**
     * Exact names of features still marked new; loadFeatures replaces this set rather than
     * clearing it.
     */
    private HashSet<String> newFeatures = new HashSet<>();
    private HashSet<String> proFeatures = new HashSet<>();
    /**
     * Maps feature names to string resource ids for titles; the export and share entries have no
     * mapping and are titled directly in getFeatureTitle.
     */
    private HashMap<String, Integer> featureStringIds = new HashMap<>();
    private static Context appContext;
    private static NewFeatureManager instance;

    /**
     * Lazily creates the instance on first call and loads the saved new features into it.
     */
    public static NewFeatureManager getInstance() {
        if (instance == null) {
            instance = new NewFeatureManager();
            instance.loadFeatures(false);
        }
        return instance;
    }

    // Notifies the parent feature once none of its children is new any more, walking up the "_" hierarchy.
    private void notifyParentFeatureChanged(String featureName) {
        // The parent name is every part but the last, e.g. LayerTools_Create_A gives
        // LayerTools_Create; a name without an underscore has no parent and ends the walk.
        String[] parts = featureName.split("_");
        if (parts.length != 1) {
            StringBuilder parent = new StringBuilder();
            parent.append(parts[0]);
            for (int i = 1; i < parts.length - 1; i++) {
                parent.append("_");
                parent.append(parts[i]);
            }
            String parentName = parent.toString();
            boolean noOtherChild = true;
            Iterator<String> it = this.newFeatures.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                // Prefix test, so any remaining new name that begins with the parent text, even
                // one with no underscore after it, keeps the parent marked.
                if (it.next().startsWith(parentName)) {
                    noOtherChild = false;
                    break;
                }
            }
            if (noOtherChild) {
                setChanged();
                notifyObservers(parentName);
                // Recurses upward, e.g. from A_B to A, notifying each ancestor in turn until one
                // still has a new descendant.
                notifyParentFeatureChanged(parentName);
            }
        }
    }

    private void saveNewFeatures() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores a copy of the set rather than the live field.
        editor.putStringSet("NewFeatures", new HashSet<>(this.newFeatures));
        editor.commit();
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public String getFeatureTitle(String featureName) {
        String title = "";
        Resources resources = appContext.getResources();
        if (featureName.equals("ExportTools_DWF")) {
            title = String.format(resources.getString(R.string.ExportType), "DWF");
        } else if (featureName.equals("ExportTools_PDF")) {
            title = String.format(resources.getString(R.string.ExportType), "PDF");
        } else if (featureName.equals("ExportTools_OBJ")) {
            title = String.format(resources.getString(R.string.ExportType), "OBJ");
        } else if (featureName.equals("ShareTools_DWF")) {
            title = String.format(resources.getString(R.string.ShareToFormat), "DWF");
        } else if (featureName.equals("ShareTools_PDF")) {
            title = String.format(resources.getString(R.string.ShareToFormat), "PDF");
        } else {
            try {
                // An unmapped name makes get return null, and intValue then throws; the catch
                // prints the exception and the empty title is returned.
                title = resources.getString(this.featureStringIds.get(featureName).intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return title;
    }

    public void loadFeatures(boolean fromReset) {
        this.newFeatures = new HashSet<>();
        // With fromReset the in-memory set is emptied and that empty set is persisted, clearing
        // every saved new mark; otherwise the saved set is copied in.
        if (fromReset) {
            saveNewFeatures();
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            // addAll copies the stored set, so later removals never modify the instance
            // SharedPreferences returned.
            this.newFeatures.addAll(preferences.getStringSet("NewFeatures", new HashSet<>()));
        }
        this.proFeatures = new HashSet<>();
        this.proFeatures.add("More_NewFile");
        this.featureStringIds.put("More_NewFile", R.string.CreateDrawing);
        this.proFeatures.add("PasswordLock");
        this.featureStringIds.put("PasswordLock", R.string.LockPassword);
        this.proFeatures.add("DrawTools_InsertBlock");
        this.featureStringIds.put("DrawTools_InsertBlock", R.string.EditBlock);
        this.proFeatures.add("LayerTools_CreateLayer");
        this.featureStringIds.put("LayerTools_CreateLayer", R.string.EditLayer);
        this.proFeatures.add("LayerTools_ChangeColor");
        this.featureStringIds.put("LayerTools_ChangeColor", R.string.EditLayer);
        this.proFeatures.add("LayerTools_SwitchCLayer");
        this.featureStringIds.put("LayerTools_SwitchCLayer", R.string.EditLayer);
        this.proFeatures.add("LayerTools_RenameLayer");
        this.featureStringIds.put("LayerTools_RenameLayer", R.string.EditLayer);
        this.proFeatures.add("LayerTools_DeleteLayer");
        this.featureStringIds.put("LayerTools_DeleteLayer", R.string.EditLayer);
        this.proFeatures.add("ExportTools_DWF");
        this.proFeatures.add("ExportTools_PDF");
        this.proFeatures.add("ExportTools_OBJ");
        this.proFeatures.add("ShareTools_DWF");
        this.proFeatures.add("ShareTools_PDF");
        this.proFeatures.add("SearchTools");
        this.featureStringIds.put("SearchTools", R.string.TextSearch);
        this.proFeatures.add("Edit_EditBlock");
        this.featureStringIds.put("Edit_EditBlock", R.string.EditBlock);
        this.proFeatures.add("Edit_BlockInsert");
        this.featureStringIds.put("Edit_BlockInsert", R.string.EditBlock);
        this.proFeatures.add("DraftSetting_Precision");
        this.featureStringIds.put("DraftSetting_Precision", R.string.PrecisionSetting);
        this.proFeatures.add("MarkTools_AnnotationImage");
        this.featureStringIds.put("MarkTools_AnnotationImage", R.string.MultimediaAnnotation);
    }

    @Override
    public Drawable getCustomProDrawble(Context context, String featureName) {
        // Every feature gets the same pro mark icon, whatever its name.
        return context.getDrawable(R.drawable.icon_pro_mark);
    }

    @Override
    public boolean isNewFeature(String featureName) {
        if (featureName == null || featureName.isEmpty()) {
            return false;
        }
        Iterator<String> it = this.newFeatures.iterator();
        while (true) {
            if (it.hasNext()) {
                // The prefix match lets a group name report true while any feature beneath it is
                // new, e.g. ExportTools while ExportTools_PDF is new.
                if (it.next().startsWith(featureName)) {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isProFeature(String featureName) {
        if (featureName == null || featureName.isEmpty()) {
            return false;
        }
        // Exact match only, unlike isNewFeature, so a group name is not itself a pro feature.
        return this.proFeatures.contains(featureName);
    }

    @Override
    public void removeNewFeature(String featureName) {
        // Only an exact stored name is removed, and the set is saved before observers hear about
        // the change.
        if (featureName != null && !featureName.isEmpty() && this.newFeatures.contains(featureName)) {
            this.newFeatures.remove(featureName);
            saveNewFeatures();
            setChanged();
            notifyObservers(featureName);
            notifyParentFeatureChanged(featureName);
        }
    }
}
