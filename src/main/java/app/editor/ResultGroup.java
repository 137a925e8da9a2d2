package app.editor;

import java.util.List;

/**
 * Plain holder for a list of ResultItem entries and a separate count; setItems does not update
 * count.
 */
public class ResultGroup{
	public int count;
	public List<ResultItem> items;
	public int getCount() {
		return count;
	}
	public List<ResultItem> getItems() {
		return items;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setItems(List<ResultItem> items) {
		this.items = items;
	}
	
	
}
