/*
 * Handles the release-order action for a declaration. The server is first asked whether the
 * release may proceed (event 10034), then for the company and declarant email addresses (event
 * 10035). A dialog then offers a hard copy or an email. The button listener stores the choice in
 * the static option field, which the loop in apply checks, and either calls printHardCopy or sends
 * an email request (event 10033). The static fields option, kernelEvent, cc, ok and cancel link
 * apply to the listener, so apply must set them before it shows the dialog.
 */
package un.broker.asysad.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.CustomKDialog;
import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.JasperPrintingToolClient;

public class PR_ReleaseOrder extends Rule
{
	private D_asysad doc;
	private transient CustomKDialog dlg =null;
	/**
	 * ok and cancel are static so the listener can tell which button fired by comparing the event
	 * source.
	 */
	private static transient KButton ok;
	private static transient KButton cancel;
	private static transient String emailAddress;
	/**
	 * Holds the user's choice (HARDCOPY, EMAIL or CANCEL) and stays null until a button settles
	 * it; apply loops on this value.
	 */
	private static transient String option = null;
	/**
	 * The triggering event is kept for printHardCopy, which reads its source when the document has
	 * no open transaction.
	 */
	private static transient  KernelEvent kernelEvent;
	
	/**
	 * Declarant addresses not already among the recipients; the listener copies them into the
	 * email request.
	 */
	private static transient Set<String> cc = null;
	
	public PR_ReleaseOrder(D_asysad doc)
	{
		this.doc=doc;
	}
	
