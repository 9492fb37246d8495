/*
 * Recognizes functions declared in an interface that redeclare toString or hashCode with no
 * parameters, or equals whose first parameter is a class reference to java.lang.Object.
 */
package unnamed

/**
 * @return 첫 번째 매개 변수의 타입이 `java.lang.Object` 이면 `true`
 */
private fun FunctionDescriptor.hasObjectParameter(): Boolean =
    valueParameters.firstOrNull()
        ?.type
        ?.let {
            // A parameter type that is not a ClassType, a classifier that is not a ClassReference,
            // or a null fqName all end in false.
            it as? ClassType
        }
        ?.classifier
        ?.let { classifier ->
            if (classifier is ClassReference) {
                classifier.fqName?.asString() == "java.lang.Object"
            } else {
                false
            }
        }
        ?: false

private fun FunctionDescriptor.isObjectMethod(): Boolean =
    when (name.asString()) {
        "toString", "hashCode" -> valueParameters.isEmpty()
        "equals" -> hasObjectParameter()
        else -> false
    }

/**
 * 인터페이스에 선언된 `toString`, `hashCode`, `equals` 메서드인지 검사합니다.
 */
fun CallableDescriptor.isObjectOverride(): Boolean =
    containingDeclaration.isInterface && this is FunctionDescriptor && isObjectMethod()
