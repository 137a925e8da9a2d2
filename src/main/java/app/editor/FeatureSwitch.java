/*
 * Two yes/no checks for implementers: general availability and pull-down availability.
 */
package app.editor;

public interface FeatureSwitch {

    boolean isAvailable();

    boolean isPullDownAvailable();
}
