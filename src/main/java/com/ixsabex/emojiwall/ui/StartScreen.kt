/*
 * Lays out the title screen as a centred column holding the logo, title, tagline, START button and
 * rules text, with a small debug switch pinned to the bottom-right corner. The composable keeps no
 * state of its own: the start action and the debug flag both belong to the caller and reach it
 * through the two callbacks.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun StartScreen(
    onStart: () -> Unit,
    debugEnabled: Boolean,
    onDebugChanged: (Boolean) -> Unit,
) {
    // The Box lets the debug row sit on top of the full-size column; contentAlignment applies only
    // to children that set no alignment of their own.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(WallColors.ink)
            .padding(horizontal = 28.dp, vertical = 24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Because the column fills the padded Box and centres vertically, its content stays in the
        // middle at any screen height.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxSize(),
        ) {
            Text("🧱", fontSize = 74.sp)
            Spacer(Modifier.height(8.dp))
            Text("EMOJI WALL", color = WallColors.cream, fontSize = 38.sp, fontWeight = FontWeight.Black, letterSpacing = 3.sp)
            Text("顔で壁を突破しろ！", color = WallColors.cyan, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(32.dp))
            // fillMaxWidth makes the button as wide as the screen minus the 28dp horizontal
            // padding on each side.
            Button(
                onClick = onStart,
                colors = ButtonDefaults.buttonColors(
                    containerColor = WallColors.yellow,
                    contentColor = WallColors.ink,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(58.dp),
            ) {
                Text("START")
            }
            Spacer(Modifier.height(18.dp))
            Text(
                "曲が終わるまでに壁を壊そう！\n連続クリアでコンボ＆フィーバー！",
                color = WallColors.muted,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // align(BottomEnd) overrides the Box's TopStart default for this row only, and the row is
        // drawn after the column, so it sits over the column's area.
        Row(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("DEBUG", color = WallColors.muted, fontSize = 11.sp)
            // The switch only shows debugEnabled, so it moves only when the caller stores the
            // value passed to onDebugChanged and recomposes with it.
            Switch(
                checked = debugEnabled,
                onCheckedChange = onDebugChanged,
            )
        }
    }
}
