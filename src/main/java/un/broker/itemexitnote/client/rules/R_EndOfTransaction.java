package un.broker.itemexitnote.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.itemexitnote.C_ItemExitNote;
import un.broker.itemexitnote.D_ItemExitNote;
import un.broker.itemexitnote.client.VD_ItemExitNote;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;
import un.kernel.util.JasperPrintingToolClient;

/**
 * Rule applied after end of the transaction. Allows printing document, send it
 * to a receiver or createa a new <code>D_ItemExitNote</code>. The
 * <code>OperationDoneEvent</code> is used.
 * 
 */

public class R_EndOfTransaction extends Rule implements C_ItemExitNote {

	private D_ItemExitNote doc;
	private VD_ItemExitNote vd;

	/**
	 * Create a new instance
	 * 
	 */

	public R_EndOfTransaction(VD_ItemExitNote vd) {
		super();
		this.vd = vd;
		// apply() always acts on the document taken here, not on a fresh lookup from the visual
		// document.
		this.doc = (D_ItemExitNote) vd.getDocument();
	}

	/**
	 * Apply the rule using the given <code>OperationDoneEvent</code>.
	 * 
	 */

	public void apply(KernelEvent e) {

		// The cast assumes this rule is only registered for OperationDoneEvent; any other event
		// type throws ClassCastException here.
		OperationDoneEvent ev = (OperationDoneEvent) e;

		JLabel labelInfo = new JLabel();
		labelInfo.setOpaque(true);

		// Message a afficher
		String message = ev.getFinalAction().getHumanName() + " " + lng("is done.");

		// Creation de la boite de dialogue
		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
				DesktopMain.sharedInstance(), message, labelInfo);

		// Case a cocher
		// creation de l'impression document
		JCheckBox printDocument = new JCheckBox(lng("Print item exit note document"));
		// ajoute la case pour imprimer le document
		dlg.addSelectionComponent(printDocument);
		
		
		//creation de l'impression document condense
		JCheckBox printDocumentCondensed = new JCheckBox(lng("Print item exit note document, condensed"));
		//ajout de la case pour imprimer
		dlg.addSelectionComponent(printDocumentCondensed);


		// creation du listener de mail pour faire un mail to
		KOuterPage mailPanel = new KOuterPage(vd);
		// The 15-pixel horizontal gap separates the mail checkbox from the recipient combo; there
		// is no vertical gap.
		mailPanel.setLayout(new BorderLayout(15, 0));
		// creation case a cocher mail
		JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
		// ajout de la case au panel
		mailPanel.add(BorderLayout.WEST, sendTo);
		// recuperation d'une combo de pool
		JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
		// The combo goes in the centre so it takes all the width left beside the checkbox.
		mailPanel.add(BorderLayout.CENTER, destinee);
		// recuperation du champ fld_destine
		DataField fld_destinee = mailPanel.tmp("fld_destinee");
		// la combo est reliee au champ fld_destinee avec un format sur 35
		// caracteres
		mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(),
				"history_email_recievers");
		// affichage de la case a cocher pour l'envoi mail
		dlg.addSelectionComponent(mailPanel);

		// Affichage de la boite de dialogue
		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
		// Recuperation de l'option cliquee
		int option = dlg.getOption();

		// Si la case d'impression du document est cochee alors :
		if (printDocument.isSelected()) {

			// The checkboxes are read only after the dialog returns. Printing needs a "PDF"
			// element with content in the server result; a missing data set, element or content
			// shows the error message instead.
			DataSet result = ev.getServerEvent().getDataSet();
			if ((result != null)
					&& (result.de("PDF") != null)
					&& (result.de("PDF")
							.getContent() != null)) {

				// The content is passed on as a zipped PDF byte array, without being unpacked
				// here.
				byte[] zippedPDF = (byte[]) result.de(
						"PDF").getContent();

				JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);

			} else {
				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(),
						lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."),
						"ERROR on creating the report",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		
		//dans le cas impression condensee
		if(printDocumentCondensed.isSelected())
		{
			//lance l'impression
			doc.fire(new KernelEvent(doc, 2025));
		}

		// Si la case a cocher mail est ok alors on envoie le mail
		if (sendTo.isSelected()) {
			// creation du mail avec le document
			SendMailEvent sme = new SendMailEvent(doc);
			// ajoute des destinateurs recuperes dans la liste deroulante
			sme.addTo(fld_destinee.getString(""));
			// ajoute d'un sujet personnalise
			sme.setSubject(lng("Subject"));
			// ajoute d'un contenu de mail personnalise
			sme.setContent(lng("Body"));

			// Si un doc avec reference a ete genere par le server
			// alors on joint le keyvaluedoc
			if (ev.getServerEvent() instanceof CommitedServerEvent) {
				// A committed server result is attached together with the document; otherwise the
				// document alone is attached.
				sme.addAttachment(doc, (CommitedServerEvent) ev.getServerEvent());
				// sinon on joint le document
			} else {
				sme.addAttachment(doc);
			}
			// envoie du mail
			doc.fire(sme);
		}

		// Selon le bouton radio coche, fermer le document apres envoi
		// d'evenement du doc ou creer nouveau document ou rien si deja fermee
		// alors ne rien faire.
		if (option == 1) {
			// Print and mail events are always fired before any DoCloseEvent, so they act on the
			// document while it is still open.
			doc.fire(new DoCloseEvent(ev.getDocument()));
		} else if (option == 2) {
			// do nothing here
		} else if (option == 4) {
			// The close event is fired before the "New" operation starts. Any option other than 1
			// or 4 leaves the document as it is.
			doc.fire(new DoCloseEvent(ev.getDocument()));
			doc.fire(new StartOperationEvent(doc, D_ItemExitNote.class.getName(), "New"));
		}
	}

	/**
	 * Retourner la trad de la vocabulary key fournie
	 * 
	 */

	private static String lng(String property) {
		// Every label resolves from the "un.asybrk" bundle, and the key is the English text
		// itself.
		return IntlObj
				.createMessage("un.asybrk",
						property);
	}

}
