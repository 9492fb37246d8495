/*
 * Stand-in for Play services auth's Credentials API implementation that a save call is made from (its source is not
 * in the tree). SaveCredentialCall and SaveCredentialOperation only take it, so it has no members.
 */
package unnamed;

class ConnectionBuilder {
}
