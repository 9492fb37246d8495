/*
 * Lists three audio normalization modes: AS_IS, REDUCE and NORMALIZE.
 */
package unnamed;

public enum AudioNormalizationMode {
    AS_IS, REDUCE, NORMALIZE
}
