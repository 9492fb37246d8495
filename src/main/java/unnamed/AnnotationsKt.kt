/*
 * Wraps raw annotations into AnnotationDescriptor objects: either all of them, or only the first
 * whose mapped class has a given fqName.
 */
package unnamed

fun Array<Annotation>.findAnnotation(fqName: FqName): AnnotationDescriptor? {
    this.forEach { annotationImpl ->

        val annotationClass = AnnotationClassMapper.annotationType(annotationImpl)
        val clazz = AnnotationClassMapper.javaClass(annotationClass)

        // Returns on the first match in array order; null when nothing matches or the array is
        // empty.
        if (ClassIdMapper.wrap(clazz).fqName == fqName) {
            return AnnotationDescriptor(annotationImpl)
        }
    }
    return null
}

fun Array<Annotation>.wrapAnnotations(): List<AnnotationDescriptor> {
    return map {
        AnnotationDescriptor(it)
    }
}
