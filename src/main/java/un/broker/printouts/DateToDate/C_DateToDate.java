package un.broker.printouts.DateToDate;

/**
 * Event ids of the date-to-date report.
 */
public interface C_DateToDate {
	/** The middle event that makes and mails the report. */
	int REPORT = 2060;
}
