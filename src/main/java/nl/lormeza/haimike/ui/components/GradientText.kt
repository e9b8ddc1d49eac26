/*
 * Renders a Text whose glyphs are painted with a fixed six-color left-to-right gradient from the
 * theme, layered over a caller-supplied style.
 */
package nl.lormeza.haimike.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import nl.lormeza.haimike.ui.theme.gradientEnd
import nl.lormeza.haimike.ui.theme.gradientMid1
import nl.lormeza.haimike.ui.theme.gradientMid2
import nl.lormeza.haimike.ui.theme.gradientMid3
import nl.lormeza.haimike.ui.theme.gradientMid4
import nl.lormeza.haimike.ui.theme.gradientStart

/**
 * Text component drawn with a horizontal gradient brush
 * built from the theme's gradient colors.
 */
@Composable
fun GradientText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight = FontWeight.Bold,
    style: TextStyle = TextStyle.Default
) {
    // With no stops given, the six colors are spaced evenly; the infinite end x is resolved by
    // Compose to the drawn width, so the gradient spans the whole text horizontally.
    val gradientBrush = Brush.linearGradient(
        colors = listOf(
            gradientStart,
            gradientMid1,
            gradientMid2,
            gradientMid3,
            gradientMid4,
            gradientEnd
        ),
        start = Offset(0f, 0f),
        end = Offset(Float.POSITIVE_INFINITY, 0f)
    )

    // The brush replaces any brush in style, and fontWeight always overrides style's weight;
    // fontSize falls back to style, so an unspecified fontSize with a 20.sp style yields 20.sp.
    Text(
        text = text,
        modifier = modifier,
        style = style.copy(
            brush = gradientBrush,
            fontSize = if (fontSize != TextUnit.Unspecified) fontSize else style.fontSize,
            fontWeight = fontWeight
        )
    )
}
