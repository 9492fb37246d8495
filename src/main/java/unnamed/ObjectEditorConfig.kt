/*
 * Object editor defaults: four visible and two initial timelines, a three-second effect duration
 * with a 100 ms minimum, and a zero vibration duration.
 */
package unnamed

import android.text.format.DateUtils

data class ObjectEditorConfig(
    val objectMaxVisibleTimelineCount: Int = 4, // 作为待编辑对象，支持编辑同一个对象最多显示多少个时间线
    val objectInitialTimelineCount: Int = 2, // 作为待编辑对象，初始化显示时间线
    val objectEffectDefaultDuration: Long = 3 * DateUtils.SECOND_IN_MILLIS, // 作为待编辑对象，默认持续时常
    val objectEffectMinDurationMs: Long = 100L, // 作为待编辑对象，最小持续时常
    val showObjectEffectsTogether: Boolean = true,  // 作为待编辑对象，完成共存
    val objectEditorVibrateActionDurationMs: Long = 0L // 作为待编辑对象，编辑震动的频时长
)
