/* Stand-in for the host framework's mail of a document: recipients, subject, text and attachments. */
package so.kernel.core.events;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class SendMailEvent extends KernelEvent {

	private final List<String> to = new ArrayList<>();
	private final List<String> attachments = new ArrayList<>();
	private String subject;
	private String content;

	public SendMailEvent(Document document) {
		super(document, KernelEventConstants.SEND_MAIL);
	}

	public void addTo(String address) {
		if (!address.isBlank()) {
			to.add(address);
		}
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void addAttachment(Document document) {
		attachments.add(document.getName());
	}

	public void addAttachment(Document document, CommitedServerEvent committed) {
		attachments.add(document.getName() + " " + committed.getDataSet().de("IID").getString(""));
	}

	public List<String> getTo() {
		return to;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public String getSubject() {
		return subject;
	}
}