    protected void apply(KernelEvent kernelevent)
    {
    	try
    	{
       	// Server event 10034 is a precheck: a non-blank ERR text is shown localized, the event is
       	// consumed and no dialog appears.
       	TransactionEvent te=doc.applyMiddleEvent(10034, doc);
       	if(te.getException()==null && te.getResult()!=null)
       	{
       		String message = (te.getResult().de("ERR")!=null && te.getResult().de("ERR").getContent()!=null)
       				?te.getResult().de("ERR").getString("").trim():"";
         	if(!message.equals(""))
         	{
         		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
         				lng(message), "Cannot process Customs Release", 
         				JOptionPane.ERROR_MESSAGE);
         		kernelevent.consume();
         		return;
         	}
       	}
       	
       	
       	option = null;
       	kernelEvent = kernelevent;
       	
    	DataSet criteria =new DataSet();
        String companyCode = "";
 		// The company is the consignee when the flow code is "I" and the exporter otherwise; the
 		// listener repeats the same choice for the email request.
 		if(doc.ds("PTY").de("FLW").getString("").equals("I"))
 			companyCode = doc.ds("CMP").ds("CON").de("COD").getString("");
  		else
 			companyCode = doc.ds("CMP").ds("EXP").de("COD").getString("");
 		criteria.seg("CMP").add("COD").tryToSetContent(companyCode);
 		criteria.seg("DEC").add("COD").copyFrom(doc.ds("DEC").de("COD"));
 		ServerEvent getEmailEvent=null;
 		// A remote failure is only printed, leaving getEmailEvent null so both addresses stay
 		// empty.
 		try{
 			getEmailEvent = ConnectionToServer.getConnection().applyEvent(
 				doc.getParentShortcut().getBinderName(),
 				doc.getParentShortcut().getShortcutId(),new ServerEvent(criteria,10035)); }
 		catch (RemoteException e1) { e1.printStackTrace(); }
 		catch(ServerTemporaryOutException e) { e.printStackTrace(); }
 		
 		String companyEmail = "";
 		String declarantEmail = "";

 		if(getEmailEvent != null && !getEmailEvent.hasErrors() && getEmailEvent.getSource()!=null)
 		{
 			DataSet result = (DataSet)getEmailEvent.getSource();
 			// Each address is read from the top level first, falling back to the EVT sub-dataset.
 			if(result.de("CMP_EML") != null)
 			{
 				companyEmail = result.de("CMP_EML").getString("");
 			}
 			else if(result.ds("EVT") !=null && result.ds("EVT").de("CMP_EML") !=null)
 			{
 				companyEmail = result.ds("EVT").de("CMP_EML").getString("");
 			}
 			
 			if(result.de("DEC_EML") != null)
 			{
 				declarantEmail = result.de("DEC_EML").getString("");
 			}
 			else if(result.ds("EVT") !=null && result.ds("EVT").de("DEC_EML") != null)
 			{		
 				declarantEmail = result.ds("EVT").de("DEC_EML").getString("");
 			}
	
		
 		}

       	// Comma-separated lists become sets, and declarant addresses that are also company
       	// addresses are dropped from cc. For example, company "a@x,b@x" and declarant "b@x,c@x"
       	// give to {a@x, b@x} and cc {c@x}. Parts are not trimmed, so "a@x, b@x" keeps " b@x" with
       	// its space.
       	Set<String> to = isBlank(companyEmail)? null : new HashSet<String>(Arrays.asList(companyEmail.split(",")));
       	cc =  isBlank(declarantEmail)? null : new HashSet<String>(Arrays.asList(declarantEmail.split(",")));
       	if(cc != null && to!=null)
       		cc.removeAll(to);
       	
       	dlg = new CustomKDialog("Print Release Order");
       	dlg.initKDialog(buttonAction);
       	// When company addresses are known, the email field is filled and locked, and the checkbox
       	// listener is removed.
       	if(to!=null&&(!to.isEmpty())&&to.size()>=1)
       	{
       		dlg.getEmailAddressField().setText(String.join(",", to));
       		dlg.getEmailAddressField().setEditable(false);
       		dlg.getEmailCheckBox().removeItemListener(dlg.getEmailCheckBoxListener());
       	}
       	ok=dlg.getOkButton();
       	cancel = dlg.getCancelButton();
       	// The dialog is shown again whenever show returns with option still null, for example when
       	// the user picked both options or neither.
       	while(option == null)
       	{
       		dlg.show();
       	}
    	}
    	finally
    	{
       		// Resets option for the next run; any exception from dispose is ignored.
       		option = null;
       		try{
        		dlg.dispose();
        	}
       		catch(Exception e){}
       	}
    }
    
    ActionListener buttonAction = new ActionListener()
    {
    @Override
	public void actionPerformed(ActionEvent e)
    {
	    // Each click starts with no choice; only a hard-copy, email or cancel selection sets
	    // option and lets the loop in apply end.
	    option = null;
	    Object source = e.getSource();
	    if(source.equals(ok))
	    {
	    	if(dlg.isHardCopyOption())
	    	{
	    		option = "HARDCOPY";
	    		dlg.dispose();
	    		printHardCopy();
	    	}
	    	else if(dlg.isEmailOption())
	    	{
	    		option = "EMAIL";
	    		emailAddress = dlg.getEmailAddress();
		
			DataSet emailDoc = new DataSet();
			
			emailDoc.add("TO").tryToSetContent(emailAddress);
			
			if(cc!=null && (!cc.isEmpty()) && cc.size()>=1)
			{
				
				emailDoc.add("CC").tryToSetContent(String.join(",", cc));
			}
			
			String companyCode = "";
			if(doc.ds("PTY").de("FLW").getString("").equals("I"))
				companyCode = doc.ds("CMP").ds("CON").de("COD").getString("");
			else
				companyCode = doc.ds("CMP").ds("EXP").de("COD").getString("");
			emailDoc.add("CMP_COD").tryToSetContent(companyCode);						
			// The reference joins office code, year, serial and number with single spaces: office
			// X, year Y, serial S and number 12 give "X Y S 12". Empty parts leave doubled spaces.
			String docRef = doc.ds("IDE").ds("CUO").de("COD").getString("")
					+" "+doc.ds("DEC").ds("REF").de("YER").getString("")
					+" "+doc.ds("IDE").ds("REG").de("SER").getString("")
					+" "+doc.ds("IDE").ds("REG").de("NBR").getString("");
			emailDoc.add("DOC_REF").tryToSetContent(docRef);
			emailDoc.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());
			emailDoc.add("SUBJECT").tryToSetContent("Release of Declaration");
			emailDoc.add("MESSAGE").tryToSetContent("Dear Client,\nThe declaration with reference, "+docRef+", has been released. "
				+"Please find the release order attached");
			emailDoc.add("ATTACHMENT").tryToSetContent("Release Order");
			ServerEvent se = null;
		  	try
	        {
		  		// Server event 10033 sends the email; a remote failure leaves se null and is
		  		// reported the same way as a server error.
		  		se = ConnectionToServer.getConnection().applyEvent(
		        		doc.getParentShortcut().getBinderName(),
		        		doc.getParentShortcut().getShortcutId(),
		        		new ServerEvent(emailDoc,10033));
	        	}
		  	catch (RemoteException e1)
	        	{
	        	e1.printStackTrace();
	        	}
		  	catch(ServerTemporaryOutException t)
	        	{t.printStackTrace();
				}
		  	
			if(se == null || se.hasErrors())
			{
				//there was an error
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						"There was an error during the sending of the external email.", 
						"Declaration Release", 
						JOptionPane.INFORMATION_MESSAGE);
				dlg.dispose();
			}				
			else
			{
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						"Release Order for document \""+docRef+"\" has be sent to \""+emailAddress+"\"", 
						"Declaration Release", 
						JOptionPane.INFORMATION_MESSAGE);
				dlg.dispose();
			}
	    	}
	    	else
	    		option = null;//user is selecting both or neither
	    }
	    else if(source.equals(cancel))
	    {
	    	// Cancel sets a non-null option so that apply stops showing the dialog again.
	    	option = "CANCEL";
	    	dlg.dispose();
	    }
    }
    };
    
    private boolean isBlank(String value)
    {
    	// Null, empty and whitespace-only strings count as blank.
    	return value == null || value.trim().equals("");
    }

	private void printHardCopy() {

		// The print wait dialog opens first and is closed with endPrintDialog before any message
		// below is shown.
		int dlgId = JasperPrintingToolClient.startPrintDialog();

		byte[] zippedPDF = null;
		DataSet source = null;

		// With an open, uncommitted transaction, the order comes from middle event RELEASE_ORDER
		// sent with an empty dataset. Otherwise it is requested directly from the server using the
		// saved event's source.
		if (doc.getTransaction() != null && !doc.isDocumentCommited()) {
			TransactionEvent te = doc.applyMiddleEvent(C_asysad.RELEASE_ORDER,
					new DataSet());
			
		
			// Unless the property is "Y", the refusals in ERR are checked; a failed event or a result
			// without ERR goes on to the PDF check below.
			if(!"Y".equals(GlobalConfigUtilities.getProperty("Client.un.asybrk.asysad.releaseOrderItems"))
					&& te.getResult() != null && te.getResult().de("ERR") != null)
			{
				// Both refusals close the print dialog and return before any PDF is read.
				if(te.getResult().de("ERR").getString("").trim().equals("NO_AGENT_CLEAR"))
				{
					JasperPrintingToolClient.endPrintDialog(dlgId);
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("Operation not permitted. Waybill release still pending."), 
							"Cannot process Customs Release", 
							JOptionPane.ERROR_MESSAGE);
					JasperPrintingToolClient.endPrintDialog(dlgId);
					return;
				}
				else if(te.getResult().de("ERR").getString("").trim().equals("EMPTY"))
				{
					JasperPrintingToolClient.endPrintDialog(dlgId);
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("Operation not permitted. Release-Order query returned no data."), 
							"Cannot process Customs Release", 
							JOptionPane.ERROR_MESSAGE);
					JasperPrintingToolClient.endPrintDialog(dlgId);
					return;
				}
			}

			if (te.getException() == null && te.getResult() != null) {
				if (te.getResult().de("PDF") != null)
					zippedPDF = (byte[]) te.getResult().de("PDF").getContent(); 
			}
		} else if ((source = (DataSet)kernelEvent.getSource() ) != null
				&& source.getContent() != null
				&& source.getName() != null) {

			// The criteria hold one element with the same name and content as the event source,
			// plus the document's LNG and LCT values.
			DataSet criteria = new DataSet();
			criteria.add((String) source.getName()).tryToSetContent(source.getContent());
			criteria.add("LNG").copyFrom(doc.de("LNG"));
			criteria.add("LCT").copyFrom(doc.de("LCT"));
			
			BinderShortcut bs = doc.getParentShortcut();
			ServerEvent se = new ServerEvent(criteria, C_asysad.RELEASE_ORDER);

			try {
				se = ConnectionToServer.getConnection().applyEvent(bs.getBinderName(), bs.getShortcutId(),
						se);
				if ((source = (DataSet) se.getSource()) != null && source.de("PDF") != null) {
					zippedPDF = (byte[]) source.de("PDF").getContent(); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		JasperPrintingToolClient.endPrintDialog(dlgId);
		// A missing PDF from either branch is reported as a server-side print error.
		if (zippedPDF != null) {
			JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);

		} else {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
					lng("ERROR on creating the report"), JOptionPane.ERROR_MESSAGE);
		}

	}

	private static String lng(String property)
	{return IntlObj.createMessage("un.asybrk",property);
	}

}
