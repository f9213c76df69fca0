/*
 * Asynchronous rule that, once triggered, asks the user through an end-of-transaction dialog
 * whether to mail the report as PDF, and on confirmation hands a stored event code back to the
 * report. The constructor registers the report's DOCUMENT_VERIFY event as a wait event and enables
 * multi-thread support before perform runs.
 */
package un.broker.printouts.DateToDate.client.rules;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.adtcommons.client.swing.KEndOfTransactionDialog;
import un.broker.printouts.DateToDate.C_DateToDate;
import un.broker.printouts.DateToDate.D_DateToDate;

public class R_DateToDate extends AsynchronousRule implements
		C_DateToDate {

	/**
	 * Event code passed back to rpt when the dialog returns option 1.
	 */
	private int middleEvent;
	private D_DateToDate rpt;

	public R_DateToDate(int middleEvent, D_DateToDate rpt) {
		super();
		this.rpt = rpt;
		this.supportMultiThread(true);
		this.addWaitEvent(rpt, KernelEventConstants.DOCUMENT_VERIFY);
		this.middleEvent= middleEvent;
	}

	protected void perform(KernelEvent kernelevent) {
		// Passes for a PrepareDocumentToSendEvent only when its operation ID is 257, and for any
		// other non-null event; other operation IDs skip the dialog.
		if ((((kernelevent instanceof PrepareDocumentToSendEvent) && (((PrepareDocumentToSendEvent) kernelevent)
				.getOperation().getID() == 257)) || kernelevent instanceof KernelEvent
				&& !(kernelevent instanceof PrepareDocumentToSendEvent))) {

			// Starts selected and sits alone in its group, so clicking it cannot clear it.
			JRadioButton chkMailReport = new JRadioButton(
					lng("Mail the report in pdf format"), null, true);

			ButtonGroup group = new ButtonGroup();
			group.add(chkMailReport);

			KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(
					DesktopMain.sharedInstance(), lng("Report destination"), 9);
			dlg.setTitle(lng("Report"));
			dlg.addSelectionComponent(chkMailReport);

			dlg.show();
			// Only option 1 triggers the report; any other choice ends the rule without action.
			if (dlg.getOption() == 1) {
				rpt.applyMiddleEvent(this.middleEvent,rpt);
			}
		}

	}

	public static String lng(String property) {
		return IntlObj
				.createMessage("un.asybrk",
						property);
	}

}
