/*
 * Stand-in for the host framework's data field: a value of an optional type; text set on a typed
 * field is converted (dates as yyyy-MM-dd), and blank text clears it.
 */
package so.kernel.core;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataField extends Data {

	private Class<?> type;
	private Object originalContent;

	public DataField(String name) {
		super(name);
	}

	public DataField(String name, Object content) {
		super(name);
		this.content = content;
	}

	void setType(Class<?> type) {
		this.type = type;
	}

	/** Sets the value, converted to the field's type; false, and no change, when it does not convert. */
	public boolean tryToSetContent(Object value) {
		try {
			content = convert(value);
		} catch (Exception e) {
			return false;
		}
		changed();
		return true;
	}

	private Object convert(Object value) throws Exception {
		if (value instanceof String && ((String) value).trim().isEmpty()) {
			return null;
		}
		if (value == null || type == null || type.isInstance(value)) {
			return value;
		}
		String text = value instanceof Date ? format((Date) value) : value.toString().trim();
		if (type == Date.class) {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} else if (type == Integer.class) {
			return new BigDecimal(text).intValueExact();
		} else if (type == BigDecimal.class) {
			return new BigDecimal(text);
		}
		return text;
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public void copyFrom(DataField other) {
		tryToSetContent(other == null ? null : other.getContent());
	}

	public void changeOriginalContent() {
		originalContent = content;
	}

	public String getString(String whenEmpty) {
		if (content == null) {
			return whenEmpty;
		}
		return content instanceof Date ? format((Date) content) : content.toString();
	}

	public String getContentString() {
		return getString(null);
	}

	public Integer getContentInteger() {
		return content == null ? null : getInt(0);
	}

	/** The value as a whole number; -1 when empty or not a number. */
	public int getInt() {
		return getInt(-1);
	}

	public int getInt(int whenEmpty) {
		try {
			return content instanceof Number ? ((Number) content).intValue() : Integer.parseInt(content.toString().trim());
		} catch (Exception e) {
			return whenEmpty;
		}
	}

	@Override
	public boolean isEmpty() {
		return content == null;
	}
}
