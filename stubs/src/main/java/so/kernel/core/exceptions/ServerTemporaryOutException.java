/* Stand-in for the host framework's "server temporarily out" exception. */
package so.kernel.core.exceptions;

public class ServerTemporaryOutException extends Exception {
	private static final long serialVersionUID = 1L;
}
