/*
 * Renders the introduction shown before the screening starts. A Scaffold pins a start button in
 * its bottom bar, while the body scrolls through a title, a subtitle and two cards of icon rows
 * built by IntroFeatureRow. The screen's only outward effect is the onStart callback, fired from
 * that button. It keeps no state apart from the remembered scroll position.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Subject
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyravex.screening.ui.components.PrimaryRectButton

private val Background = Color.White
/**
 * These are internal rather than private, so other code in the module can use the same palette. In
 * this file they colour the headings, the captions and the feature-row icons.
 */
internal val LabelColor     = Color(0xFF000000)
/**
 * The top byte of an ARGB literal is alpha, so this grey is drawn translucent over whatever lies
 * behind it.
 */
internal val SecondaryLabel = Color(0x993C3C43)
internal val BlueAccent     = Color(0xFF007AFF)
private val PrimaryButtonBg   = Color(0xFF1C1C1E)

@Composable
fun IntroScreen(onStart: () -> Unit) {
    // The Scaffold measures the bottom bar and passes its height to the content lambda as `it`. If
    // that padding were not applied, the last captions would sit underneath the button.
    Scaffold(
        containerColor = Background,
        bottomBar = {
            Column(
                modifier = Modifier
                    .background(Background)
                    .padding(horizontal = 20.dp)
                    .navigationBarsPadding()
                    .padding(top = 12.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // onStart goes straight to the button unchanged, so whatever happens next is
                // decided by the caller.
                PrimaryRectButton(
                    text = "시작하기 →",
                    onClick = onStart,
                    containerColor = PrimaryButtonBg,
                    textColor = Color.White
                )
            }
        }
    ) {
        // Modifier order matters here. padding(it) and the horizontal margin sit outside the
        // scroll container, so the scroll area stays clear of the bottom bar and the side edges.
        // The vertical 28dp comes after verticalScroll, so it becomes part of the scrolled content
        // and moves away with the title instead of staying fixed.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState())
                .padding(vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "모스부호\n스크리닝",
                color = LabelColor,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.8).sp,
                lineHeight = 40.sp
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "모스부호 청각 학습 및 자가 평가",
                color = SecondaryLabel,
                fontSize = 15.sp
            )

            Spacer(Modifier.height(28.dp))

            // Both cards follow the same pattern: a SectionTitle, a 10dp gap, then an
            // IntegratedCard whose IntroFeatureRow items are separated by CardDivider calls.
            SectionTitle("평가 순서")
            Spacer(Modifier.height(10.dp))
            IntegratedCard {
                IntroFeatureRow(
                    icon = Icons.Default.Subject,
                    title = "1단계 — 문자",
                    subtitle = "A~Z 24개 문자 모스부호 청각 평가"
                )
                CardDivider()
                IntroFeatureRow(
                    icon = Icons.Default.Numbers,
                    title = "2단계 — 숫자",
                    subtitle = "0~9 10개 숫자 모스부호 청각 평가"
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "숫자는 문자 평가 통과 후 시작할 수 있어요",
                color = SecondaryLabel,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 4.dp)
            )

            Spacer(Modifier.height(20.dp))

            SectionTitle("사용 방법")
            Spacer(Modifier.height(10.dp))
            IntegratedCard {
                IntroFeatureRow(
                    icon = Icons.Default.PlayArrow,
                    title = "모스부호 듣기",
                    subtitle = "문자 버튼을 눌러 6단 모스부호를 재생해요"
                )
                CardDivider()
                IntroFeatureRow(
                    icon = Icons.Default.TouchApp,
                    title = "버튼 탭으로 입력",
                    subtitle = ". 버튼(짧음) · _ 버튼(길게) · ✕ 버튼(지우기)으로 입력"
                )
                CardDivider()
                IntroFeatureRow(
                    icon = Icons.Default.CheckCircle,
                    title = "정답 확인",
                    subtitle = "입력 후 정답 확인 버튼을 눌러 결과를 확인해요"
                )
                CardDivider()
                IntroFeatureRow(
                    icon = Icons.Default.Layers,
                    title = "총 26문제",
                    subtitle = "문자 24개 · 숫자 10개 — 약 5~10분 소요"
                )
            }

            // The two footnotes below have no Spacer between them, so they stack directly one
            // under the other.
            Spacer(Modifier.height(8.dp))
            Text(
                "· 탭(진동)으로 내 목소리도 들을 수 있어요",
                color = SecondaryLabel,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 4.dp)
            )
            Text(
                "· 정답은 결과 화면에서 바로 확인 가능해요",
                color = SecondaryLabel,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 4.dp)
            )
        }
    }
}

/**
 * Lays out one card row: a 36dp icon tile, a 14dp gap, then the title over the subtitle. With 16dp
 * of horizontal padding, the text starts 16 + 36 + 14 = 66dp from the row's left edge. The row is
 * at least 36 + 2 × 14 = 64dp tall.
 */
@Composable
internal fun IntroFeatureRow(icon: ImageVector, title: String, subtitle: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // clip comes before background, so the faint accent fill takes the 8dp rounded corners. In
        // the other order the fill would be drawn square.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(BlueAccent.copy(alpha = 0.1f)),
            contentAlignment = Alignment.Center
        ) {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // announce only the texts beside it.
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = BlueAccent)
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives this column all the width left after the tile and the gap. A long
        // subtitle therefore wraps inside the row instead of running past its edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, color = LabelColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(2.dp))
            Text(subtitle, color = SecondaryLabel, fontSize = 13.sp)
        }
    }
}
