/*
 * Builds a constant from text for a given type. Enum types look the text up as an entry name,
 * other types are parsed according to their primitive or String kind, and every failure yields
 * null instead of throwing.
 */
package unnamed

fun AbstractKotlinType.createConstantValue(value: String): ConstantValue<*>? {
    // For an enum class the result is decided here: a matching enum entry gives EnumEntryValue,
    // and any other classifier or no match gives null. In that case the parsing below is never
    // reached.
    constructor.declarationDescriptor?.let { descriptor ->
        if (descriptor is ClassDescriptor && descriptor.kind == ClassKind.ENUM_CLASS) {
            descriptor.unsubstitutedInnerClassesScope.apply {
                Name.identifier(value).let { name ->
                    getContributedClassifier(name, NoLookupLocation.FROM_BACKEND)?.run {
                        return if (this is ClassDescriptor && kind == ClassKind.ENUM_ENTRY) {
                            EnumEntryValue(this)
                        } else {
                            null
                        }
                    }
                }
            }
            return null
        }
    }

    val type = TypeUtils.unwrap(this)
    // Byte, Short, Int and Long are parsed from the digits and radix that come from the literal
    // parser. The other kinds use the raw text.
    val literal = NumberLiteralParser.parse(value)
    val digits = literal.stringValue
    val radix = literal.radix

    val result: Any? = try {
        when {
            // toBoolean returns true only for "true" in any letter case, so "yes" gives false
            // rather than null.
            isBoolean(type) -> value.toBoolean()
            isChar(type) -> parseChar(value)
            isByte(type) -> parseByte(digits, radix)
            isShort(type) -> parseShort(digits, radix)
            isInt(type) -> parseInt(digits, radix)
            isLong(type) -> parseLong(digits, radix)
            isFloat(type) -> parseFloat(value)
            isDouble(type) -> parseDouble(value)
            isString(type) -> value
            else -> null
        }
    } catch (iae: IllegalArgumentException) {
        // Any IllegalArgumentException from the parsers, including NumberFormatException, becomes
        // a null result.
        null
    }

    // A successful parse is wrapped in ValueWrapper2, and an unsupported type returns null.
    return result?.let(::ValueWrapper2)
}

fun Visibility.toDescriptorVisibility2(): DescriptorVisibility = VisibilityMapping.toDescriptorVisibility(this)
