/*
 * Three severity levels, each with a numeric rank: RED is highest at 2 and BLUE lowest at 0.
 */
package com.fenvara.GroundStation.warnings

enum class SeverityColor(val warningSeverity: Int) {
    RED(2), ORANGE(1), BLUE(0)
}
