package toolsbar;

/**
 * Takes the values of a unit bar: the main toolbar opens the unit editor with them, the touched
 * field given by index.
 */
public interface UnitValueReceiver {
    void showUnitEditor(double[] values, int[] types, int index);
}
