/*
 * Callback for visiting a ClassDescriptor, with a shared object that ignores every visit.
 */
package unnamed

interface ClassDescriptorVisitor {

    fun visit(classDescriptor: ClassDescriptor)

    object NoOpClassDescriptorVisitor : ClassDescriptorVisitor {
        override fun visit(classDescriptor: ClassDescriptor) {}
    }
}
