/*
 * Abstract Runnable that adds no members; subclasses must supply run.
 */
package app.editor;

public abstract class RunnableTask implements Runnable
{
}
