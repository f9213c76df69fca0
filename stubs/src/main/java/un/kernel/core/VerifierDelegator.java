/*
 * Stand-in for the shared library's verifier lookup. The host's reference data are not to be
 * had: the suspense procedures are those listed in the configuration's "suspense.procedures".
 */
package un.kernel.core;

import java.util.Arrays;

import so.kernel.core.Document;
import un.globalConfig.util.GlobalConfigUtilities;

public class VerifierDelegator {

	public static ArefHTCompatible getVerifier(Document document) {
		return (procedure, date) -> Arrays.asList(GlobalConfigUtilities.getProperty("suspense.procedures").split(","))
				.contains(procedure);
	}
}
