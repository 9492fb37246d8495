/*
 * Two ClassDescriptor extensions that forward to RefinableClassDescriptor to get a refined member
 * scope, one with a type substitution and one without.
 */
package unnamed

internal fun ClassDescriptor.substituteType(typeSubstitution: TypeSubstitution2, kotlinTypeRefiner: KotlinTypeRefiner): EffectScope? {
    return RefinableClassDescriptor.refinedMemberScope(this, typeSubstitution, kotlinTypeRefiner)
}

internal fun ClassDescriptor.refineType(kotlinTypeRefiner: KotlinTypeRefiner): EffectScope? {
    return RefinableClassDescriptor.refinedUnsubstitutedMemberScope(this, kotlinTypeRefiner)
}
