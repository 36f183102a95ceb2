/*
 * Shows the final confirmation after a submitted screening: a centered check icon, a title and
 * thank-you text. A single button pinned in the bottom bar calls onDone. The screen holds no
 * state, and the caller decides what onDone does.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravex.screening.ui.components.PrimaryRectButton
import com.cyravex.screening.ui.theme.SuccessGreen

@Composable
fun CompleteScreen(onDone: () -> Unit) {
    // The bottom bar pads for the system navigation bar itself. The content applies Scaffold's
    // innerPadding, so the centered text never sits under the button.
    Scaffold(
        containerColor = Color.White,
        bottomBar = {
            Column(
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp)
                    .padding(top = 12.dp, bottom = 16.dp)
            ) {
                PrimaryRectButton(text = "처음으로", onClick = onDone)
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null content description makes screen readers skip the icon; the title text
            // carries the meaning.
            Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(72.dp), tint = SuccessGreen)
            Spacer(Modifier.height(20.dp))
            Text("스크리닝 완료", color = LabelColor, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            Text(
                "검사 결과가 제출되었습니다.\n참여해 주셔서 감사합니다.",
                color = SecondaryLabel,
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
