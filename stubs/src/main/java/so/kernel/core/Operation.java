/* Stand-in for the host framework's operation: an id and a name. */
package so.kernel.core;

import java.util.List;

public class Operation {

	static final List<String> NAMES = List.of("New", "View", "Modify", "Store", "Update", "Delete", "Print");
	static final int[] IDS = { 1, 2, 3, 257, 258, 259, 261 };

	private final int id;
	private final String name;

	public Operation(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The operation of this name; an unknown name gets id 0. */
	public static Operation named(String name) {
		int index = NAMES.indexOf(name);
		return new Operation(index < 0 ? 0 : IDS[index], name);
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHumanName() {
		return name;
	}
}
