/* Stand-in for the shared library's reference-data verifier. */
package un.kernel.core;

import java.util.Date;

public interface ArefHTCompatible {

	/** Whether the two-character procedure code is a suspense procedure on the date. */
	boolean isSuspenseProcedure(String procedure, Date date);
}
