/* Stand-in for the host framework's list of the operations a binder allows. */
package so.kernel.core;

public class Operations {

	public Operation getOperation(int id) {
		for (int i = 0; i < Operation.IDS.length; i++) {
			if (Operation.IDS[i] == id) {
				return new Operation(id, Operation.NAMES.get(i));
			}
		}
		return null;
	}
}
