/*
 * Stand-in for the request item of transport-backend-cct's batched log request (its source is not in the tree).
 * DataRequestSpec only lists items and reads none of their members, so it has none.
 */
package unnamed;

public class RequestItem {
}
