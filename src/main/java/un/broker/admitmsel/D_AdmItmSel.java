package un.broker.admitmsel;

import so.kernel.core.Document;

/**
 * An item selection of a declaration, identified by the declaration's office and registration.
 */
public class D_AdmItmSel extends Document implements C_AdmItmSel {

	public D_AdmItmSel() {
		getKeys().define("INSTANCE_ID");
		ds("normal").define("IDE/CUO/COD", "IDE/REG/YER", "IDE/REG/SER", "IDE/REG/NBR");
	}
}
