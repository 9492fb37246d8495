/*
 * The session service SessionSingletonFactory supplies as a new SessionServiceImpl on each call.
 * No file of the tree reads it, so it declares no members.
 */
package unnamed

interface SessionService

class SessionServiceImpl : SessionService
