/*
 * When the rule runs it shows an end-of-transaction dialog with the localized delay-extension
 * message and, if the user picks option 1, fires a close event on its document.
 */
package un.broker.whsextdly.client.rules;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;

import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;

public class R_OperationDone extends Rule implements C_WhsExtDly {
    /**
     * Document the rule was built for; the close event is fired on it and about it.
     */
    private D_WhsExtDly doc;
    DataSet result;

    public R_OperationDone(D_WhsExtDly doc) {
        this.doc = doc;
    }

    @Override
    protected void apply(KernelEvent e) {

        boolean closeWindow = true;

        JLabel labelInfo = new JLabel();

        // Opaque, so Swing paints the label's own background.
        labelInfo.setOpaque(true);

        // end of transaction dialog
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
                lng("Delay extension done"), 39, labelInfo);

        dlg.show();
        int option = dlg.getOption();
        // option 1 closes the document
        if (option == 1) {
            // Any other option leaves the document open.
            doc.fire(new DoCloseEvent(doc));
        }

    }

    // --- Internacionalizzazione -----------------
    public static String lng(String property) {
        // Looks the given key up in the un.asybrk message set.
        return IntlObj.createMessage("un.asybrk", property);
    }
}
