/*
 * Declares callbacks for selection, draw, measure and share button presses by index, plus for
 * opening and closing unit editor views.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

public interface ZWSubToolsbarDelegate {
	void didSelectSelectionButton(int index);
	void didSelectDrawButton(int index);
	void didSelectMeasureButton(int index);
	void didSelectShareButton(int index);
	
	void showUnitEditorView(double[] unitDisplayValues, int[] dimsChanged, int dimensionCount);
	void finishUnitEditor();
	void finishUnitView();
}
