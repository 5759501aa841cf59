/*
 * Maps fixed English prompt strings to localized string resources and falls back to the input when
 * a prompt is unknown. The lookup table is built on first use and held only through a
 * WeakReference, so the garbage collector may drop it and a later call rebuilds it.
 */
package app.error;

import com.ElreVan.Api.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class PromptTranslator {
    /**
     * Empty at first, and never synchronized, so concurrent first calls may each build a map, with
     * the last one assigned kept.
     */
    private static WeakReference<HashMap<String, Integer>> translationCache
            = new WeakReference<HashMap<String, Integer>>(null);

    /**
     * Example: "Done" resolves R.string.Done through ResourceStrings.getString, while "Hello"
     * comes back unchanged because its lookup returns 0.
     */
    public static String translate(String originalPrompt) {
        Integer resourceId = lookupStringResource(originalPrompt);
        return (resourceId != 0) ?
                ResourceStrings.getString(resourceId) : originalPrompt;
    }

    /**
     * Keys match exactly and are case-sensitive. Unknown prompts, including null, return 0.
     */
    public static Integer lookupStringResource(String originalPrompt) {
        HashMap<String, Integer> translationMap = translationCache.get();
        // The map is null on first use or after collection. The local variable keeps a strong
        // reference, so the map cannot vanish mid-lookup.
        if (translationMap == null) {
            translationMap = new HashMap<String, Integer>();
            translationMap.put("Tap to specify center point", R.string.SpecifyCenterPoint);
            translationMap.put("Drag or tap to specify radius", R.string.SpecifyRadius);
            translationMap.put("Type a numerical value", R.string.TypeNumericalValue);
            translationMap.put("Tap to specify first point", R.string.SpecifyFistPoint);
            translationMap.put("Drag or tap to specify next point", R.string.SpecifyNextPoint);
            translationMap.put("Type a numerical value or tap Done", R.string.TapDone);
            translationMap.put("Tap to specify first corner point", R.string.SpecifyFistCorner);
            translationMap.put("Drag or tap to specify other corner", R.string.SpecifyOtherCorner);
            translationMap.put("Tap to specify insertion point", R.string.SpecifyInsertionPoint);
            translationMap.put("Drag to draw a revision cloud", R.string.DrawCloud);
            translationMap.put("Drag to draw a freeline", R.string.DrawFreeline);
            translationMap.put("Drag or tap to specify end point", R.string.SpecifyEndPoint);
            translationMap.put("Tap to close measuring tool", R.string.CloseMeasuringTool);
            translationMap.put("Tap to specify base point", R.string.SpecifyBasePoint);
            translationMap.put("Drag or tap to specify second point", R.string.SpecifySecondPoint);
            translationMap.put("Drag or tap to specify third point", R.string.SpecifyThirdPoint);
            translationMap.put("Drag or tap to specify scale factor", R.string.SpecifyScaleFactor);
            translationMap.put("Drag or tap to specify rotation angle", R.string.SpecifyRotationAngle);
            translationMap.put("Choose attach type", R.string.ChooseAttachType);
            translationMap.put("Point", R.string.Point);
            translationMap.put("Region", R.string.Region);
            translationMap.put("Object", R.string.Object);
            translationMap.put("Tap to specify attach point", R.string.SpecifyAttachPoint);
            translationMap.put("Tap and drag to specify attach region", R.string.SpecifyAttachRegion);
            translationMap.put("Tap to specify attach object", R.string.SpecifyAttachObject);
            translationMap.put("Please don not attach to the same object!", R.string.DonnotAttachSameObject);
            translationMap.put("Tap or drag to specify dimension line location", R.string.SpecifyDimensionLine);
            translationMap.put("Tap to specify defining point", R.string.SpecifyDefiningPoint);
            translationMap.put("Select arc or circle", R.string.SelectArcOrCircle);
            translationMap.put("Select arc", R.string.SelectArc);
            translationMap.put("Delete", R.string.Delete);
            translationMap.put("Done", R.string.Done);
            translationMap.put("Tap to continue", R.string.TapToContinue);
            translationMap.put("Start Smartpen mode", R.string.StartpenMode);
            translationMap.put("Can't find match text", R.string.CannotFindMatchText);
            translationMap.put("Tap and drag to specify plot area", R.string.SelectPlotArea);
            translationMap.put("LoadingXref", R.string.LoadingXref);
            translationMap.put("Insert failed!", R.string.InsertBlockFailed);
            translationMap.put("Drag or tap to specify first source point", R.string.GetFirstSrcPt);
            translationMap.put("Drag or tap to specify first target point", R.string.GetFirstTargetPt);
            translationMap.put("Drag or tap to specify second source point", R.string.GetSecondSrcPt);
            translationMap.put("Drag or tap to specify second target point", R.string.GetSecondTargetPt);
            translationMap.put("Drag handler to adjust result", R.string.DragHandler);
            translationMap.put("Type your text here", R.string.TypeTextHere);
            translationCache = new WeakReference<HashMap<String, Integer>>(translationMap);
        }
        // containsKey guards the get, so an unknown prompt yields 0 and not null, which would
        // throw when translate unboxes it.
        if (translationMap.containsKey(originalPrompt)) {
            return translationMap.get(originalPrompt);
        }
        return 0;
    }
}
