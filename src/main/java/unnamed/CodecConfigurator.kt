/*
 * Holds the codec profile the editor is set to encode with; VideoCreationViewModel sets it from
 * the bound CodecProfile when the creation flow starts.
 */
package unnamed

object CodecConfigurator {
    @Volatile
    var profile: CodecProfile = CodecProfile.HEVC
        private set

    fun configure(profile: CodecProfile) {
        this.profile = profile
    }
}
