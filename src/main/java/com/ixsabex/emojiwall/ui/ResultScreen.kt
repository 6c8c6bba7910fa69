/*
 * Shows the end-of-round screen by reading score and bestScore from a WallFrame and drawing them
 * over an ink background. Control goes back to the caller through two callbacks: RETRY calls
 * onRetry and TITLE calls onTitle. The screen keeps no state of its own, so the caller decides
 * what follows. One centered Column stacks the heading, the score, the best score and both
 * buttons.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixsabex.emojiwall.game.WallFrame

/**
 * The frame is only read, never changed, so recomposing with a new frame is what updates the shown
 * numbers.
 */
@Composable
fun ResultScreen(frame: WallFrame, onRetry: () -> Unit, onTitle: () -> Unit) {
    // background comes before padding so ink also fills the 28dp margin. Swapping the two would
    // leave that margin unpainted.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(WallColors.ink)
            .padding(28.dp),
        contentAlignment = Alignment.Center,
    ) {
        // fillMaxWidth gives the Column the Box's padded width, so the fillMaxWidth buttons below
        // span that same width.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "TIME UP!",
                color = WallColors.coral,
                fontSize = 38.sp,
                fontWeight = FontWeight.Black,
            )
            Spacer(Modifier.height(20.dp))
            Text("SCORE", color = WallColors.muted, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The string template renders score through toString, so the number appears without
            // any grouping or padding.
            Text(
                text = "${frame.score}",
                color = WallColors.yellow,
                fontSize = 76.sp,
                fontWeight = FontWeight.Black,
            )
            Text("BEST ${frame.bestScore}", color = WallColors.cyan, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(30.dp))
            // RETRY is filled yellow with ink text, while TITLE below is outlined and 4dp shorter
            // (56dp against 52dp).
            Button(
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = WallColors.yellow, contentColor = WallColors.ink),
            ) {
                Text("RETRY", fontWeight = FontWeight.Black)
            }
            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = onTitle,
                modifier = Modifier.fillMaxWidth().height(52.dp),
            ) {
                // The label colour is given here directly instead of taking the button's default
                // content colour.
                Text("TITLE", color = Color(0xFFE8EDF2), fontWeight = FontWeight.Black)
            }
        }
    }
}
