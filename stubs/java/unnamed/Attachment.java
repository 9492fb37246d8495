/*
 * Library internal of transport-backend-cct (extra data a log event may carry), written from DataRecord,
 * which only hands it on.
 */
package unnamed;

public abstract class Attachment {
}
