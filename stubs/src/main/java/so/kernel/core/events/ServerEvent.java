/* Stand-in for the host framework's server event: a data set, an id, errors and a destination. */
package so.kernel.core.events;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

public class ServerEvent extends KernelEvent {

	private final List<String> errors = new ArrayList<>();
	private Object destination;

	public ServerEvent(DataSet source, int id) {
		super(source, id);
	}

	public DataSet getDataSet() {
		return (DataSet) getSource();
	}

	public void addError(String error) {
		errors.add(error);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public List<String> getErrors() {
		return errors;
	}

	public Object getDestination() {
		return destination;
	}

	public void setDestination(Object destination) {
		this.destination = destination;
	}
}
