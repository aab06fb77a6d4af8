/*
 * Draws a centered 300 by 300 dp grey card with rounded corners that fades in and out with the
 * visible flag. The card holds a row of two CustomButton items at its bottom. The outer Box fills
 * the area left after paddingValues, which defaults to 20 dp at the top, so the card is centered
 * within that area.
 */
package com.pelvorix.updateNotification.presenter

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun DialogComp(paddingValues: PaddingValues = PaddingValues(top = 20.dp), visible: Boolean = false) {
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        Modifier
            .padding(paddingValues)
            .fillMaxSize(), contentAlignment = Alignment.Center
    ) {
        // When visible turns false, the card fades out before it leaves the composition. The
        // surrounding Box still fills its area but shows nothing.
        AnimatedVisibility(visible = visible, enter = fadeIn(), exit = fadeOut()) {
            Column(
                modifier = Modifier
                    .width(300.dp)
                    .height(300.dp)
                    .background(
                        color = Color(0xff767676),
                        shape = RoundedCornerShape(size = 8.dp)
                    )
            ) {
                // As the only weighted child in the Column, this spacer takes all the height the
                // Row leaves free, which pushes the buttons to the card's bottom edge.
                Spacer(modifier = Modifier.weight(0.5f))

                Row {
                    // The three equal-weight spacers split the row's free width evenly, so the gap
                    // is the same before, between and after the buttons. For example, two 100 dp
                    // buttons leave 100 dp, or about 33 dp per gap.
                    Spacer(modifier = Modifier.weight(0.5f))

                    CustomButton(onClick = { }) {
                        Text("")
                    }
                    Spacer(modifier = Modifier.weight(0.5f))
                    CustomButton(onClick = { }) {
                        AppText(text = "", 700, 15)
                    }
                    Spacer(modifier = Modifier.weight(0.5f))
                }
            }
        }
    }
}
