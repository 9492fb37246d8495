/*
 * Wraps Java elements as source elements that report no containing file and print as the wrapper
 * class name followed by the wrapped element.
 */
package unnamed

object JavaElementSourceFactory : SourceElementFactory {
    override fun createSourceElement(javaElement: TypeAnnotated): SourceElement {
        // The cast throws if the argument is not a JavaElement.
        return JavaSourceElement(javaElement as JavaElement)
    }

    class JavaSourceElement(private val javaElement: JavaElement) : SourceElement {
        override fun getContainingFile(): SourceFile {
            return SourceFile.EMPTY
        }

        override fun getJavaElement(): JavaElement {
            return this.javaElement
        }

        override fun toString(): String {
            return JavaSourceElement::class.java.name + ": " + getJavaElement()
        }
    }
}
