/*
 * Hands out wheel items straight from the wrapped string array, indexing it without any bounds
 * check.
 */
package widget.wheel;

/**
 * 以字符串数组为内容的滚轮适配器
 */
public class NumericWheelAdapter {
	private String[] items;

	public NumericWheelAdapter(String[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return items[index];
	}
}
