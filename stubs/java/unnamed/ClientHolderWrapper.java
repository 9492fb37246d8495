/*
 * Library internal of Play services measurement (its activity-lifecycle hook), written from
 * ActivityPausedTask and ActivityStoppedCall: the client whose service the lifecycle tasks call.
 */
package unnamed;

public class ClientHolderWrapper {
    final ClientHolder client;

    public ClientHolderWrapper(ClientHolder client) {
        this.client = client;
    }
}
