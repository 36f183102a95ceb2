/*
 * Renders a consent screen where the user ticks consent items before continuing. The ids of
 * checked and expanded items live in two sets owned by ConsentScreen. Each ConsentItemCard gets
 * its flags and toggle callbacks and reports taps back, so the cards keep no state of their own. A
 * select-all bar fills or clears the checked set. The continue button is enabled only once every
 * required item is checked, and its callback receives whether the contact item was checked.
 * CheckCircle draws the tick indicator in each card header.
 */
package com.cyravex.screening.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravex.screening.ui.components.OutlineRectButton
import com.cyravex.screening.ui.components.PrimaryRectButton

// Background: #f2f2f7
private val Background        = Color(0xFFF2F2F7)
// Card: white
internal val CardBackground = Color.White
// PrimaryButton: #1c1c1e
private val PrimaryButtonBg = Color(0xFF1C1C1E)
// Disabled: #d1d1d6
private val DisabledButtonBg = Color(0xFFD1D1D6)

// System red: #ff3b30
private val RedAccent   = Color(0xFFFF3B30)
// System green: #34c759
private val GreenAccent = Color(0xFF34C759)

// ─── Data ─────────────────────────────────────────────────────────────────────

internal data class ConsentItemData(
    val id: Int,
    val title: String,
    val isRequired: Boolean,
    val rows: List<Pair<String, String>>,
    val fullText: String,
)

/**
 * Fixed list of three items, two required and one optional. Each id serves both as a member of the
 * checked and expanded sets and as the lazy-list key, so ids must stay unique. The rows are shown
 * as a table on every card, while fullText appears only when the card is expanded.
 */
internal val consentItems = listOf(
    ConsentItemData(
        id = 1,
        title = "개인정보 수집·이용 동의",
        isRequired = true,
        rows = listOf(
            "수집항목" to "환우 이름, 보호자 이름·연락처, 거주 지역, 소통 방법",
            "수집목적" to "모스픽 앱 적합성 평가 및 결과 안내",
            "보유기간" to "평가 완료 후 1년, 이후 즉시 파기",
            "제3자제공" to "없음"
        ),
        fullText = """본인(환우 또는 보호자)은 모스픽(이하 '회사')이 아래와 같이 개인정보를 수집·이용하는 것에 동의합니다.

1. 수집 항목: 환우 이름, 보호자 이름, 보호자 연락처, 거주 지역, 소통 방법
2. 수집 목적: 모스픽 앱 적합성 평가 및 결과 안내
3. 보유 기간: 평가 완료 후 1년, 이후 즉시 파기
4. 제3자 제공: 없음

위 개인정보 수집·이용에 동의하지 않을 권리가 있으며, 미동의 시 적합성 평가 서비스 이용이 제한될 수 있습니다."""
    ),
    ConsentItemData(
        id = 2,
        title = "카메라 및 눈 깜빡임 데이터 수집 동의",
        isRequired = true,
        rows = listOf(
            "수집항목" to "카메라 영상 및 눈 깜빡임 측정값 (실시간 처리)",
            "수집목적" to "눈 깜빡임 패턴 분석을 통한 모스픽 사용 가능 여부 평가",
            "보유기간" to "평가 완료 후 1년, 이후 즉시 삭제",
            "제3자제공" to "없음"
        ),
        fullText = """본인(환우 또는 보호자)은 모스픽이 아래와 같이 카메라 및 눈 깜빡임 데이터를 수집·이용하는 것에 동의합니다.

1. 수집 항목: 카메라 영상 및 눈 깜빡임 측정값 (실시간 처리, 기기 내 분석)
2. 수집 목적: 눈 깜빡임 패턴 분석을 통한 모스픽 사용 가능 여부 평가
3. 보유 기간: 평가 완료 후 1년, 이후 즉시 삭제
4. 제3자 제공: 없음

위 데이터 수집·이용에 동의하지 않을 권리가 있으며, 미동의 시 눈 깜빡임 감지 테스트가 진행되지 않습니다."""
    ),
    ConsentItemData(
        id = 3,
        title = "서비스 연락 동의",
        isRequired = false,
        rows = listOf(
            "내용" to "모스픽 신규 기능, 업데이트 안내",
            "수단" to "문자(SMS), 전화"
        ),
        fullText = """본인(환우 또는 보호자)은 모스픽으로부터 아래와 같은 서비스 연락을 받는 것에 동의합니다.

1. 내용: 모스픽 신규 기능, 업데이트 안내
2. 수단: 문자(SMS), 전화

위 서비스 연락 수신에 동의하지 않더라도 모스픽 적합성 평가 서비스 이용에는 제한이 없습니다."""
    ),
)

