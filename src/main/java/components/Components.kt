package components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvotia.habitminder.R

/**
 * Small building blocks of the Compose screens (notification permission, Health Connect).
 */

// Space between the title bar and a screen's content
@Composable
fun HeaderSpacer() {
    Spacer(modifier = Modifier.height(20.dp))
}

// Title of a screen with a Done button that runs onClose
@Composable
fun NavigationTitleBar(title: String, onClose: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 4.dp)
    ) {
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = colorResource(R.color.dark_grey_text),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
        TextButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterEnd)) {
            Text(text = stringResource(R.string.Done))
        }
    }
}

// Thin line between the rows of a card
@Composable
fun SeparatorLine() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(0.5.dp)
            .background(colorResource(R.color.seperator_color))
    )
}

// A bold title over a centred message, padded by horizontalPadding on both sides
@Composable
fun TitleMessageView(title: String, message: String, horizontalPadding: Dp) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title,
            color = colorResource(R.color.dark_grey_text),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = message,
            color = colorResource(R.color.dark_grey_text),
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}
