/*
 * Two binding modes, Single and Factory, with no behavior attached.
 */
package unnamed

enum class BindingMode {
    Single,
    Factory
}