// ─── Screen ───────────────────────────────────────────────────────────────────

@Composable
fun ConsentScreen(
    onBack: (() -> Unit)? = null,
    onAgree: (smsConsent: Boolean) -> Unit,
) {
    // Ids the user has ticked. remember keeps the set across recompositions, but it is not saved
    // across activity recreation, so ticks reset then.
    var checkedIds  by remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Tracked apart from checkedIds, so expanding a card to read it never checks it, and checking
    // never expands it.
    var expandedIds by remember { mutableStateOf<Set<Int>>(emptySet()) }

    // Recomputed from checkedIds on every recomposition. Example: {1, 2} gives true, while {1, 3}
    // gives false because required item 2 is missing.
    val allRequiredChecked = consentItems
        .filter { it.isRequired }
        .all { it.id in checkedIds }

    // Includes the optional item, so ticking only the two required items leaves this false. It
    // drives the select-all bar's colour and which way a tap on that bar toggles.
    val allChecked = consentItems.all { it.id in checkedIds }

    // Id of the service-contact consent item, 3 if none is found by title
    val contactConsentId = consentItems
        .find { it.title.contains("서비스 연락") }
        ?.id ?: 3

    // The bottom bar keeps the buttons pinned while the list scrolls. innerPadding is applied to
    // the list so its last card is not hidden behind the bar.
    Scaffold(
        bottomBar = {
            Column(
                modifier = Modifier
                    .background(Background)
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp)
                    .padding(top = 12.dp, bottom = 16.dp),
            ) {
                HorizontalDivider(thickness = 0.5.dp, color = SeparatorColor)
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // When onBack is null, the button still shows, but tapping it calls nothing.
                    OutlineRectButton(
                        text = "이전",
                        onClick = { onBack?.invoke() },
                        modifier = Modifier.width(100.dp),
                        borderColor = SeparatorColor,
                        textColor = LabelColor,
                    )
                    // Clickable only while allRequiredChecked is true. The click reports whether
                    // the contact item's id is in the set. Example: {1, 2} gives onAgree(false),
                    // and {1, 2, 3} gives onAgree(true).
                    PrimaryRectButton(
                        text = "동의하고 계속",
                        onClick = {
                            onAgree(contactConsentId in checkedIds)
                        },
                        modifier = Modifier.weight(1f),
                        enabled = allRequiredChecked,
                        containerColor = PrimaryButtonBg,
                        disabledContainerColor = DisabledButtonBg,
                        textColor = Color.White,
                        height = 52,
                    )
                }
            }
        },
        containerColor = Background,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Step bar
            item {
                Box(
                    modifier = Modifier
                        .padding(bottom = 24.dp)
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                ) {
                    // Marks this screen as the first of two steps.
                    StepBar(
                        totalSteps = 2,
                        currentStep = 1,
                        labels = listOf("동의서", "시연"),
                    )
                }
            }

            // 안내 카드
            item {
                // Modifier order matters here. The shadow comes before clip so it is drawn outside
                // the rounded edge, the background after clip fills only the rounded shape, and
                // the final padding insets the text inside the card.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                        .shadow(elevation = 1.dp, shape = RoundedCornerShape(12.dp))
                        .clip(RoundedCornerShape(12.dp))
                        .background(CardBackground)
                        .padding(16.dp),
                ) {
                    Text(
                        text = "안내사항",
                        color = LabelColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = "모스픽은 환자의 눈 깜빡임 패턴을 일시적으로 학습하여 개인 최적화된 모스 부호 감지 기능을 활성화합니다.\n\n" +
                            "수집된 데이터는 1년 후 자동 삭제되며 외부로 전송되지 않습니다.",
                        color = SecondaryLabel,
                        fontSize = 13.sp,
                        lineHeight = 20.sp,
                    )
                }
            }

            // 전체 동의 버튼
            item {
                // Select-all bar. It is filled blue with white text only when every item, optional
                // included, is checked; otherwise it shows only a blue outline.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(if (allChecked) BlueAccent else CardBackground)
                        .border(
                            width = 1.5.dp,
                            color = BlueAccent,
                            shape = RoundedCornerShape(12.dp),
                        )
                        .clickable {
                            // When everything is checked, a tap clears the whole set, required
                            // items included. Otherwise it checks every id. Example: {1} becomes
                            // {1, 2, 3}.
                            if (allChecked) checkedIds = emptySet()
                            else checkedIds = consentItems.map { it.id }.toSet()
                        }
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                ) {
                    Text(
                        text = "전체 동의",
                        color = if (allChecked) Color.White else BlueAccent,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // Keying by id ties each card's composition, including its expand animation state, to
            // the item rather than to its position.
            itemsIndexed(consentItems, key = { _, it -> it.id }) { index, item ->
                val isChecked  = item.id in checkedIds
                val isExpanded = item.id in expandedIds

                Box(modifier = Modifier.padding(bottom = 12.dp)) {
                    // Each toggle assigns a new set built with plus or minus rather than changing
                    // the old one. mutableStateOf only sees a change when a different value is
                    // assigned, and that change is what recomposes the screen. isChecked and
                    // isExpanded are captured from this composition, so they match what the card
                    // shows.
                    ConsentItemCard(
                        data = item,
                        isChecked = isChecked,
                        isExpanded = isExpanded,
                        onToggleCheck = {
                            checkedIds = if (isChecked)
                                checkedIds - item.id
                            else
                                checkedIds + item.id
                        },
                        onToggleExpand = {
                            expandedIds = if (isExpanded)
                                expandedIds - item.id
                            else
                                expandedIds + item.id
                        },
                    )
                }
            }
        }
    }
}

