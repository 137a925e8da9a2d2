package app.editor;

/**
 * Three independent ints with no range checks. The fields are public, so they can change without
 * the setters.
 */
public class TripleIntState implements ColorItem {
	public int third;
	public int first;
	public int second;

	/**
	 * @return the first
	 */
	public int getFirst() {
		return first;
	}

	/**
	 * @return the second
	 */
	public int getSecond() {
		return second;
	}

	/**
	 * @return the third
	 */
	public int getThird() {
		return third;
	}

	/**
	 * @param first the first to set
	 */
	public void setFirst(int first) {
		this.first = first;
	}

	/**
	 * @param second the second to set
	 */
	public void setSecond(int second) {
		this.second = second;
	}

	/**
	 * @param third the third to set
	 */
	public void setThird(int third) {
		this.third = third;
	}
}
