/*
 * Stand-in for the host framework's sub-document: a set with "keys" and "normal", whose ds/de
 * also find the names under "normal".
 */
package so.kernel.core;

public class SubDocument extends DataSet {

	public SubDocument(String name, String... normalFields) {
		super(name);
		seg("keys");
		seg("normal").define(normalFields);
	}

	@Override
	public DataSet ds(String name) {
		DataSet set = super.ds(name);
		return set != null || super.ds("normal") == null ? set : super.ds("normal").ds(name);
	}

	@Override
	public DataField de(String name) {
		DataField field = super.de(name);
		return field != null || super.ds("normal") == null ? field : super.ds("normal").de(name);
	}

	@Override
	public boolean isEmpty() {
		return super.ds("normal").isEmpty();
	}
}
