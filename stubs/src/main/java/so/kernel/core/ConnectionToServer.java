/*
 * Stand-in for the host framework's connection: hands each server event to the server stand-in.
 * No answer (a test's installed null answer) stands for a server that is out.
 */
package so.kernel.core;

import java.rmi.RemoteException;

import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.server.StandInServer;

public class ConnectionToServer {

	private static final ConnectionToServer CONNECTION = new ConnectionToServer();

	public static ConnectionToServer getConnection() {
		return CONNECTION;
	}

	public ServerEvent applyEvent(String binderName, int shortcutId, ServerEvent event)
			throws RemoteException, ServerTemporaryOutException {
		ServerEvent answer = StandInServer.serverEvent(event);
		if (answer == null) {
			throw new ServerTemporaryOutException();
		}
		return answer;
	}
}
