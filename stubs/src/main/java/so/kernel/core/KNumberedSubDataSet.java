/*
 * Stand-in for the host framework's numbered set: sub-documents held by rank, made by the given
 * factory. Deleting one does not renumber the others.
 */
package so.kernel.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

public class KNumberedSubDataSet extends DataSet {

	private final Supplier<? extends DataSet> factory;

	public KNumberedSubDataSet(String name, Supplier<? extends DataSet> factory) {
		super(name);
		this.factory = factory;
	}

	@Override
	protected Map<String, Data> newChildren() {
		return new TreeMap<>(Comparator.comparingInt(Integer::parseInt));
	}

	/** "all" is the set of every sub-document. */
	@Override
	public DataSet ds(String name) {
		return "all".equals(name) ? this : super.ds(name);
	}

	public int countDocuments() {
		return children.size();
	}

	public DataSet getDocument(int rank) {
		return super.ds(String.valueOf(rank));
	}

	/** The sub-document of this rank, created when missing. */
	public DataSet at(int rank) {
		DataSet document = getDocument(rank);
		if (document == null) {
			document = factory.get();
			document.name = String.valueOf(rank);
			document.seg("keys").add("RNK").tryToSetContent(rank);
			addData(document);
		}
		return document;
	}

	public void deleteDocument(int rank) {
		children.remove(String.valueOf(rank));
		changed();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Enumeration<DataSet> getAllElements() {
		return (Enumeration) Collections.enumeration(getChildren());
	}

	/** Drops the empty sub-documents. */
	public void trim() {
		children.values().removeIf(Data::isEmpty);
	}
}
