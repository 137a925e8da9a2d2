/*
 * Pairs a code with a label; the four-argument constructor ignores mode and flags.
 */
package app.editor;

public class LabeledId
{
    public int code;
    public String label;

    public LabeledId() {}

    public LabeledId(int code, String label, int mode, long flags) {
        this.code = code;
        this.label = label;
    }
}
