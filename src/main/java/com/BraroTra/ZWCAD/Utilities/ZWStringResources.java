/*
 * Translates fixed English prompt texts into localized strings. getStringId looks the exact text
 * up in a table built on first use and held only through a weak reference, so it is rebuilt after
 * garbage collection; getString then reads the localized text through ZWLocalizationString, whose
 * context must already be set, or returns the input unchanged when the text is not in the table.
 */
package com.BraroTra.ZWCAD.Utilities;

import com.BraroTra.ZWCAD.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class ZWStringResources {
	/**
	 * Starts empty so the first lookup builds the table.
	 */
	private static WeakReference<HashMap<String, Integer>> s_stringMap = new WeakReference<HashMap<String, Integer>>(null);
	
	public static Integer getStringId(String string) {
		// The referent is copied into a local so the table stays reachable for the rest of this
		// call.
		HashMap<String, Integer> map = s_stringMap.get();
		if (map == null) {
			map = new HashMap<String, Integer>();

			map.put("Tap to specify center point", R.string.SpecifyCenterPoint);
			map.put("Drag or tap to specify radius", R.string.SpecifyRadius);
			map.put("Type a numerical value", R.string.TypeNumericalValue);
			
			map.put("Tap to specify first point", R.string.SpecifyFistPoint);
			map.put("Drag or tap to specify next point", R.string.SpecifyNextPoint);
			map.put("Type a numerical value or tap Done", R.string.TapDone);
			
			map.put("Tap to specify first corner point", R.string.SpecifyFistCorner);
			map.put("Drag or tap to specify other corner", R.string.SpecifyOtherCorner);
			
			map.put("Tap to specify insertion point", R.string.SpecifyInsertionPoint);
			
			map.put("Drag to draw a cloud", R.string.DrawCloud);
			map.put("Drag to draw a freeline", R.string.DrawFreeline);
			
			map.put("Drag or tap to specify end point", R.string.SpecifyEndPoint);
			map.put("Tap to close measuring tool", R.string.CloseMeasuringTool);
			map.put("Tap to specify base point", R.string.SpecifyBasePoint);
			map.put("Drag or tap to specify second point", R.string.SpecifySecondPoint);
			map.put("Drag or tap to specify third point", R.string.SpecifyThirdPoint);
			map.put("Drag or tap to specify scale factor", R.string.SpecifyScaleFactor);
			map.put("Drag or tap to specify rotation angle", R.string.SpecifyRotationAngle);
			map.put("Drag or tap to specify mirror angle", R.string.SpecifyMirrorAngle);
			
			map.put("Choose attach type", R.string.ChooseAttachType);
			map.put("Point", R.string.Point);
			map.put("Region", R.string.Region);
			map.put("Object", R.string.Object);
			map.put("Tap to specify attach point", R.string.SpecifyAttachPoint);
			map.put("Tap and drag to specify attach region", R.string.SpecifyAttachRegion);
			map.put("Tap to specify attach object", R.string.SpecifyAttachObject);
			map.put("Please don't attach to the same object!", R.string.DonnotAttachSameObject);
			
			map.put("Tap or drag to specify dimension line location", R.string.SpecifyDimensionLine);
			map.put("Tap to specify defining point", R.string.SpecifyDefiningPoint);
			map.put("Select arc or circle", R.string.SelectArcOrCircle);
			map.put("Select arc", R.string.SelectArc);

			map.put("Delete", R.string.Delete);
			map.put("Done", R.string.Done);
			map.put("Tap to continue", R.string.TapToContinue);

			map.put("Start Smartpen mode", R.string.StartpenMode);
			map.put("Can't find match text", R.string.CannotFindMatchText);

			// Two threads arriving while the table is missing each build an identical table; the
			// last one stored is kept.
			s_stringMap = new WeakReference<HashMap<String, Integer>>(map);
		}
		
		// Keys match exactly, including case, punctuation and spacing: "Select arc" is found,
		// "select arc" gives 0.
		if (map.containsKey(string)) {
			return map.get(string);
		}

		return 0;
	}

	public static String getString(String string) {
		Integer stringId = getStringId(string);

		// 0 means not found, so unknown prompts pass through in English; a null input also gives 0
		// and comes back as null.
		return stringId != 0 ? ZWLocalizationString.getStringById(stringId) : string;
	}
}
