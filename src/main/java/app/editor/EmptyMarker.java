package app.editor;

/**
 * Marker interface.
 */

public interface EmptyMarker
{
}