/**
 * Stateless card: it draws from its parameters and only calls the toggle callbacks. Tapping the
 * header row toggles the check. The expand button has its own clickable, which takes the tap, so
 * tapping it toggles expansion without changing the check.
 */
@Composable
internal fun ConsentItemCard(
    data: ConsentItemData,
    isChecked: Boolean,
    isExpanded: Boolean,
    onToggleCheck: () -> Unit,
    onToggleExpand: () -> Unit,
) {
    // Same shadow-then-clip-then-background order as the guidance card, giving a rounded white
    // card with its shadow outside the clip.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(elevation = 1.dp, shape = RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(CardBackground),
    ) {
        // Header row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onToggleCheck() }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CheckCircle(isChecked = isChecked)
            Spacer(Modifier.width(10.dp))
            Text(
                text = data.title,
                modifier = Modifier.weight(1f),
                color = LabelColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp,
            )
            Spacer(Modifier.width(8.dp))
            // 필수 / 선택 배지
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(
                        if (data.isRequired) RedAccent.copy(alpha = 0.1f)
                        else Color(0x1A8E8E93),
                    )
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                // The badge text, its colour and the badge background above it all follow
                // isRequired: a red tint for required items and a grey tint for optional ones.
                Text(
                    text = if (data.isRequired) "필수" else "선택",
                    color = if (data.isRequired) RedAccent else SecondaryLabel,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.width(6.dp))
            // 펼치기 버튼
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Background)
                    .clickable { onToggleExpand() },
                contentAlignment = Alignment.Center,
            ) {
                // Icon and accessibility description both flip with isExpanded, so screen readers
                // announce the action the next tap performs.
                Icon(
                    imageVector = if (isExpanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
                    contentDescription = if (isExpanded) "접기" else "전체 보기",
                    modifier = Modifier.size(16.dp),
                    tint = SecondaryLabel,
                )
            }
        }

        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            thickness = 0.5.dp,
            color = SeparatorColor,
        )

        // 표 행들
        data.rows.forEachIndexed { index, row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 64dp label column lines the values up across all rows of a card. Longer
                // labels wrap inside that width.
                Text(
                    text = row.first,
                    modifier = Modifier.width(64.dp),
                    color = SecondaryLabel,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    text = row.second,
                    modifier = Modifier.weight(1f),
                    color = LabelColor,
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                )
            }
            // Divides rows only between each other. With four rows, dividers follow indexes 0, 1
            // and 2, which makes three dividers, and the last row gets none.
            if (index < data.rows.size - 1) {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    thickness = 0.5.dp,
                    color = SeparatorColor,
                )
            }
        }

        // 전체 내용 펼치기
        AnimatedVisibility(
            visible = isExpanded,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            // The divider and the full text exist only while the card is expanded. They fade in
            // and grow vertically on entry, and fade out and shrink on exit.
            Column {
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    thickness = 0.5.dp,
                    color = SeparatorColor,
                )
                Text(
                    text = data.fullText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    color = SecondaryLabel,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}

/**
 * Blue circle with a white tick when checked, otherwise an empty grey circle. The tick has no
 * content description, so it is not announced on its own; the card's title text is what gets read.
 */
@Composable
internal fun CheckCircle(isChecked: Boolean) {
    Box(
        modifier = Modifier
            .size(24.dp)
            .clip(CircleShape)
            .background(if (isChecked) BlueAccent else Color(0xFFE5E5EA)),
        contentAlignment = Alignment.Center,
    ) {
        if (isChecked) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = Color.White,
            )
        }
    }
}
