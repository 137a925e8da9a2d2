/*
 * Reads a name and an optional alpha from tokens; an absent alpha or -1 becomes 255.
 */
package app.editor;

public class AlphaEntry extends BaseParam {
	public int alpha=255;
	public String name;
	
	public AlphaEntry(String[] tokens) {
		super(tokens);
		if (tokens.length>0)
			name=tokens[0];
		if (tokens.length==2) {
			alpha=Integer.parseInt(tokens[1]);
			// Out-of-range alpha marks the entry invalid and returns before the -1 mapping.
			if (alpha>255 || alpha<-1) {
				setValid(false);
				return;
			}

		}
		if (alpha==-1)
			alpha=255;
		setValid(true);

	}

	public int getAlpha() {
		return alpha;
	}

	public String getName() {
		return name;
	}
}
