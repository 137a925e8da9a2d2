package app.editor;

public abstract class Callback {
  public abstract void onResult(a9 customMedia);
  public abstract void onDone();
}
