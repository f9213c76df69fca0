/*
 * Handles the end of an exit note operation: it copies values returned by the server into the
 * document and shows an end-of-transaction dialog. The user can ask for a printed exit note and
 * for an external email, and the dialog's option then closes the document or starts a new one.
 * apply runs one fixed sequence. It refreshes the document from the finished operation, looks up
 * company and declarant addresses, builds and shows the dialog, and then handles printing, email
 * and the option, in that order. The address lookup has to come before the dialog, because its
 * result pre-fills and may lock the recipient field. The constructor sets the shared doc and vd
 * fields, and every step reads and writes them.
 */
package un.broker.detailexitnote.client.rule;

import java.awt.BorderLayout;
import java.awt.event.WindowListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualDocument;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Operations;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.VD_DetailExitNote;
import un.broker.printmanager.client.VD_PrinterManager;
import un.broker.printmanager.client.rules.R_PrinterManagerEvent;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;
import un.kernel.util.JasperPrintingToolClient;

/**
 * Rule tied to one exit note view; apply casts its event to OperationDoneEvent, so any other event
 * type fails with ClassCastException.
 */
public class R_EndOfTransaction extends Rule implements C_DetailExitNote {
    private D_DetailExitNote doc;
    private VD_DetailExitNote vd;


    /**
     * The cast assumes the view's document is a D_DetailExitNote; any other document type fails
     * here, at construction.
     */
    public R_EndOfTransaction(VD_DetailExitNote vd) {
        this.vd = vd;
        this.doc = (D_DetailExitNote) vd.getDocument();
    }

