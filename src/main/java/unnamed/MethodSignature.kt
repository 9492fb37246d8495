/*
 * Holds an optional receiver type and a parameter list that defaults to empty.
 */
package unnamed

class MethodSignature(
    val receiverType: ParameterInfo? = null,
    val parametersInfo: List<ParameterInfo> = emptyList()
)
