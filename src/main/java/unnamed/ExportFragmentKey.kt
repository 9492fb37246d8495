/*
 * The link placed on a video, stored under "linkOnVideo".
 */
package unnamed

data class ExportFragmentKey(val link: String)
