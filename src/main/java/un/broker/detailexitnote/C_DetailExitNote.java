package un.broker.detailexitnote;

/**
 * Event ids of the detail exit note.
 */
public interface C_DetailExitNote {
	int PRINT_EXIT_NOTE = 2035;
}