    public void apply(KernelEvent e) {

        OperationDoneEvent ev = (OperationDoneEvent) e;
        Operation op = ev.getFinalAction();
        // For operation 257 the result supplies BAR under IDE and the instance IID. After BAR is
        // copied, its original content is reset, so later comparisons with the original see the
        // server value.
        if (op.getID() == 257) {
            DataSet result = ev.getServerEvent().getDataSet();
            if (result != null) {
                doc.ds("IDE").de("BAR").tryToSetContent(result.de("BAR").getContent());
                doc.ds("IDE").de("BAR").changeOriginalContent();

                doc.de("IID").tryToSetContent(result.de("IID").getContent());
            }
        }
        // Operation 258 refreshes only IID and leaves BAR alone; a null result in either case
        // leaves the document untouched.
        if (op.getID() == 258) {
            DataSet result = ev.getServerEvent().getDataSet();
            if (result != null) {
                doc.de("IID").tryToSetContent(result.de("IID").getContent());
            }
        }

        // The label goes to the dialog factory empty; nothing in this method fills it.
        JLabel labelInfo = new JLabel();
        labelInfo.setOpaque(true);

        // Only the fixed phrases go through lng. With SER "E" and NBR "15", the second line reads
        // "Reference: <YEA> E 15", and empty parts keep their separating spaces.
        String msg = ev.getFinalAction().getHumanName() + " " + lng("is done.") + "\n"
                + lng("Reference:") + " " + doc.ds("IDE").de("YEA").getString("") + " "
                + doc.ds("IDE").de("SER").getString("") + " " + doc.ds("IDE").de("NBR").getString("");


        KEndOfTransactionDialog dlg = KEndOfTransactionDialogDisplayer.createKEndOfTransactionDialog(
                DesktopMain.sharedInstance(), msg, labelInfo);

        JCheckBox printDocument = new JCheckBox(lng("Print exit note document"));
        dlg.addSelectionComponent(printDocument);

        // Both addresses stay empty unless the lookup below succeeds, and empty means no
        // pre-filled recipient and no CC.
        String companyEmail = "", declarantEmail = "";


        // The lookup request carries only the company and declarant codes.
        DataSet criteria = new DataSet();
        criteria.seg("CMP").add("COD").copyFrom(doc.ds("CMP").de("COD"));
        criteria.seg("DEC").add("COD").copyFrom(doc.ds("DEC").de("COD"));

        ServerEvent getEmailEvent = null;
        // A failed lookup is only printed, and the dialog still opens with no addresses.
        try {
            getEmailEvent = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(),
                    doc.getParentShortcut().getShortcutId(),
                    new ServerEvent(criteria, 2040));
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (ServerTemporaryOutException e1) {
            e1.printStackTrace();
        }

        // Each address is read from the top level first and then from the nested EVT segment, so
        // either reply shape is accepted.
        if (getEmailEvent != null && !getEmailEvent.hasErrors() && getEmailEvent.getSource() != null) {
            DataSet result = (DataSet) getEmailEvent.getSource();
            if (result.de("CMP_EML") != null)
                companyEmail = result.de("CMP_EML").getString("");
            else if (result.ds("EVT") != null && result.ds("EVT").de("CMP_EML") != null)
                companyEmail = result.ds("EVT").de("CMP_EML").getString("");

            if (result.de("DEC_EML") != null)
                declarantEmail = result.de("DEC_EML").getString("");
            else if (result.ds("EVT") != null && result.ds("EVT").de("DEC_EML") != null)
                declarantEmail = result.ds("EVT").de("DEC_EML").getString("");
        }

        // Comma lists become sets, so duplicates collapse and order is lost. Entries are not
        // trimmed: "a, b" gives "a" and " b". When TO is {a,b} and CC is {b,c}, the removal leaves
        // CC as {c}.
        Set<String> to = !isBlank(companyEmail) ? new HashSet<String>(Arrays.asList(companyEmail.split(","))) : null;
        Set<String> cc = !isBlank(declarantEmail) ? new HashSet<String>(Arrays.asList(declarantEmail.split(","))) : null;
        if (cc != null && to != null) {
            cc.removeAll(to);
        }

        KOuterPage mailPanel = new KOuterPage(vd);
        mailPanel.setLayout(new BorderLayout(15, 0));

        JCheckBox sendTo = new JCheckBox(lng("Send To External Email:"));
        mailPanel.add(BorderLayout.WEST, sendTo);

        JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
        mailPanel.add(BorderLayout.CENTER, destinee);
        // The field behind the combo box is looked up by name in the panel's tmp store.
        DataField fld_destinee = (DataField) mailPanel.tmp("fld_destinee");
        // When company addresses exist, the field gets them joined by commas and is disabled, so
        // the user cannot change the recipient; otherwise it stays empty and editable.
        if (to != null && !to.isEmpty() && to.size() >= 1) {
            fld_destinee.tryToSetContent(String.join(",", to));
            fld_destinee.setEnabled(false);
        }

        mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");
        dlg.addSelectionComponent(mailPanel);

        // The option is read right after the dialog is shown. The two checkboxes are checked
        // independently of it, so printing and email run whatever option was picked.
        KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
        int option = dlg.getOption();

        if (printDocument.isSelected()) {
            BinderShortcut exitBinderShortcut = DesktopMain.getBinderShortcut("un.asybrk B_Exit_Note_Detail");
            exitBinderShortcut.getBinderName();

            // The print request sends the document keys with INSTANCE_ID set to the current IID,
            // under a KEY segment, together with the document's LNG.
            DataSet keysForPrint = (DataSet) doc.getKeys().clone();
            keysForPrint.de("INSTANCE_ID").tryToSetContent(doc.de("IID").getContent());

            DataSet keyToSend = new DataSet();
            keyToSend.seg("KEY").copyFrom(keysForPrint);
            keyToSend.add("LNG").tryToSetContent(doc.de("LNG").getContent());

            // The wait dialog opens before the server call. Each branch, a failed call included,
            // closes it with the same dlgId.
            int dlgId = JasperPrintingToolClient.startPrintDialog();
            try {
                ServerEvent te = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(),
                        doc.getParentShortcut().getShortcutId(), new ServerEvent(keyToSend, 2036));
                // A reply without a destination, a type-3 item, a null data set or a missing PDF1
                // element only closes the wait dialog, and the user sees no message. Only PDF1
                // content, treated as zipped PDF bytes, is displayed.
                if (te.getDestination() != null) {
                    DataSet print = null;

                    DocumentRead_Item item = (DocumentRead_Item) ((DataSet) te.getSource()).getContent();


                    if (item.getType() != 3) {

                        print = item.getDataSet();

                        if (print != null) {
                            if (print.de("PDF1") == null)
                            {
                                JasperPrintingToolClient.endPrintDialog(dlgId);

                            } else { // jasper
                                byte[] zippedPDF = (byte[]) print.de("PDF1").getContent();
                                // The wait dialog is closed before the PDF viewer opens.
                                JasperPrintingToolClient.endPrintDialog(dlgId);
                                JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
                            }

                        } else {
                            JasperPrintingToolClient.endPrintDialog(dlgId);
                        }
                    } else// doesn't exist
                    {
                        JasperPrintingToolClient.endPrintDialog(dlgId);
                    }

                } else {
                    JasperPrintingToolClient.endPrintDialog(dlgId);
                }

            } catch (ServerTemporaryOutException | RemoteException ex) {
                ex.printStackTrace();
                JasperPrintingToolClient.endPrintDialog(dlgId);
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
                        "ERROR on creating the report", JOptionPane.ERROR_MESSAGE);
            }

        }


        if (sendTo.isSelected()) {
            DataSet emailDoc = new DataSet();
            // The recipient is the field's trimmed text, whether it was pre-filled or typed.
            String emailAddress = fld_destinee.getString("").trim();
            emailDoc.add("TO").tryToSetContent(emailAddress);
            // CC is sent only when declarant addresses remain after removing those already in TO.
            if (cc != null && !cc.isEmpty() && cc.size() >= 1) {
                emailDoc.add("CC").tryToSetContent(String.join(",", cc));

            }
            emailDoc.add("CMP_COD").tryToSetContent(doc.ds("CMP").de("COD").getString(""));

            // The reference joins CUO COD, YEA, SER and NBR with spaces; it is used in the mail
            // body and in the confirmation box.
            String docRef = doc.ds("IDE").ds("CUO").de("COD").getString("") + " "
                    + doc.ds("IDE").de("YEA").getString("") + " " + doc.ds("IDE").de("SER").getString("") + " "
                    + doc.ds("IDE").de("NBR").getString("");
            emailDoc.add("DOC_REF").tryToSetContent(docRef);

            // WDE takes the date held in VAL DAT.
            emailDoc.add("WDE").tryToSetContent(doc.ds("VAL").de("DAT").getContent());
            emailDoc.add("SUBJECT").tryToSetContent("Exit Of Goods");
            emailDoc.add("MESSAGE").tryToSetContent(
                    "Dear Client,\nThe declaration with reference, " + docRef + ", has been fully processed. Please find a copy of the Exit Note attached");
            emailDoc.add("ATTACHMENT").tryToSetContent("Item Exit Note");
            ServerEvent se = null;

            // As in the lookup, exceptions are only printed; se stays null and the failure box
            // below appears.
            try {
                se = ConnectionToServer.getConnection().applyEvent(doc.getParentShortcut().getBinderName(),
                        doc.getParentShortcut().getShortcutId(), new ServerEvent(emailDoc, 2039));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            } catch (ServerTemporaryOutException e1) {
                e1.printStackTrace();
            }

            // The failure text is not passed through lng and uses an information icon rather than
            // an error icon.
            if (se == null || se.hasErrors()) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        "There was an error during the sending of the external email.",
                        "Exit of Goods", JOptionPane.INFORMATION_MESSAGE);
            } else {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        "Exit Note ," + " \"" + docRef + "\" has be sent to \"" + emailAddress + "\"",
                        "Exit of Goods", JOptionPane.INFORMATION_MESSAGE);
            }
        }


        // Option 1 closes the document, and option 4 closes it and then starts "New" on the same
        // document class. Option 2 and any other value leave it open.
        if (option == 1) {
            doc.fire(new DoCloseEvent(ev.getDocument()));
        } else if (option == 2) {
            // do nothing
        } else if (option == 4) {
            doc.fire(new DoCloseEvent(ev.getDocument()));
            doc.fire(new StartOperationEvent(doc, "un.broker.detailexitnote.D_DetailExitNote", "New"));
        }


    }


    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private boolean isBlank(String value) {
        return value == null || value.trim().equals("");
    }

    /**
     * Sends an exit note print request to the print manager. If a print manager window is open,
     * its document gets event 2027 with the data and the method returns true. Otherwise the method
     * starts the operation through a binder shortcut, returning false when none qualifies.
     */
    private boolean openPrintManager(Document doc) {

        // remove docs listner
        WindowListener[] winListner = DesktopMain.sharedInstance().getWindowListeners();
        // Every window listener on the desktop frame is removed before anything else happens.
        for (int i = 0; i < winListner.length; i++) {
            DesktopMain.sharedInstance().removeWindowListener(winListner[i]);
        }

        String classToOpen = "un.broker.printmanager.D_PrinterManager";



        // 261 is both the access right that is checked and the operation that is looked up.
        int opId = 261;
        // get the available shortcuts to the binder
        Enumeration e = ClientBinderInfo.getAllShortcutIdsForClass(classToOpen);
        DataSet keys = (DataSet) doc.getKeys().clone();
        DataSet keysForPrint = (DataSet) doc.getKeys().clone();
        keysForPrint.de("INSTANCE_ID").tryToSetContent(doc.de("IID").getContent());

        // The hidden data holds KEY with the instance id, the EDOC tag, and a "normal" segment
        // copying IDE and LNG.
        DataSet hiddenData = new DataSet();

        hiddenData.seg("KEY").copyFrom(keysForPrint);
        hiddenData.add("EDOC").tryToSetContent("EXITNOTE");
        hiddenData.seg("normal").seg("IDE").copyFrom(doc.ds("IDE"));
        hiddenData.ds("normal").add("LNG").copyFrom(doc.de("LNG"));


        // check if Document is open
        JInternalFrame[] frames = DesktopMain.getAllInternalFrame();
        // Frames are scanned from last to first, and the first print manager found gets the data.
        for (int i = frames.length - 1; i >= 0; i--) {
            if (frames[i] instanceof VD_PrinterManager) {
                VD_PrinterManager vdP = (VD_PrinterManager) frames[i];
                Document docP = vdP.getVf_PrinterManager().getDocument();
                docP.fire(new R_PrinterManagerEvent(docP, 2027, hiddenData));
                return true;
            }
        }

        // Shortcuts without the access right are skipped. The first accessible one decides the
        // result: if it lacks operation 261, false is returned without trying the others.
        while (e.hasMoreElements()) {
            int id = ((Integer) e.nextElement()).intValue();

            if (!ClientBinderInfo.checkAccessRight(id, opId))
                continue;

            BinderShortcut bs = ClientBinderInfo.createBinderShortcut(id, keys);

            Operations ops = ClientBinderInfo.getValidOperations(id);


            Operation op = ops.getOperation(opId);


            if (op != null) {
                // The data rides on the shortcut's tmp "hidden" entry into a "Print"
                // StartOperationEvent.
                bs.tmp("hidden", hiddenData);
                StartOperationEvent ev = new StartOperationEvent(doc, "Print", bs);
                doc.fire(ev);
                return true;
            } else
                return false;
        }
        return false;
    }

    /**
     * Resolves the text from the un.asybrk message bundle through IntlObj.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
