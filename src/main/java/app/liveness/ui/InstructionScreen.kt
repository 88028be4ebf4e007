/*
 * Builds the verification-steps screen in Jetpack Compose. InstructionScreen assembles three steps
 * from string and drawable resources and hands them to InstructionPreview, which draws a header
 * with a back arrow, a scrolling list of StepListItem rows and a NextButton at the bottom.
 * Background and button colors come from SdkConfig.appTheme through
 * ColorParser.parseColorOrDefault, and every themed text uses FontResolver.buildFontFamily. Back
 * finishes the hosting Activity, while Next navigates to the "document_scanning" route on the
 * supplied NavController. Nothing is drawn unless the composition's context is an Activity.
 */
package app.liveness.ui

import android.app.Activity
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.scan.model.SdkConfig
import app.theme.ColorParser
import app.theme.FontResolver
import rentabex.verify.sdkNew.R

@Composable
fun InstructionPreview(
    steps: List<Step>,
    navController: NavController,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current
    // Returns before composing anything when the context cannot be cast to Activity, since the
    // window used for the status bar comes from it.
    val activity = context as? Activity ?: return
    // Parsed once per composition and used both for the status bar and the Box background, so the
    // two match; the result is an Int color, wrapped in Color(...) where Compose needs it.
    val headerColor = ColorParser.parseColorOrDefault(SdkConfig.appTheme.backgroundColor)
    // Keep the status bar in the screen's background color
    SideEffect {
        // SideEffect runs after every successful composition, so a changed theme color is pushed
        // to the window on the next recomposition.
        activity.window.statusBarColor = headerColor
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(headerColor)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 5.dp, top = 10.dp, end = 25.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                IconButton(
                    onClick = onBackClick
                ) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = null
                    )
                }

                // As the only weighted child, the title gets all the row width left after the
                // IconButton and the 25dp end padding, so TextAlign.Center centers it in that
                // remaining space, not across the whole screen.
                Text(
                    text = stringResource(R.string.verification_steps),
                    color = Color(ColorParser.parseColorOrDefault("#000000")),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontResolver.buildFontFamily(),
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(4f)
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // weight(1f) gives the list all height left after the header, spacer and Next button
            // are measured, so the button stays at the bottom while the steps scroll.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(20.dp)
            ) {

                // One row per Step in list order; an empty list leaves this area blank but the
                // Next button still shows.
                items(steps) { step ->
                    StepListItem(step)
                }
            }

            // Next moves on to the document scanning screen; popping instead would empty the graph
            // when this screen is the start destination.
            NextButton(
                onNextClick = {
                    navController.navigate("document_scanning")
                }
            )
        }
    }
}

/**
 * Shows one step as an image card beside a column with the step's title and description.
 */
@Composable
fun StepListItem(step: Step) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The 8dp top padding sits inside the 85dp size, so the visible card is 85 by 77dp; the
        // image's 25dp padding then leaves it 35 by 27dp to fit into.
        Card(
            shape = RoundedCornerShape(6.dp),
            colors = CardDefaults.cardColors(
                containerColor = colorResource(R.color.step_bg_color)
            ),
            modifier = Modifier
                .size(85.dp)
                .padding(top = 8.dp)
        )
        {
            // The title doubles as the image's accessibility description; imageRes must be a
            // drawable id that painterResource can load.
            Image(
                painter = painterResource(id = step.imageRes),
                contentDescription = step.title,
                contentScale = ContentScale.Fit,
                modifier = Modifier.padding(25.dp)
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp)
        ) {
            Text(
                text = step.title,
                color = colorResource(R.color.step_header),
                fontFamily = FontResolver.buildFontFamily(),
                fontWeight = FontWeight.Medium
            )
            // Title color comes from a color resource, while the description is fixed black
            // through the parser.
            Text(
                text = step.description,
                color = Color(ColorParser.parseColorOrDefault("#000000")),
                fontFamily = FontResolver.buildFontFamily(),
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * A full-width clickable Card serving as the primary action; its fill is the theme's primaryColor,
 * and the label sets no color of its own, so it takes the content color the Card provides.
 */
@Composable
fun NextButton(onNextClick: () -> Unit) {
    Card(
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(ColorParser.parseColorOrDefault(SdkConfig.appTheme.primaryColor))
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        onClick = onNextClick
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = stringResource(R.string.go_to_liveness),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
fun InstructionScreen(
    navController: NavController
) {
    // Read here because LocalContext can only be accessed during composition, not inside the click
    // lambda passed below.
    val context = LocalContext.current

    // Rebuilt on each recomposition; each Step gets a title string, a drawable id and a
    // description string, in that order, resolved in the current locale.
    val steps = listOf(
        Step(stringResource(R.string.scan), R.drawable.step1, stringResource(R.string.scan_desc)),
        Step(stringResource(R.string.tap), R.drawable.step2, stringResource(R.string.tap_desc)),
        Step(
            stringResource(R.string.smile),
            R.drawable.step3,
            stringResource(R.string.smile_desc)
        )
    )

    InstructionPreview(
        steps = steps,
        navController = navController,
        onBackClick = { (context as? Activity)?.finish() }
    )
}
