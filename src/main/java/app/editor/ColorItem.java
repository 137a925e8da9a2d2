/*
 * Marker type with no members, used as the value IndicatorDrawer draws.
 */
package app.editor;

public interface ColorItem {

}
