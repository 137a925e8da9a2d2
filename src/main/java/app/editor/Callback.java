/*
 * Declares two abstract hooks: one is handed a FragmentManager and the other signals completion.
 */
package app.editor;

import androidx.fragment.app.FragmentManager;

public abstract class Callback {
  public abstract void onResult(FragmentManager customMedia);
  public abstract void onDone();
}
