package un.broker.admitmsel;

/**
 * Event ids of the item selection.
 */
public interface C_AdmItmSel {
	int EXAMINER_DETAILS = 2024;
}
