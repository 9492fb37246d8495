/*
 * Library internal of transport-backend-cct (the Android details a log request carries), written from
 * ClientInfo, which only hands it on.
 */
package unnamed;

public abstract class AndroidClientInfo {
}
