/*
 * A package fragment for a module and qualified name whose kind is always
 * EffectScope.EmptyEffectScope.
 */
package unnamed

class EmptyPackageFragment(module: ModuleDescriptor2, fqName: FqName) : BasePackageFragment(module, fqName)
{
    override val kind get() = EffectScope.EmptyEffectScope
}
