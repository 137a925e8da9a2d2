/*
 * Declares an empty abstract generic class with two type parameters.
 */
package app.editor;

public abstract class GenericBase<T, V> {
}
