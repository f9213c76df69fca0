package un.broker.itemexitnote;

import so.kernel.core.Document;

/**
 * An item exit note, identified by its office, year, serial and number.
 */
public class D_ItemExitNote extends Document implements C_ItemExitNote {

	public D_ItemExitNote() {
		ds("normal").define("IDE/CUO/COD", "IDE/YEA", "IDE/SER", "IDE/NBR");
	}
}
