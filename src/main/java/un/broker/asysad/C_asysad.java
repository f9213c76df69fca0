/*
 * Event ids that the declaration's window binds to its rules; the four ATT_DOC ids all go to one
 * shared rule.
 */
package un.broker.asysad;

/**
 * Event ids of the declaration.
 */
public interface C_asysad {
	int PRINT = 1055;
	int PRINT_FIRST_PAGE = 2147;
	int ASSESSMENT_NOTICE = 4027;
	int RELEASE_ORDER = 4029;
	int EXAMINER_DETAILS = 11037;
	int ATT_DOC_NEW = 3124;
	int ATT_DOC_DELETE = 3125;
	int ATT_DOC_MODIFY = 3126;
	int ATT_DOC_REFRESH = 3127;
}
