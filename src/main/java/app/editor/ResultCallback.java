/*
 * Declares one no-argument callback invoked to report a result.
 */
package app.editor;

public interface ResultCallback {
	void onResult();
}
