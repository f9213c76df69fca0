/*
 * Stand-in for the host framework's data set: named children, fields and sets. ds/de give the
 * child or null, seg/add get or create it, clone is deep.
 */
package so.kernel.core;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataSet extends Data {

	protected Map<String, Data> children = newChildren();

	public DataSet() {
		this("");
	}

	public DataSet(String name) {
		super(name);
	}

	protected Map<String, Data> newChildren() {
		return new LinkedHashMap<>();
	}

	public DataSet ds(String name) {
		Data data = children.get(name);
		return data instanceof DataSet ? (DataSet) data : null;
	}

	public DataField de(String name) {
		Data data = children.get(name);
		return data instanceof DataField ? (DataField) data : null;
	}

	public DataSet seg(String name) {
		DataSet set = ds(name);
		return set != null ? set : (DataSet) addData(new DataSet(name));
	}

	public DataField add(String name) {
		DataField field = de(name);
		return field != null ? field : (DataField) addData(new DataField(name));
	}

	public Data addData(Data data) {
		data.parent = this;
		children.put(data.getName(), data);
		changed();
		return data;
	}

	public void setContent(Object content) {
		this.content = content;
		changed();
	}

	public Collection<Data> getChildren() {
		return new ArrayList<>(children.values());
	}

	public int sizePos() {
		return children.size();
	}

	/** Copies the other set's values into this one, creating what is missing. */
	public void copyFrom(DataSet other) {
		for (Data data : other.getChildren()) {
			if (data instanceof DataField) {
				add(data.getName()).copyFrom((DataField) data);
			} else if (ds(data.getName()) == null) {
				addData((Data) data.clone());
			} else {
				ds(data.getName()).copyFrom((DataSet) data);
			}
		}
	}

	/**
	 * Declares fields by path, e.g. "IDE/REG/DAT:Date"; the type after the colon is Date, Integer or
	 * BigDecimal, and a field without one holds what it is given.
	 */
	public void define(String... specs) {
		for (String spec : specs) {
			String[] parts = spec.split(":");
			String[] path = parts[0].split("/");
			DataSet set = this;
			for (int i = 0; i < path.length - 1; i++) {
				set = set.seg(path[i]);
			}
			DataField field = set.add(path[path.length - 1]);
			if (parts.length > 1) {
				field.setType(Map.of("Date", Date.class, "Integer", Integer.class, "BigDecimal", BigDecimal.class).get(parts[1]));
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		for (Data data : getChildren()) {
			data.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	@Override
	public boolean isEmpty() {
		return content == null && children.values().stream().allMatch(Data::isEmpty);
	}

	public void doDownwards(RunnableOnData runnable) {
		boolean checked = runnable.check(this);
		if (checked) {
			runnable.applyBeforeTree(this);
		}
		for (Data data : getChildren()) {
			if (data instanceof DataSet) {
				((DataSet) data).doDownwards(runnable);
			} else if (runnable.check(data)) {
				runnable.applyBeforeTree(data);
				runnable.applyAfterTree(data);
			}
		}
		if (checked) {
			runnable.applyAfterTree(this);
		}
	}

	@Override
	public Object clone() {
		DataSet copy = (DataSet) super.clone();
		copy.children = newChildren();
		for (Data data : children.values()) {
			Data child = (Data) data.clone();
			child.parent = copy;
			copy.children.put(child.getName(), child);
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("{");
		for (Data data : getChildren()) {
			text.append(text.length() > 1 ? ", " : "").append(data.getName()).append('=')
					.append(data instanceof DataField ? ((DataField) data).getString("") : data);
		}
		return text.append('}').toString();
	}

	public interface RunnableOnData {
		boolean check(Data data);

		void applyBeforeTree(Data data);

		void applyAfterTree(Data data);
	}
}
