package un.broker.detailexitnote;

import so.kernel.core.Document;

/**
 * A detail exit note: its identification, company, declarant and validation date.
 */
public class D_DetailExitNote extends Document implements C_DetailExitNote {

	public D_DetailExitNote() {
		getKeys().define("INSTANCE_ID");
		ds("normal").define("IID", "LNG", "IDE/BAR", "IDE/CUO/COD", "IDE/YEA", "IDE/SER", "IDE/NBR", "CMP/COD", "DEC/COD",
				"VAL/DAT:Date");
	}
}
