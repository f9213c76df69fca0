/* Stand-in for the host framework's answer to a committed operation. */
package so.kernel.core.events;

import so.kernel.core.DataSet;

public class CommitedServerEvent extends ServerEvent {

	public CommitedServerEvent(DataSet source, int id) {
		super(source, id);
	}
}
