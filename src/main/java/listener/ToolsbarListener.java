package listener;

import toolsbar.UnitValueReceiver;

/**
 * What the viewer's bars ask of the main toolbar: another bar (an index of its queue: 0 closes
 * the bar, 21 the unit panel), the end of unit input, or focus moved to a unit input. With null
 * arrays, onInputFocused keeps the values the editor holds.
 */
public interface ToolsbarListener extends UnitValueReceiver {
    void selectBar(int barIndex);

    void closeUnitEditor();

    void onInputFocused(double[] values, int[] types, int index);
}
