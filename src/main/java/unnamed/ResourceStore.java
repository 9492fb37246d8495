/*
 * Looks up ClassDescriptor entries by package FqName, by package plus Name, or by ClassId.
 */
package unnamed;

import java.util.Collection;

public interface ResourceStore {
    Collection<ClassDescriptor> findAll(FqName packageFqName);
    boolean canAccess(FqName packageFqName, Name name);
    ClassDescriptor find(ClassId classId);
}
