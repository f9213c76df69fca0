/*
 * Builds a read-only customs declaration page: identification and declarant fields at the top, and
 * below them a table of the attached documents of every item. initVisualControls lays out labels
 * and fields at fixed pixel positions. initFacets binds each field to a data element of the
 * D_asysad document and then builds the table from that document's items. initRules disables every
 * ElfField. A right-click menu on the table opens either a scanned document or an exemption record
 * through document events. languageChanged removes all facets and calls reinit so that the page is
 * rebuilt in the new language.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_Att;
import un.broker.asysad.D_asysad;
import un.broker.clientUtils.PopupMenu;
import un.broker.clientUtils.TableFacetControllerSAD;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_AttDocView extends AWVisualTemplate {

	private static final long 	serialVersionUID = 1L;
	
	//--- Header
	//--- Head1
	public transient KBarCode     	Lbl_BarCode	 =  new KBarCode();          
	
	//--- Head2
	private transient ElfField	 	Fld_Model	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_Regime	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_NbrItm	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_DecYea	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_DecRef	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fcx_DecCod	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fcx_OffCod	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fcx_OffNam	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fcx_DecNam	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_RegSer	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_RegYear	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_RegNbr	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_RegDat	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_AssSer	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_AssNbr	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField 		Fld_PstNum	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_AssYea	 = VP_AttDocView.elfFieldPool.getElfField();
	private transient ElfField	 	Fld_AssDat	 = VP_AttDocView.elfFieldPool.getElfField();
	
	/**
	 * Used both as the table row height and as the base for the header height set in
	 * correctHeader.
	 */
	private int     				localRowHeight = 20;
	private Color	 				evenColor = new Color(237, 243, 254);
	private Color	 				oddColor = new Color(204, 200, 250);
	/**
	 * Stays null until initTableFacet builds the table, so the popup listeners rely on initFacets
	 * having run first.
	 */
	private transient KTable        attDocTable = null;
	private transient JScrollPane 	spAttDoc = new JScrollPane();
	/**
	 * Read only in languageChanged, where its listeners are uninstalled if it has been set.
	 */
	private transient TableFacetControllerSAD controller;

	/**
	 * constructor 
	 */
	public  VP_AttDocView() {
		// Passes the page's message key and a 925 by 925 page size to the template, then resolves
		// the localized texts of the controls.
		super("asybrk.SAD", 925, 925);
		initVisualControlsI18n();
	}//eom
	
    /**
     * Initializes visual controls.
     */
	public void initVisualControls() {

		// Every control is placed by absolute x, y, width and height, so moving one field can
		// overlap its neighbours.
		addTitleStripeAndFlag (0, 0, 925, 25, lng("SAD") + " - " + lng("Attached Documents Page"));
		addTitledBorder(10, 45, 915, 285, ""); 
		
		/*
		 * Region IDENTIFICATION PART 
		 */
		add(20, 60, 100, 20, lng("Customs Office"));
		add(380, 80, 250, 20, lng("Identification of the declaration"));
		add(20, 121, 41, 20, lng("Model"));
		add(100, 120, 160, 20, lng("Customs reference"));
		add(20, 180, 100, 20, lng("Declarant"));
		add(380, 120, 160, 20, lng("Declarant reference"));

		// When the property is "Y", the assessment block moves 10 pixels left to make room for a
		// "/" separator and the post-entry number between the assessment number and the date.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
			add(550, 120, 150, 20, lng("Assessment reference"));
			add(712, 140, 3, 20,"/");
			add(840, 120, 80, 20, lng("Nbr of Items"));
		} else {
			add(560, 120, 150, 20, lng("Assessment reference"));
			add(840, 120, 80, 20, lng("Nbr of Items"));
		}

		//Barcode
		add(380, 46, 430, 33, Lbl_BarCode, lng("Declaration identification, Barcode"));
		setBarcodeProperties(Lbl_BarCode);
	
		/*
         * Identification 
         */
		// identification : customs office
		add(20, 80, 41, 20, Fcx_OffCod, lng("Office Code"));
		add(70, 80, 150, 20, Fcx_OffNam, lng("Office Name"));
		add(20, 140,30, 20, Fld_Model, lng("Model of Declaration")); 
		add(60, 140, 10, 20, Fld_Regime, lng("General Regime")); 
		add(100, 140, 40, 20, Fld_RegYear, lng("Registration Year")); 
		add(150, 140, 15, 20, Fld_RegSer, lng("Registration serial")); 
		add(170, 140, 100, 20, Fld_RegNbr, lng("Registration number")); 
		add(280, 140, 80,20, Fld_RegDat, lng("Registration Date")); 
		add(380, 140, 40, 20, Fld_DecYea, lng("Declarant reference Year")); 
		add(430, 140, 100,20, Fld_DecRef, lng("Declarant reference number")); 
		
		/*
		 * Declarant 
		 */
		//Declarant Code
		add(20, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
		add(20, 240, 300, 80, Fcx_DecNam, lng("Declarant Name"));
		
		// Fld_PstNum is added to the layout only in this branch, so without the "Y" property the
		// post-entry number is bound but never shown.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint"))){
			add(550,140,40,20, Fld_AssYea, lng("Assessment Year")); 	
			add(600,140,15,20, Fld_AssSer, lng("Assessment Serial"));
			add(620,140,100,20, Fld_AssNbr, lng("Assessment Number"));
			add(727,140,18,20, Fld_PstNum, lng("Post-entry nb.")); 
			add(749,140,80,20, Fld_AssDat, lng("Assessment Date"));
		} else {
			add(560,140,40,20, Fld_AssYea, lng("Assessment Year")); 	
			add(610,140,15,20, Fld_AssSer, lng("Assessment Serial"));
			add(630,140,100,20, Fld_AssNbr, lng("Assessment Number"));
			add(740,140,80,20, Fld_AssDat, lng("Assessment Date"));
		}
		
		if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
			add(840,140,30,20, Fld_NbrItm, lng("Number of items"));
		} else {
			add(840,140,30,20, Fld_NbrItm, lng("Number of items")); 
		}
			
		addTitledBorder(10, 360,915, 500, ""); 
		
		// The viewport is given the page's background, so the area below the last row matches the
		// page instead of showing the default grey.
		spAttDoc.getViewport().setBackground(getBackgroundFilter()); 	
		
		//set the size of the attached documents table pane
		spAttDoc.setSize(890, 300);  
		spAttDoc.setLocation(30, 440);
		add(spAttDoc);
		
	}//eom
	
	/** Column headers of the attached documents table */
	private transient String[] columnNames = {lng("Itm"), lng("Code"), lng("Description"), lng("Authority"), lng("Reference"), lng("Date")};

	/**
	 * Initializes visual facets.
	 */
	public void initFacets() {
		// Facets link each field to a path of sub-datasets and a data element; the third argument
		// is the format string passed to the template.
		D_asysad sad = (D_asysad) getDocument();

		//message Identification
		addFacet(Lbl_BarCode, sad.ds("IDE").de("BAR"));
		addFacetText(Fcx_OffCod,sad.ds("IDE").ds("CUO").de("COD"),"UN5");
		addFacetText(Fcx_OffNam,sad.ds("IDE").ds("CUO").de("NAM"),"X35");
		addFacetText(Fld_Model, sad.ds("IDE").ds("TYP").de("SAD"),"UN3");
		addFacetText(Fld_Regime, sad.ds("IDE").ds("TYP").de("PRC"),"N1");
		addFacetText(Fld_NbrItm, sad.ds("PTY").ds("NBR").de("ITM"),"N3");
		addFacetText(Fld_DecYea, sad.ds("DEC").ds("REF").de("YER"),"N4");
		addFacetText(Fld_DecRef, sad.ds("DEC").ds("REF").de("NBR"),"UX11");
		addFacetText(Fcx_DecCod, sad.ds("DEC").de("COD"),"DecCod");
		addFacetMemo(Fcx_DecNam, sad.ds("DEC").de("NAM"),"X110*3*35");
		addFacetText(Fld_RegSer, sad.ds("IDE").ds("REG").de("SER"),"U1");
		addFacetText(Fld_RegNbr, sad.ds("IDE").ds("REG").de("NBR"),"N11");
		addFacetDate(Fld_RegDat, sad.ds("IDE").ds("REG").de("DAT"),"Date");
		addFacetText(Fld_AssSer, sad.ds("IDE").ds("AST").de("SER"),"U1");
		addFacetText(Fld_AssNbr, sad.ds("IDE").ds("AST").de("NBR"),"N11");
		addFacetDate(Fld_AssDat, sad.ds("IDE").ds("AST").de("DAT"),"Date");
		
		// Unlike the other identification fields, the registration and assessment years are read
		// from the AST segment rather than from IDE.
		addFacetText(Fld_RegYear,sad.ds("AST").de("RYR"),"N4");
		addFacetText(Fld_AssYea,sad.ds("AST").de("AYR"),"N4");
		addFacetText(Fld_PstNum,sad.ds("IDE").ds("PST").de("NBR"),"N2");
		
		// Must come after getDocument is available, because the table rows are read directly from
		// the document's items.
		initTableFacet();
	}//eom
	
	private void initTableFacet() {
		// The rows are copied into a DefaultTableModel when the table is built, not bound as
		// facets, and the popup listener is attached to this new table instance.
		D_asysad sad = (D_asysad) getDocument();	
		createAttDocViewTable(sad);		
		spAttDoc.setViewportView(attDocTable);
		attDocTable.addMouseListener(new PopupMenu(getTableMenuPopup()));
	}
	
	/**
	 * initialize visual rules , all controls shall be setEnable to false.
	 */
	public void initRules() {
		//Identification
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
	}
	
	/**
	 * get rightClick menu in attDocTable
	 * @return menu JPopupMenu
	 */
	private JPopupMenu getTableMenuPopup() {
		// The show override keeps the menu from opening when no row is selected.
		JPopupMenu menu = new JPopupMenu(){
			private static final long serialVersionUID = 1L;

			public void show(Component invoker, int x, int y) {
				int selectRow = attDocTable.getSelectedRow();
				if (selectRow != -1) {
					super.show(invoker, x, y);
				}
			}
		};

		JMenuItem item = new JMenuItem(lng("View eScan-Document"), IconResourcer.getIcon("img/View_Operation.gif"));

		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = attDocTable.getSelectedRow();
				if (row != -1) {
					// The view row is converted to a model row so the right record is read even if
					// the table view is sorted; model columns are 0 scan id, 1 item, 2 code, 3
					// description, 4 authority, 5 reference, 6 date.
					int m = attDocTable.convertRowIndexToModel(row);
					int scanId = (Integer) attDocTable.getModel().getValueAt(m, 0);
					String auth = (String) attDocTable.getModel().getValueAt(m, 4);

					// A scan id other than -1 opens the scan operation, keyed by instanceId. Rows
					// whose authority is EXEMPTION always carry -1 and fall through to the next
					// branch.
					if (scanId != -1) {
						DataSet doc_keys = new DataSet("keys");
						doc_keys.add("instanceId").tryToSetContent(scanId);
						getDocument().fire(new StartOperationEvent(getDocument(),
								"un.asyscan.scan.D_Scan",
								2, doc_keys));
					}
					else  if(auth.trim().equals("EXEMPTION")) {
						// The reference is split on whitespace and used only if it gives exactly
						// two tokens, the first as the registration year and the second as the
						// number. For "X 42" that is YER "X" and NBR "42"; a reference of one or
						// three tokens does nothing and shows no message.
						String []ref = ((String) attDocTable.getModel().getValueAt(m, 5)).split("\\s+");
						String code = (String) attDocTable.getModel().getValueAt(m, 2);
						if( ref.length == 2 ){
							DataSet criteria = new DataSet();
							criteria.seg("EXO").add("COD").tryToSetContent(code);
							criteria.seg("REG").add("YER").tryToSetContent(ref[0]) ;
							criteria.ds("REG").add("NBR").tryToSetContent(ref[1]) ;
							ServerEvent se = null;
							try {
								// The server looks up the exemption from the code and registration
								// criteria. A remote or temporary-out failure is only printed,
								// leaving se null so that nothing opens.
								se = ConnectionToServer.getConnection().applyEvent(
										getDocument().getParentShortcut().getBinderName(),getDocument().getParentShortcut().getShortcutId(),
										new ServerEvent(criteria, 10036));
							} catch (RemoteException e1) {
								e1.printStackTrace();
							} catch (ServerTemporaryOutException e1) {
								e1.printStackTrace();
							}

							// The exemption operation starts only when the reply has no errors and
							// carries a source dataset, which is then used as that operation's
							// keys.
							if(se != null && !se.hasErrors() && se.getSource() != null) {
								DataSet keys = (DataSet) se.getSource();
								getDocument().fire(new StartOperationEvent(getDocument(),
										"un.asyexemption.exemption.D_Exemption",
										2, keys));
							}
						}

					} else {
						// Reached when the row has no scan id and its authority is not EXEMPTION.
						KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Selected record is not for a Scan document"),
								lng("ALERT"), JOptionPane.ERROR_MESSAGE);
					}
				} else {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No Scan avaiable for this document"),
							lng("ALERT"), JOptionPane.ERROR_MESSAGE);
				}
			}//eom
		});
		menu.add(item);
		return menu;
	}
	
	/**
	 * when language changed, re-init
	 */
	public void languageChanged(Locale l) {
		D_asysad doc=(D_asysad)getDocument();
		VD_asysad vd=(VD_asysad)getVisualDocument();
		
        // Nothing is rebuilt until both the document and the visual document exist.
        if(vd==null || doc==null) {
            return;
        } else {
            // remember the selected locale
            super.languageChanged(l);
            // Stores only the language code of the locale, for example "fr" for a French locale,
            // on the visual document.
            vd.locale = l.getLanguage();
            if (controller!=null) {
                controller.uninstallListeners();
            }
            // Facets are removed before reinit so that initFacets can bind the fields again
            // without duplicates, and the table is created anew.
            removeAllFacets();
            reinit();
        }
	}

	protected Color colorForRow(int row) {
		// Rows with an even index get oddColor: row 0 uses oddColor and row 1 uses evenColor.
		return (row % 2 == 0) ? oddColor : evenColor;
	}//eom
	
	public void intermediateReinit() {
		// Rebuilds the page layout first and then reapplies the localized texts to the rebuilt
		// controls.
		initVisualPage();

		initVisualControlsI18n();
	}
	
	/**
	 * get localized text
	 */
	private static String lng(String property) {
		// All texts of this page come from the "un.asybrk" message bundle.
		return IntlObj.createMessage ("un.asybrk", property);
	}//eo.lng()
    
	private void createAttDocViewTable(D_asysad sad) {
		
		// fill in data rows
		List<Object[]> data = new ArrayList<Object[]>();
		
		// Walks every item and then every attached document of that item, producing one row per
		// attached document. Items with no attached documents add no rows, and a declaration with
		// none gives an empty table.
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
		Enumeration<DataSet> items = itm_sds.getAllElements();
		while (items.hasMoreElements()) {
			DataSet itm = items.nextElement();
			DataSet itmNormal = itm.ds("normal");
			
			KNumberedSubDataSet att_sds = (KNumberedSubDataSet) itmNormal.ds("ATD").ds("DOC");
			
			int itmNbr = itm.ds("keys").de("RNK").getInt();

			Enumeration<DataSet> scans = att_sds.getAllElements();
			while (scans.hasMoreElements()) {
				DS_Att att = (DS_Att) scans.nextElement();
				DataSet attNormal = att.ds("normal");

				int scanID = -1;
				
				// Authority is compared after trimming and must match "EXEMPTION" exactly, case
				// included; only other authorities read SCAN_EDOC as the scan id.
				if (!attNormal.de("AUT").getString("").trim().equals("EXEMPTION")) {
					scanID = attNormal.de("SCAN_EDOC").getInt();
				}
				
				data.add(new Object[] {
						scanID,
						itmNbr,
						attNormal.de("COD").getString(""),
						attNormal.de("NAM").getString(""),
						attNormal.de("AUT").getString(""),
						attNormal.de("REF").getString(""),
						(Date)attNormal.de("DAT").getContent()
				});
			}
		}			
		
		attDocTable = new KTable(
				getDefaultJLabelFont(), 
				localRowHeight,
				true,
				evenColor,
				oddColor,
				getDefaultJLabelBackground(),
				getDefaultJLabelForeground()){
			/**
			 * When the table's size changes, correct the table header height
			 * @override
			 */
			public void setPreferredSize(Dimension preferredSize) {
				super.setPreferredSize(preferredSize);
				// Both size setters call correctHeader so the header keeps its height whichever
				// path the layout uses to resize the table.
				correctHeader(preferredSize);
			}
			/**
			 * When the table's size changes, correct the table header height
			 * @override
			 */
			public void setSize(Dimension d) {
				super.setSize(d);
				correctHeader(d);
			}
			/**
			 * fixes table header size relative to the row height
			 * @param newSize the new total size of table
			 */
			private void correctHeader(Dimension newSize) {
				if (getTableHeader().getWidth() <= newSize.getWidth()) {
					// With a row height of 20 the header becomes 28 pixels high (20 × 1.4,
					// truncated), and it is 100 pixels wider than the table so it still covers the
					// area above a vertical scrollbar.
					Dimension headerSize = new Dimension(newSize.width+100, (int)(localRowHeight*1.4));
					getTableHeader().setPreferredSize ( headerSize );
				}
			}
		};
		
		List<String> _columnNames = new ArrayList<String>(Arrays.asList(columnNames));
		// The copy keeps the columnNames field unchanged, so repeated rebuilds do not keep adding
		// "Rank".
		_columnNames.add(0,"Rank"); // first model column holds the scan id; it is hidden from the GUI below
		DefaultTableModel model = new DefaultTableModel(data.toArray(new Object[0][]), _columnNames.toArray(new String[0])) {
			
			// Declaring Integer for the id and item columns and Date for the date column lets the
			// table sort and render them by type instead of as text.
			public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0:  return Integer.class;
				case 1:  return Integer.class;
				case 6:  return Date.class;
				default: return String.class;
				}
			}
		};
		
		attDocTable.setModel(model);

		//format dates as dd/MM/yyyy
		attDocTable.getColumnModel().getColumn(6).
		setCellRenderer(new DefaultTableCellRenderer() {
			private final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

			@Override
			protected void setValue(Object value) {
				setText((value instanceof Date) ? formatter.format ((Date)value) : "");
			}
		});

		// Single selection makes sure the popup action refers to exactly one record.
		attDocTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Removing the column from the column model hides it in the view only; the model keeps it,
		// so the popup can still read the scan id at model index 0.
		attDocTable.removeColumn(attDocTable.getColumnModel().getColumn(0));
		//set column width
		TableColumnModel columnModel = attDocTable.getColumnModel();
		// These are view indices after the removal: 0 item, 1 code, 2 description, 3 authority, 4
		// reference, 5 date.
		columnModel.getColumn(0).setPreferredWidth(40);
		columnModel.getColumn(1).setPreferredWidth(80);
		columnModel.getColumn(2).setPreferredWidth(400);
		columnModel.getColumn(3).setPreferredWidth(175);
		columnModel.getColumn(4).setPreferredWidth(250);
		columnModel.getColumn(5).setPreferredWidth(130);
	}// eom
	
	/**
	 * Default values for barcode facet
	 * @param barCode Barcode facet to set
	 */
	public void setBarcodeProperties(KBarCode barCode) {
		// Sets fixed rendering options for the barcode: an empty title, a check character, a bar
		// height of 1.1 cm, margins of 0.1 cm, and black bars on a white background.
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
