package un.broker.sections.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.sections.C_Sections;
import un.broker.sections.D_Sections;
import un.broker.sections.client.VD_Sections;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

/**
 * Rule applied after end of the transaction. Allows printing document, send it
 * to a receiver or createa a new <code>D_Sections</code>. The
 * <code>OperationDoneEvent</code> is used.
 */

public class R_EndOfTransaction extends Rule implements C_Sections {

  private D_Sections doc;
  private VD_Sections vd;

  /**
   * Create a new instance
   */

  public R_EndOfTransaction(VD_Sections vd) {
    super();
    this.vd = vd;
    // apply() always acts on the document taken here, not on a fresh lookup from the visual
    // document.
    this.doc = (D_Sections) vd.getDocument();

  }

  /**
   * Apply the rule using the given <code>OperationDoneEvent</code>.
   * 
   * @param e
   *          The <code>OperationDoneEvent</code> sent by the document.
   */

  public void apply(KernelEvent e) {

    // The cast assumes this rule is only registered for OperationDoneEvent; any other event type
    // throws ClassCastException here.
    OperationDoneEvent ev = (OperationDoneEvent) e;

    VisualForm vf = vd.getSelectedForm();
    KVisualPage vp = (KVisualPage) vf.getSelectedPage();

    // Message a afficher
    String message = ev.getFinalAction().getHumanName() + " " + lng("is done.");

    // Creation de la boite de dialogue
    KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
        DesktopMain.sharedInstance(), message);

    // Case a cocher
    // creation de l'impression document
    JCheckBox printDocument = new JCheckBox(lng("Print document"));
    // ajoute la case pour imprimer le document
    dlg.addSelectionComponent(printDocument);

    // creation du listener de mail pour faire un mail to
    KOuterPage mailPanel = new KOuterPage(vd);
    // The 15-pixel horizontal gap separates the mail checkbox from the recipient combo; there is
    // no vertical gap.
    mailPanel.setLayout(new BorderLayout(15, 0));
    // creation case a cocher mail
    JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
    // ajout de la case au panel
    mailPanel.add(BorderLayout.WEST, sendTo);
    // recuperation d'une combo de pool
    JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
    // The combo goes in the centre so it takes all the width left beside the checkbox.
    mailPanel.add(BorderLayout.CENTER, destinee);
    // recuperation du champ fld_destinee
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
      // lancement de l'impression
      doc.fire(new KernelEvent(doc, 1034));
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
        // A committed server result is attached together with the document; otherwise the document
        // alone is attached.
        sme.addAttachment(doc, (CommitedServerEvent) ev.getServerEvent());
      }
      // sinon on joint le document
      else {
        sme.addAttachment(doc);
      }
      //envoie du mail
      doc.fire(sme);
    }

    // Selon le bouton radio coche, fermer le document apres envoi
    // d'evenement du doc ou creer nouveau document ou rien si deja fermee
    // alors ne rien faire.
    if (option == 1) {
      // Print and mail events are always fired before any DoCloseEvent, so they act on the
      // document while it is still open.
      doc.fire(new DoCloseEvent(ev.getDocument()));
    }

    // Option 4 closes the document first and then starts a "New" operation. Options other than 1
    // and 4, such as 2, fire nothing.
    if (option == 4) {
      doc.fire(new DoCloseEvent(ev.getDocument()));
      doc.fire(new StartOperationEvent(doc, D_Sections.class.getName(), "New"));
    }

  }

  /**
   * Retourner la trad de la vocabulary key fournie
   */

  private static String lng(String property) {
    // Every label resolves from the "un.asybrk" bundle, and the key is the English text itself.
    return IntlObj
        .createMessage("un.asybrk",
            property);
  }

}
