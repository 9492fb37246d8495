/*
 * Final Schema for HandledMessage that declares no members of its own.
 */
package unnamed;

final class EmptyHandler implements Schema<HandledMessage> {}
