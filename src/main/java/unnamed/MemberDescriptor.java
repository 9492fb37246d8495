/*
 * Describes a callable member through its dispatch and extension receivers, value parameters,
 * return type, source and overridden members. It can also produce a copy or a version substituted
 * through a Payload.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public abstract interface MemberDescriptor extends CallableMemberDescriptor, Completable2 {
    ReceiverParameterDescriptor getDispatchReceiver();

    ReceiverParameterDescriptor getExtensionReceiver();

    List<ValueParameterDescriptor> getValueParameters();

    KotlinType getReturnType();

    SourceElement getSource();

    /**
     * Narrows the inherited return type so overridden members come back as MemberDescriptor.
     */
    @Override
    public abstract Collection<? extends MemberDescriptor> getOverriddenMembers();

    MemberDescriptor copy();

    MemberDescriptor substitute(Payload payload);

}
