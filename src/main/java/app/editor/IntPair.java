/*
 * Mutable holder of two ints, reachable both as public fields and through getters and setters;
 * both start at zero.
 */
package app.editor;

public class IntPair {
    public int first;
    public int second;

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }
}
