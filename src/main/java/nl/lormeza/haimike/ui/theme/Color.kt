/*
 * Gradient stop colours shared by GradientText, so changing one recolours every gradient title.
 */
package nl.lormeza.haimike.ui.theme

import androidx.compose.ui.graphics.Color

// GradientText runs from start to end through the four mid colours.
val gradientStart = Color(0xFF3F51D9)
val gradientMid1 = Color(0xFF5B3FD9)
val gradientMid2 = Color(0xFF8E3FD0)
val gradientMid3 = Color(0xFFC23FB4)
val gradientMid4 = Color(0xFFE0487E)
val gradientEnd = Color(0xFFF06A4A)
