package com.selterex.adapter;

/**
 * The simple Array wheel adapter
 *
 */
public class LocaWheelAdapter<T> implements WheelAdapter {

	/** The default length */
	public static final int DEFAULT_LENGTH = -1;

	/**
	 * Items are shown through toString(), so every element must be non-null for any index that
	 * getItem accepts.
	 */
	private T items[];// 集合数组
	private int length;
	private String format;
	/**
	 * Holds the text of the last item fetched by getItem, or null after an out-of-range index. It
	 * tracks the most recent call, not a selection.
	 */
	private String values=null;

	/**
	 * Constructor
	 * @param items the items
	 */
	public LocaWheelAdapter(T items[]) {
		this.items = items;
		this.length=DEFAULT_LENGTH;
	}

	/**
	 * Constructor
	 * @param items the items
	 * @param length the max items length
	 */
	public LocaWheelAdapter(T items[], int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index returns null and clears the stored value instead of throwing.
		if (index >= 0 && index < items.length) {
			setValue(items[index].toString());
			return items[index].toString();
		}
		setValue(null);
		return null;
	}

	public String getValues() {
		return values;
	}

	public void setValue(String value) {
		this.values = value;
	}

	@Override
	public int getItemsCount() {
		// The count is always the full array length.
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
