/*
 * No stored effect has the requested name.
 */
package unnamed

class EffectNotFoundException : Exception("Effect not found")
