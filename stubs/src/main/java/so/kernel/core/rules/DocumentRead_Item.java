/* Stand-in for the host framework's read item: a document found (its type) and its data; type 3 is none. */
package so.kernel.core.rules;

import so.kernel.core.DataSet;

public class DocumentRead_Item {

	private final int type;
	private final DataSet dataSet;

	public DocumentRead_Item(int type, DataSet dataSet) {
		this.type = type;
		this.dataSet = dataSet;
	}

	public int getType() {
		return type;
	}

	public DataSet getDataSet() {
		return dataSet;
	}
}
