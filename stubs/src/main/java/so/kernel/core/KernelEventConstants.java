/* Stand-in for the host framework's event ids. */
package so.kernel.core;

public interface KernelEventConstants {
	int DOCUMENT_VERIFY = -1;
	int DO_CLOSE_DOCUMENT = -2;
	int OPERATION_DONE = -3;
	int START_OPERATION = -4;
	int SEND_MAIL = -5;
}
