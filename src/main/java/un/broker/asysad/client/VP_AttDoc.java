/*
 * Shows a declaration's identification header as read-only fields and manages its attached
 * documents. The editing fields, the New/Refresh buttons and the Modify/Delete menu items all work
 * on the TEM.ATD record, while a table lists the rows supplied by a TableFacetControllerSAD.
 * initFacets binds every control to document data, creates that controller and then calls
 * initTableFacet, which needs the controller. initRules disables the header and, depending on the
 * started operation and the operation class name, the attached-document controls. The shared
 * controller is also read by the cell renderer and the row popup, whose show() refuses to open
 * while it is null.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KOptionPane;
import so.swing.i18n.format.DateFormatProxy;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.clientUtils.PopupMenu;
import un.broker.clientUtils.TableFacetControllerSAD;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;

@SuppressWarnings("serial")
public class VP_AttDoc extends AWVisualTemplate{

	private static final long serialVersionUID = 1L;

	// ------------- Contrôles -----------------------
	public transient KBarCode Lbl_BarCode = new KBarCode();
	/**
	 * Every header field from here to Fld_AssDat is disabled in initRules, so these fields only
	 * display the declaration's identification.
	 */
	private transient ElfField Fld_Model = elfFieldPool.getElfField();
	private transient ElfField Fld_Regime = elfFieldPool.getElfField();
	private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegYear = elfFieldPool.getElfField();

	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
	private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
	private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();
	private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
	private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
	/**
	 * Bound in initFacets to TEM.ATD.AUT with the choices "" and "EXEMPTION"; "EXEMPTION" is the
	 * value the scan menu item checks before querying the server.
	 */
	private transient KComboBox Fld_Aut = new KComboBox();
	private transient ElfField Fld_Cod = elfFieldPool.getElfField();
	private transient ElfField Fld_Nam = elfFieldPool.getElfField();
	
	/**
	 * A blank reference makes the renderer paint that table row in the error background, and the
	 * multimedia menu on this field stores the scanned image in IMG.
	 */
	private transient ElfField Fld_Ref = elfFieldPool.getElfField();
	private transient ElfField Fld_Dat = elfFieldPool.getElfField();
	private transient ElfField Fld_Itm = elfFieldPool.getElfField();
	/**
	 * Both buttons share the same bounds, so updVisibleButton decides which one the user sees;
	 * each click fires its event with the TEM.ATD data set as source.
	 */
	private transient KButton Btn_add = createButton("New", C_asysad.ATT_DOC_NEW);
	private transient KButton Btn_upd = createButton("Refresh", C_asysad.ATT_DOC_REFRESH);
	
	// ----- Paramètrage du Tableau
	private int localRowHeight = 20;
	/**
	 * Used by the renderer only for a selected row whose reference is not blank.
	 */
	private Color selectedBackground = new Color(0, 0, 111);
	private Color selectedForeground = new Color(255, 255, 255);	
	
	/**
	 * Switches the buttons and seven TEM.ATD data fields together, including IMG, which has no
	 * field of its own and is reached through the menu on Fld_Ref.
	 */
	public void enableAttachedDocPanel(boolean action){
		
		//Boutons
		Btn_add.setEnabled(action);
		Btn_upd.setEnabled(action);
		
		DataField[] fields = new DataField[] { 
				ds("TEM").ds("ATD").de("ITM"),
				ds("TEM").ds("ATD").de("COD"),
				ds("TEM").ds("ATD").de("NAM"),
				ds("TEM").ds("ATD").de("AUT"),
				ds("TEM").ds("ATD").de("REF"),
				ds("TEM").ds("ATD").de("IMG"),
				ds("TEM").ds("ATD").de("DAT")
			};
		
		for(DataField df :fields){
			df.setEnabled(action);
		}
	}
	
	/**
	 * Returns the live combo box rather than a copy, so callers can change its state directly.
	 */
	public KComboBox getAuthorityField(){
		return Fld_Aut;
	}
	
	/**
	 * Passed to the KTable and also used by colorForRow when the renderer paints an unselected row
	 * without error.
	 */
	private Color evenColor = new Color(237,243,254);// #EDF3FE
	private Color oddColor = new Color(204,200,250);// #CCC8FA
	/**
	 * Overrides both sizing paths so that the header is resized whichever one the layout uses.
	 */
	private transient KTable attDocTable = new KTable(getDefaultJLabelFont(),
			localRowHeight, true, evenColor, oddColor,
			getDefaultJLabelBackground(),
			getDefaultJLabelForeground()) {
		public void setPreferredSize(Dimension preferredSize) {
			super.setPreferredSize(preferredSize);
			correctHeader(preferredSize);
		}

		public void setSize(Dimension d) {
			super.setSize(d);
			correctHeader(d);

		}

		// Widens the header so it keeps covering the table after a resize
		private void correctHeader(Dimension newSize) {
			// The header only ever grows: for a new width of 890 and a header width of 890 or
			// less, the header becomes 990 wide and (int)(20 * 1.4) = 28 high.
			if (this.getTableHeader().getWidth() <= newSize.getWidth()) {
				Dimension headerSize = new Dimension(newSize.width + 100,
						(int) (localRowHeight * 1.4));
				this.getTableHeader().setPreferredSize(headerSize);
			}
		}
	};
	/**
	 * Gets its table view only in initTableFacet, so it stays empty until initFacets has run.
	 */
	private transient JScrollPane spAttDoc = new JScrollPane();

	//--------- Table Facet -------------------------
	private transient TableFacetControllerSAD controller;
		
	// -------- RENDERER ----------------------------------------------------
	private class AttachedCellRenderer implements TableCellRenderer {
		/**
		 * A single label is reused for every cell, so each call must reset its text, colors, font
		 * and border.
		 */
		private JLabel component = new JLabel();
		private Border emptyBorder;

		public AttachedCellRenderer() {
			super();
			// The label must be opaque, or the background colors set below would never be painted.
			component.setOpaque(true);
			emptyBorder = new EmptyBorder(5, 5, 5, 5);
		}

		/**
		 * Sets the text, looks up the row's data set, flags the row as an error when its reference
		 * is blank, then picks colors from the selection and error flags and a border from focus.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			component.setText(getText(value));
			// The view row index is passed unchanged as the controller's index; when no data set
			// is found, the label keeps its colors and border from the previously rendered cell.
			DataSet attDoc = controller.getAttDoc(row);
			if (attDoc == null)
				return component;
			// Whitespace is trimmed first, so a reference of "   " counts as missing, just like an
			// absent one.
			boolean error = "".equals(attDoc.de("REF").getString("").trim());
			if (isSelected) {
				component.setForeground(selectedForeground);
				if (error) {
					component.setBackground(getDefaultFocusedErrorJTextFieldBackground());
				} else {
					component.setBackground(selectedBackground);
				}
			} else {
				component.setForeground(UIManager.getColor("Table.foreground"));
				if (error) {
					component.setBackground(getDefaultErrorJTextFieldBackground());
				} else {
					component.setBackground(colorForRow(row));
				}
			}
			component.setFont(getDefaultJTextFieldFont());

			// Only the focused cell gets the look-and-feel highlight border; all other cells get
			// the 5-pixel empty border.
			if (hasFocus) {
				component.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				component.setBorder(emptyBorder);
			}
			return component;
		}

		/**
		 * Null gives null text; Date values use the "Date" format from FormatDictionary, which is
		 * cast to DateFormatProxy; everything else uses toString().
		 */
		private String getText(Object value) {
			if (value == null)
				return null;
			return Date.class.isInstance(value) ? ((DateFormatProxy) FormatDictionary.getInstance().getDateFormat("Date")).getDateFormat().format(value) 
					: value.toString();
		}
	}

	// ---------- Constructeur -----------
	public VP_AttDoc() {
		// Sets the page's name and its 925 by 925 size before the controls are created.
		super("asybrk.SAD" , 925, 925);
		initVisualControlsI18n();
		
	}

	// ----------------- Initialisation de l'interface -----------------------
	public void initVisualControls() {
		// All controls use absolute coordinates, so moving one control can overlap another.
		addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Attached Documents Page"));
		
		// ---------- Entête ----------
		addTitledBorder(10, 45, 915, 285, "");
		

		add(20, 60, 100, 20, lng("Customs Office"));
		add(380, 80, 250, 20, lng("Identification of the declaration"));
		
		add(20, 121, 41, 20, lng("Model"));
		add(100, 120, 160, 20, lng("Customs reference"));
		add(20, 180, 100, 20, lng("Declarant"));
		add(380, 120, 160, 20, lng("Declarant reference"));
		// When the property equals "Y", the assessment block starts 10 pixels further left to
		// leave room for the "/" label and the post-entry number field.
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550, 120, 150, 20, lng("Assessment reference"));
			add(712, 140, 3, 20, "/");
			add(840, 120, 80, 20, lng("Nbr of Items"));
		} else {
			add(560, 120, 150, 20, lng("Assessment reference"));
			add(840, 120, 80, 20, lng("Nbr of Items"));
		}

		// ---------- Table ----------
		add(50, 370, 100, 18, lng("Item"));
		add(90, 370, 100, 20, lng("Code"));
		add(155, 370, 100, 20, lng("Description"));
		add(460, 370, 125, 20,  lng("Authority"));
		add(515, 370, 100, 20,  lng("Reference"));
		add(825, 370, 100, 20, lng("Date"));


		// The barcode control is placed first and then given its fixed drawing properties.
		add(380, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
		setBarcodeProperties(Lbl_BarCode);

		// ---------- Entête ----------
		add(20, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
		add(70, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
		
		add(20, 140, 30, 20, Fld_Model, lng("Model of Declaration"));
		add(60, 140, 10, 20, Fld_Regime, lng("General Regime"));
		add(100, 140, 40, 20, Fld_RegYear, lng("Registration Year"));
		add(150, 140, 15, 20, Fld_RegSer, lng("Registration serial"));
		add(170, 140, 100, 20, Fld_RegNbr, lng("Registration number"));
		add(280, 140, 80, 20, Fld_RegDat, lng("Registration Date"));

		add(380, 140, 40, 20, Fld_DecYea, lng("Declarant reference Year"));
		add(430, 140, 100, 20, Fld_DecRef, lng("Declarant reference number"));
		add(20, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
		add(20, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));

		
		if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))) {
			add(550, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			add(600, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(620, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(727, 140, 18, 20, Fld_PstNum, lng("Post-entry nb."));
			add(749, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
		} else {
			add(560, 140, 40, 20, Fld_AssYea, lng("Assessment Year"));
			add(610, 140, 15, 20, Fld_AssSer, lng("Assessment Serial"));
			add(630, 140, 100, 20, Fld_AssNbr, lng("Assessment Number"));
			add(740, 140, 80, 20, Fld_AssDat, lng("Assessment Date"));
		}

		if ("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))) {
			add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		} else {
			add(840, 140, 30, 20, Fld_NbrItm, lng("Number of items"));
		}

		
		// ---------- Espace pour les pièces jointes ----------
		addTitledBorder(10, 360 , 915, 500, "");
		
		add(50, 400, 30, 20, Fld_Itm, lng("Item Number"));
		add(90, 400, 55, 20, Fld_Cod, lng("Attached Document - Code"));
		add(155, 400, 300, 20, Fld_Nam, lng("Attached Document - Description"));
		add(460, 400, 125, 20, Fld_Aut, lng("Attached Document - Authority"));
		add(590, 400, 230, 20, Fld_Ref, lng("Attached Document - Reference"));
		add(826, 400, 80, 20, Fld_Dat, lng("Attached Document - Date"));
		
		// Both buttons sit at the same spot; initRules and the Modify action switch their
		// visibility.
		add(10, 390, 25, 25, Btn_add, lng("Add Attached Document") );
		add(10, 390, 25, 25, Btn_upd, lng("Update Attached Document") );
		
		// The scroll pane is placed below the editing fields at 30,510 and is 890 by 300.
		spAttDoc.getViewport().setBackground(getBackgroundFilter());
		spAttDoc.setSize(890, 300);
		spAttDoc.setLocation(30, 510);
		add(spAttDoc);

	}
	
	/**
	 * The event code is captured per button, so one factory serves both New and Refresh; each
	 * click fires a new KernelEvent on the current document.
	 */
	private KButton createButton(String icon, final int event) {
		return new KButton(icon) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				
				//Envoi de l'évèment
				getDocument().fire(new KernelEvent(getDocument().ds("TEM").ds("ATD"), event));
			}
		};
	}
	
	/**
	 * Six translated headers, in the same order as dataNames and the width array in
	 * initTableFacet.
	 */
	private transient String[] columnNames = { lng("Itm"), lng("Code"), lng("Description"), lng("Authority"), lng("Reference"), lng("Date") };

	/**
	 * The page language comes from vd.locale when it is set, otherwise from the component locale;
	 * element 1 of the language indexes is a suffix that selects the history key for codes.
	 */
	public void initFacets() {

		D_asysad sad = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();
		if (sad == null)
			return;
		
		String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
		Object[] indexes = sadUtil.getLngIndexes(sad, lng);
		String index_ = (String) indexes[1];

	
		// ----- Identification de la déclaration
		addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));

		addFacetText(Fcx_OffCod, sad.ds("IDE").ds("CUO").de("COD"), "UN5");
		addFacetText(Fcx_OffNam, sad.ds("IDE").ds("CUO").de("NAM"), "X35");
		
		addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"), "UN3");
		addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"), "N1");
		addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"), "N3");
		addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"), "N4");
		addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"), "UX11");
		addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"), "DecCod");
		addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"), "X110*3*35");
		
		addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"), "U1");
		addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"), "N11");
		addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"), "Date");
		addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"), "U1");
		addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"), "N11");
		addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"), "Date");

		addFacetText(Fld_RegYear, sad.ds("AST").de("RYR"), "N4");

		addFacetText(Fld_AssYea, sad.ds("AST").de("AYR"), "N4");
		addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"), "N2");

		
		// ---------- Pièces Jointes ----------
		addFacetNumericPositive(Fld_Itm, ds("TEM").ds("ATD").de("ITM"), "~@###");
		// The code field offers history from the UN_ATD_TAB model under the key ATD_CODNAM plus
		// the language suffix, so the suggestions follow the chosen language.
		addFacetHistorize(Fld_Cod, ds("TEM").ds("ATD").de("COD"), DHMMapManager.getModel(sad, "UN_ATD_TAB", 0), "ATD_CODNAM"+index_);
		addFacetText(Fld_Nam, ds("TEM").ds("ATD").de("NAM"), "X70");
		// Stored values and shown labels are parallel arrays: "" and "EXEMPTION" are stored, and
		// their translations are shown.
		VisualFacetJComboBox<KComboBox> cbx = new VisualFacetJComboBox(ds("TEM").ds("ATD").de("AUT"), Fld_Aut,
				new Object[] { "","EXEMPTION" },
				new String[] { lng(""), lng("EXEMPTION")});
		addVisualFacet(cbx);		
		addFacetText(Fld_Ref, ds("TEM").ds("ATD").de("REF"), "X35");
		addMenuMultiMedia(Fld_Ref, ds("TEM").ds("ATD").de("IMG"), 0, "Document scan");
		addFacetDate(Fld_Dat, ds("TEM").ds("ATD").de("DAT"), "Date");
		
		// ---------- TABLEAU ----------
		boolean[] columnEditable = { false, false, false, false, false, false };		
		// The first column shows RNK, whereas the editing field Fld_Itm is bound to ITM.
		String[] dataNames = { "RNK", "COD", "NAM", "AUT", "REF", "DAT" };
		controller = new TableFacetControllerSAD(columnNames, dataNames,columnEditable);
		
		// ----- Installation du VisualFacet
		addVisualFacet(new VisualFacetJTable(new DataField("ITM_ATT_DOC", ds("ITM")), attDocTable, controller, false));

		// Must come after the controller is built, because it installs controller.getParent() as
		// the table model.
		initTableFacet();
	}
	
	private void initTableFacet(){
		// With isView false, the popup has Modify, Delete and the scan item.
		attDocTable.addMouseListener(new PopupMenu(getTableMenuPopup(false)));
		attDocTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		attDocTable.setModel(controller.getParent());
		TableColumnModel cm = attDocTable.getColumnModel();
		// These widths add up to 1075 pixels, wider than the 890-pixel scroll pane; the loop
		// requires the model to have at least six columns.
		int[] columns = { 40, 80, 400, 175, 250, 130 };
		TableCellRenderer tcr = new AttachedCellRenderer();		
		
		for (int i = 0; i < columns.length; i++) {
			
			// Colonnes (header)
			cm.getColumn(i).setResizable(true);
			cm.getColumn(i).setPreferredWidth(columns[i]);
			cm.getColumn(i).setCellRenderer(tcr);
			
		}
		((D_asysad) getDocument()).ds("SCN").setEnabled(true);
		attDocTable.setEnabled(true);
		spAttDoc.setViewportView(attDocTable);
	}


	/**
	 * Header fields are always read-only; only the attached-document area may stay editable.
	 */
	public void initRules() {
		
		Fcx_OffCod.setEnabled(false);
		Fcx_OffNam.setEnabled(false);
		Fld_RegYear.setEnabled(false);
		Fld_AssYea.setEnabled(false);

		Fld_PstNum.setEnabled(false);
		Fld_Model.setEnabled(false);
		Fld_Regime.setEnabled(false);

		Fld_NbrItm.setEnabled(false);
		Fld_DecYea.setEnabled(false);
		Fld_DecRef.setEnabled(false);
		Fcx_DecCod.setEnabled(false);
		Fcx_DecNam.setEnabled(false);
		
		Fld_RegSer.setEnabled(false);
		Fld_RegNbr.setEnabled(false);
		Fld_RegDat.setEnabled(false);
		Fld_AssSer.setEnabled(false);
		Fld_AssNbr.setEnabled(false);
		Fld_AssDat.setEnabled(false);

		
		D_asysad sad = (D_asysad) getDocument();
		// The description can never be edited from this page.
		Fld_Nam.setEnabled(false);
		
		// Starts in add mode: New is visible and the item and code fields are enabled, but without
		// a started operation both buttons are disabled.
		updVisibleButton(true, true);
		if (sad.getStartedOperation() == null) {
			Btn_add.setEnabled(false);
			Btn_upd.setEnabled(false);
		}
		
		// Gestion des documents joints
		DataSet att = getAttachedDataSet();
		
		// For these three operation classes, the attached data set (if present) and both buttons
		// are disabled, leaving the page read-only.
		if (sad.getOperationClassName().equals("Control Results") 
				|| sad.getOperationClassName().equals("Retrieve") 
				|| sad.getOperationClassName().equals("Query response") ){
			if(att != null){
				att.setEnabled(false);
			}
			Btn_add.setEnabled(false);
			Btn_upd.setEnabled(false);
		}
	}

	/**
	 * The menu is built once in initTableFacet and shared by all rows, and every action reads the
	 * current selection when it runs.
	 */
	private JPopupMenu getTableMenuPopup(boolean isView) {
		
		// Initialisation
		JPopupMenu menu = new JPopupMenu() {
			private static final long serialVersionUID = 1L;
			// Refusing to show the menu without a selection or a controller ensures the item
			// actions below always have a row index of 0 or more to look up.
			public void show(Component invoker, int x, int y) {
				if (attDocTable.getSelectedRow() == -1 || controller == null)
					return;
				super.show(invoker, x, y);
			}
		};
		JMenuItem item = new JMenuItem(lng("Modify"), IconResourcer.getIcon("img/Update_Operation.gif"));
		if (!isView){
			
			// Déclenchement de l'évenèment Modifier
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// Sends the selected row's data set with ATT_DOC_MODIFY, then shows Refresh
					// instead of New; the item and code fields keep their current enabled state.
					getDocument().fire(new KernelEvent(
							(controller.getAttDoc(attDocTable.getSelectedRow())), C_asysad.ATT_DOC_MODIFY));
					Btn_add.setVisible(false);
					Btn_upd.setVisible(true);
				}
			});
			menu.add(item);
	
			// Déclenchement de l'évenèment Supprimer
			item = new JMenuItem(lng("Delete"), IconResourcer.getIcon("img/Delete_Operation.gif"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					// Sends the selected row's data set with ATT_DOC_DELETE; no confirmation is
					// asked on this page.
					getDocument().fire(new KernelEvent(
							(controller.getAttDoc(attDocTable.getSelectedRow())), C_asysad.ATT_DOC_DELETE));
				}
			});
			menu.add(item);
		}
		
		// Déclenchement de l'évenèment Scan
		item = new JMenuItem(lng("View eScan-Document"), IconResourcer.getIcon("img/View_Operation.gif"));
		item.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				
				// A row with SCAN_EDOC opens the scan operation with that content as instanceId;
				// otherwise an EXEMPTION row is looked up on the server, and any other row gets an
				// alert.
				DataSet att = controller.getAttDoc(attDocTable.getSelectedRow());
				String auth = att.de("AUT").getString("");
				
				if(att.de("SCAN_EDOC").getContent() != null){
				
					DataSet doc_keys = new DataSet("keys");
					doc_keys.add("instanceId").tryToSetContent(att.de("SCAN_EDOC").getContent());
					getDocument().fire(new StartOperationEvent(getDocument(), "un.asyscan.scan.D_Scan" ,2,  doc_keys));
				}else{
					if(auth.trim().equals("EXEMPTION")){
						// The reference is split on runs of whitespace: "12 345" gives year "12"
						// and number "345", while " 12 345" has a leading empty token and gives
						// three parts.
						String ref[] = att.de("REF").getString("").split("\\s+");
						String code = att.de("COD").getString("");
						
						// Vérification
						if(ref.length == 2){
							
							DataSet criteria = new DataSet();
							criteria.seg("EXO").add("COD").tryToSetContent(code);
							criteria.seg("REG").add("YER").tryToSetContent(ref[0]);
							criteria.ds("REG").add("NBR").tryToSetContent(ref[1]);
							
							// Déclenchement de la requête
							ServerEvent se = null;
							// Connection failures are only printed; se stays null, so no exemption
							// is opened.
							try {
								
								se = ConnectionToServer.getConnection().applyEvent(
										getDocument().getParentShortcut().getBinderName(),
										getDocument().getParentShortcut().getShortcutId(),
										new ServerEvent(criteria, 10036));
								
							} catch (RemoteException e1) {
								e1.printStackTrace();
							} catch (ServerTemporaryOutException e1) {
								e1.printStackTrace();
							}

							// Vérification de la requête
							if(se != null && ! se.hasErrors() && se.getSource() != null){
								DataSet keys = (DataSet) se.getSource();
								getDocument().fire(new StartOperationEvent(getDocument(), "un.asyexemption.exemption.D_Exemption" ,2,  keys));
							}
							
						}
					}else{
					
						// Indication du message
						KOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(), 
								lng("No Scan avaiable for this document"), 
								lng("ALERT"), 
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		menu.add(item);		
		
		
		return menu;
	}

	/**
	 * addButton true shows New and enables the item field; false shows Refresh and locks the item;
	 * codeEnable controls the code field on its own.
	 */
	public void updVisibleButton(boolean addButton, boolean codeEnable) {
		
		Btn_upd.setVisible(!addButton);
		Btn_add.setVisible(addButton);
		Fld_Itm.setEnabled(addButton);
		Fld_Cod.setEnabled(codeEnable);
	}
	
	/**
	 * Saves the new language in vd.locale so that the initFacets run triggered by reinit rebuilds
	 * the history key and labels in that language.
	 */
	public void languageChanged(Locale l){

		D_asysad doc = (D_asysad) getDocument();
		VD_asysad vd = (VD_asysad) getVisualDocument();
		
		// Sécurité
		if(vd == null || doc == null){return;}
		
		//******************************* Réinitialisation de la VPage *************************************
		super.languageChanged(l);
		
		// Récupération du langage
		vd.locale = l.getLanguage(); 
		
		// Mise à jour du controller
		if(controller != null) controller .uninstallListeners();	
		
		// Réinitialisations
		removeAllFacets();
		reinit();
		
	}
	
	/**
	 * Rows 0, 2, 4 get oddColor (#CCC8FA) and rows 1, 3 get evenColor (#EDF3FE).
	 */
	protected Color colorForRow(int row) {
		return (row % 2 == 0) ? oddColor : evenColor;
	}

	public void intermediateReinit() {

		// Rebuilds the page layout and then reapplies the translated controls, without touching
		// the facets.
		initVisualPage();
		initVisualControlsI18n();
	}

	// ------------------------ Va chercher la grammaire --------------------------
	private static String lng(String  property) {
		// Every label on this page is looked up in the "un.asybrk" message group.
		return IntlObj.createMessage("un.asybrk"  , property);
	}
	
	// ------------------------ Spécifications du Code barre ----------------------
	public void setBarcodeProperties(KBarCode barCode){
		// The same fixed settings are applied to whatever barcode is passed in, replacing any
		// earlier values.
		barCode.setBarCodeType(13);
		barCode.setTitle("");
		barCode.setCheckCharacter(true);
		barCode.setCode128Set('C');
		barCode.setUPCESytem('1');
		barCode.setBarHeightCM(1.1);
		barCode.setLeftMarginCM(0.1);
		barCode.setTopMarginCM(0.1);
		barCode.setBarCodeForeground(Color.black);
		barCode.setBarCodeBackground(Color.white);		
	}
}
