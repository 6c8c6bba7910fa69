/*
 * Shows the camera permission prompt: an icon, a title, an explanation that changes with
 * permanentlyDenied, and two full-width buttons. The buttons hand control back to the caller
 * through onRequestPermission and onBack.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PermissionScreen(permanentlyDenied: Boolean, onRequestPermission: () -> Unit, onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(WallColors.ink).padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("📷", fontSize = 64.sp)
        Spacer(Modifier.height(18.dp))
        Text("カメラを使います", color = WallColors.cream, fontSize = 28.sp, fontWeight = FontWeight.Black)
        Spacer(Modifier.height(10.dp))
        // When permanentlyDenied is true, the text asks the player to allow camera access in
        // settings. Otherwise it explains that the front camera reads expressions to match the
        // wall's prompt and that images stay on the device.
        Text(if (permanentlyDenied) "設定からカメラの権限を許可すると遊べます。" else "前面カメラで表情を読み取り、壁のお題と同じ顔か判定します。画像は端末の外へ送信しません。", color = WallColors.muted, fontSize = 15.sp, textAlign = TextAlign.Start, lineHeight = 23.sp)
        Spacer(Modifier.height(26.dp))
        // The same label and callback appear in both cases, so handling a permanent denial is left
        // to onRequestPermission.
        Button(onRequestPermission, modifier = Modifier.fillMaxWidth()) { Text("カメラを許可する") }
        Spacer(Modifier.height(10.dp))
        OutlinedButton(onBack, modifier = Modifier.fillMaxWidth()) { Text("戻る") }
    }
}
