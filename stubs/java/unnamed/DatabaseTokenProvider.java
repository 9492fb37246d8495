/*
 * Stand-in for Firebase Realtime Database's token provider contract (auth and app-check tokens; the library is not
 * served), which SessionSettings only stores, so it has no members.
 */
package unnamed;

public interface DatabaseTokenProvider {
}
