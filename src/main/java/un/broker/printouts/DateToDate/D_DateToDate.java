package un.broker.printouts.DateToDate;

import so.kernel.core.Document;

/**
 * The date-to-date report's criteria: the period, and the address the report is mailed to.
 */
public class D_DateToDate extends Document implements C_DateToDate {

	public D_DateToDate() {
		ds("normal").define("DAT/FRM:Date", "DAT/TO:Date", "EML");
	}
}
