/*
 * Defines the declaration's data: flat header fields, then numbered ITM, WHS/INT and PRV lists.
 * Each numbered list builds its entries from the supplier it is given. ITM's supplier also creates
 * a fresh ATD/DOC list inside every new item. TEM/ATD holds the single attached document being
 * edited and the rank of the item it goes to.
 */
package un.broker.asysad;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDocument;

/**
 * The declaration: its header, its items with their attached documents, the previous documents
 * (PRV) and the warehouse stock rows built from them (WHS/INT).
 */
public class D_asysad extends Document implements C_asysad {

	public D_asysad() {
		getKeys().define("INSTANCE_ID");
		DataSet normal = ds("normal");
		normal.define("IDE/BAR", "IDE/CUO/COD", "IDE/CUO/NAM", "IDE/TYP/SAD", "IDE/TYP/PRC", "IDE/REG/SER", "IDE/REG/NBR",
				"IDE/REG/DAT:Date", "IDE/AST/SER", "IDE/AST/NBR", "IDE/AST/DAT:Date", "IDE/PST/NBR", "PTY/NBR/ITM:Integer", "PTY/FLW",
				"PTY/WDE:Date", "DEC/COD", "DEC/NAM", "DEC/REF/YER", "DEC/REF/NBR", "AST/RYR", "AST/AYR", "CMP/CON/COD", "CMP/EXP/COD",
				"TEM/ATD/ITM:Integer", "TEM/ATD/COD", "TEM/ATD/NAM", "TEM/ATD/AUT", "TEM/ATD/REF", "TEM/ATD/IMG", "TEM/ATD/DAT:Date",
				"LNG", "LCT");
		normal.seg("SCN");
		normal.addData(new KNumberedSubDataSet("ITM", () -> {
			SubDocument item = new SubDocument("ITM", "TAR/HSC/NB1", "TAR/HSC/NB2", "TAR/HSC/NB5", "TAR/PRC/EXT",
					"VIT/WGT/NET:BigDecimal", "SUP/QTY:BigDecimal", "LNK/PRV/DOC");
			// Attached documents are numbered per item under that item's ATD segment, not at the
			// declaration level.
			item.ds("normal").seg("ATD").addData(new KNumberedSubDataSet("DOC", DS_Att::new));
			return item;
		}));
		normal.seg("WHS").addData(new KNumberedSubDataSet("INT", () -> new SubDocument("INT", "ITM/NBR", "PRV/IDE/CUO/COD",
				"PRV/IDE/REG/SER", "PRV/IDE/REG/NBR", "PRV/IDE/REG/YER", "PRV/ITM/NBR", "TAR/COD", "CTY/COD", "CMP/COD", "QTY/WGT",
				"QTY/SUP")));
		// Each PRV entry's ARC holds the rank of the item it belongs to; the previous-documents
		// page shows it as the item, and suspense lookups match on it.
		normal.addData(new KNumberedSubDataSet("PRV", () -> new SubDocument("PRV", "ARC:Integer", "IDE/CUO/COD", "IDE/REG/SER",
				"IDE/REG/NBR:Integer", "IDE/REG/DAT:Integer", "TAR/HSC/ART:Integer", "TAR/HSC/NB1", "TAR/HSC/NB2", "TAR/HSC/NB5",
				"VIT/WGT/NET:BigDecimal", "SUP/QTY:BigDecimal", "GDS/ORG/CTY")));
	}
}
