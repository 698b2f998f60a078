/*
 * Renders the bottom of a conversation screen from a BottomBarUiState: an optional typing
 * indicator, then one of several bars picked by the composer state. These are an
 * ended-conversation card, nothing, a message composer, or a reactions view. The composer keeps
 * the draft text and a focus flag in its own remembered state. User actions go out only through
 * the callbacks passed in, so the caller is expected to supply a new composerState for the screen
 * to change. The two previews render the composer with the GIF input active, one with a typing
 * indicator and one without.
 */
package io.intercom.android.sdk.m5.conversation.ui.components.composer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.intercom.android.sdk.Injector
import io.intercom.android.sdk.R
import io.intercom.android.sdk.activities.ConversationReactionListener
import io.intercom.android.sdk.m5.components.ConversationEndedCard
import io.intercom.android.sdk.m5.conversation.states.BottomBarUiState
import io.intercom.android.sdk.m5.conversation.states.ComposerState
import io.intercom.android.sdk.m5.conversation.states.CurrentlyTypingState
import io.intercom.android.sdk.m5.conversation.states.InputTypeState
import io.intercom.android.sdk.m5.conversation.states.TypingIndicatorType
import io.intercom.android.sdk.metrics.MetricTracker
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.common.IntercomDivider
import io.intercom.android.sdk.ui.common.MediaPickerButton
import io.intercom.android.sdk.ui.common.MediaPickerButtonCTAStyle
import io.intercom.android.sdk.ui.common.MediaType
import io.intercom.android.sdk.ui.theme.IntercomTheme
import kotlinx.coroutines.launch

/**
 * Stateless toward the caller except for the draft text. Input-type switches go out through
 * onInputChange and trackClickedInput, and sends go through onSendMessage. Each key change in the
 * text field calls onTyping, and chosen GIFs or media go to onGifClick or onMediaSelected.
 * topSpacing is taken off the available height so the bar can't grow into space the caller
 * reserves above it.
 */
@Composable
@OptIn(ExperimentalComposeUiApi::class)
internal fun ConversationBottomBar(
    modifier: Modifier = Modifier,
    bottomBarUiState: BottomBarUiState,
    onSendMessage: (message: String) -> Unit,
    onInputChange: (String) -> Unit,
    onGifClick: (String) -> Unit,
    onMediaSelected: (ComposerInputMedia) -> Unit,
    onGifSearchQueryChange: (String) -> Unit,
    onNewConversationClicked: () -> Unit,
    onMediaInputSelected: () -> Unit,
    trackClickedInput: (inputText: String) -> Unit,
    onTyping: () -> Unit = {},
    topSpacing: Dp = 0.dp
) {
    // BoxWithConstraints exposes the incoming maxHeight, which the height cap below is derived
    // from.
    BoxWithConstraints(
        modifier = modifier
            .background(MaterialTheme.colors.surface)
    ) {
        // Leave room for the status bar and the requested top spacing
        val topPadding = WindowInsets.systemBars.asPaddingValues().calculateTopPadding()
        // This maxHeight is the one from the constraints scope. The next line declares a new
        // maxHeight that shadows it for the rest of the block. Example: 800dp available, 16dp
        // topSpacing and a 24dp status bar give 760dp.
        val height = maxHeight - topSpacing - topPadding
        // Clamped so a small window can't produce a negative heightIn bound. Example: 30dp
        // available minus 16dp and 24dp gives -10dp, which becomes 0dp.
        val maxHeight = if (height < 0.dp) 0.dp else height
        Column(
            modifier = Modifier
                .heightIn(max = maxHeight)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top
        ) {
            // The indicator animates in and out whenever the typing type moves to or from NONE.
            AnimatedVisibility(visible = bottomBarUiState.currentlyTypingState.userType != TypingIndicatorType.NONE) {
                TypingIndicator(bottomBarUiState)
            }
            // Branches on the state object read directly from bottomBarUiState. Any composer state
            // not listed falls through to the empty else and draws nothing below the indicator.
            when (val composerState = bottomBarUiState.composerState) {
                is ComposerState.ConversationEnded -> {
                    // The Box exists so the column can be centered inside it with align.
                    Box {
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // The divider sits above the card to separate it from the message
                            // list.
                            IntercomDivider()
                            // The card gets a null click handler unless the ended state allows a
                            // new conversation.
                            ConversationEndedCard(
                                onNewConversationClicked = if (composerState.allowStartingNewConversation) onNewConversationClicked else null,
                                conversationEndedState = composerState,
                            )
                        }
                    }
                }

                is ComposerState.Hidden -> {
                    // The keyboard is hidden only when the Hidden state asks for it. This call
                    // runs during composition, so it repeats on each recomposition of this branch.
                    if (composerState.hideKeyboard) {
                        LocalSoftwareKeyboardController.current?.hide()
                    }
                }

                is ComposerState.GifInput,
                ComposerState.ImageInput,
                is ComposerState.TextInput -> {
                    // The controller is read here because CompositionLocals can't be read inside
                    // the click lambdas that use it later.
                    val keyboard = LocalSoftwareKeyboardController.current
                    // GIF, image and text input share this branch, so this state survives
                    // switching between them. A draft typed in text mode is still there after
                    // visiting the GIF picker. The initial message is read only on first
                    // composition, and only if that first state is TextInput; otherwise the draft
                    // starts empty.
                    val inputTextState =
                        remember { mutableStateOf((composerState as? ComposerState.TextInput)?.initialMessage.orEmpty()) }
                    // Set by the text-input icon so the text field can take focus once it is
                    // composed.
                    val focusTextFieldState = remember { mutableStateOf(false) }
                    // The scope is tied to this branch and is used to run the GIF switch off the
                    // click callback.
                    val coroutineScope = rememberCoroutineScope()

                    // Uses the caller's modifier rather than a fresh Modifier, so the modifiers
                    // passed in apply here as well as on the outer box.
                    Column(
                        modifier = modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top
                    ) {
                        IntercomDivider(modifier = Modifier.fillMaxWidth())
                        // The text field is drawn only in TextInput. In GIF and image modes the
                        // draft is kept but not shown.
                        if (bottomBarUiState.composerState is ComposerState.TextInput) {
                            // The FocusRequester is remembered so the same instance stays attached
                            // to the field across recompositions.
                            val focusRequester = remember { FocusRequester() }
                            // Keyed on the flag, so the effect reruns only when the flag changes.
                            // It also runs when it first enters composition. For example, the flag
                            // is set in GIF mode, the state then becomes TextInput, and this block
                            // is composed with the flag already true, so focus is requested
                            // straight away.
                            LaunchedEffect(focusTextFieldState.value) {
                                if (focusTextFieldState.value) {
                                    focusRequester.requestFocus()
                                }
                            }
                            // The draft lives only in inputTextState. onTyping fires on every
                            // edit, including deletions, and gets no text.
                            TextField(
                                value = inputTextState.value,
                                onValueChange = {
                                    inputTextState.value = it
                                    onTyping()
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(focusRequester),
                                placeholder = {
                                    ComposerPlaceholder(bottomBarUiState)
                                },
                                colors = TextFieldDefaults.textFieldColors(
                                    backgroundColor = Color.Transparent,
                                    focusedIndicatorColor = Color.Transparent,
                                    unfocusedIndicatorColor = Color.Transparent
                                )
                            )
                        }
                        // The outer row pushes the input-type icons to the start and the send
                        // button to the end.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                modifier = Modifier.padding(16.dp, 0.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Tints mark which input type is active. The selected tint goes on
                                // the icon matching the current composer state, and the rest use
                                // onSurface at half alpha.
                                val iconTintSelected = IntercomTheme.colors.actionContrastWhite
                                val iconTintUnselected = MaterialTheme.colors.onSurface.copy(0.5f)

                                // The text-input icon appears only when at least one other input
                                // type exists. With only text enabled there is nothing to switch
                                // back from.
                                if (bottomBarUiState.inputTypeState.gifInputEnabled || bottomBarUiState.inputTypeState.mediaInputEnabled || bottomBarUiState.inputTypeState.cameraInputEnabled) {
                                    Icon(
                                        painter = painterResource(id = R.drawable.intercom_ic_text_input),
                                        contentDescription = "Text input",
                                        modifier = Modifier
                                            .size(24.dp)
                                            .clickable(
                                                interactionSource = remember { MutableInteractionSource() },
                                                indication = rememberRipple(bounded = false)
                                            ) {
                                                // The order here is to record the click, ask for
                                                // text mode, then raise the focus flag. The flag
                                                // acts later, once the TextInput field exists.
                                                trackClickedInput("text")
                                                onInputChange("text")
                                                focusTextFieldState.value = true
                                            },
                                        tint = if (bottomBarUiState.composerState is ComposerState.TextInput) {
                                            iconTintSelected
                                        } else {
                                            iconTintUnselected
                                        }
                                    )
                                }

                                // The GIF icon is shown only when GIF input is enabled.
                                if (bottomBarUiState.inputTypeState.gifInputEnabled) {
                                    Icon(
                                        painter = painterResource(id = R.drawable.intercom_ic_gif_input),
                                        contentDescription = "Gif picker",
                                        modifier = Modifier
                                            .size(24.dp)
                                            .clickable(
                                                interactionSource = remember { MutableInteractionSource() },
                                                indication = rememberRipple(bounded = false)
                                            ) {
                                                trackClickedInput("gif")
                                                // The keyboard is hidden before the switch is
                                                // requested, so the GIF grid doesn't open under a
                                                // visible keyboard.
                                                coroutineScope.launch {
                                                    keyboard?.hide()
                                                    onInputChange("gif")
                                                }
                                            },
                                        tint = if (bottomBarUiState.composerState is ComposerState.GifInput) {
                                            iconTintSelected
                                        } else {
                                            iconTintUnselected
                                        }
                                    )
                                }

                                // The camera drawable is used only when camera is enabled and
                                // media is not. Media enabled with camera on or off gives the
                                // image drawable. Both disabled also gives the image drawable, but
                                // neither branch below then draws an icon.
                                val imagePainter =
                                    if (bottomBarUiState.inputTypeState.mediaInputEnabled || !bottomBarUiState.inputTypeState.cameraInputEnabled) {
                                        painterResource(id = R.drawable.intercom_ic_image_input)
                                    } else {
                                        painterResource(id = R.drawable.intercom_ic_camera_input)
                                    }

                                // Camera takes precedence over the media picker. When both are
                                // enabled, this plain icon is shown with the image drawable and
                                // calls onMediaInputSelected, and it always uses the unselected
                                // tint.
                                if (bottomBarUiState.inputTypeState.cameraInputEnabled) {
                                    Icon(
                                        painter = imagePainter,
                                        contentDescription = "Gallery",
                                        modifier = Modifier
                                            .size(24.dp)
                                            .clickable { onMediaInputSelected() },
                                        tint = iconTintUnselected
                                    )
                                } else if (bottomBarUiState.inputTypeState.mediaInputEnabled) {
                                    // The first lambda forwards each picked ComposerInputMedia to
                                    // onMediaSelected. The second reports "media" to
                                    // trackClickedInput. The icon is this button's content.
                                    MediaPickerButton(
                                        1,
                                        rememberRipple(bounded = false),
                                        MediaType.ImageAndVideo,
                                        { onMediaSelected(it) },
                                        MediaPickerButtonCTAStyle.TopBarButton,
                                        { trackClickedInput("media") }
                                    ) {
                                        // contentDescription is null here, unlike the other input
                                        // icons, which set one.
                                        Icon(
                                            painter = imagePainter,
                                            contentDescription = null,
                                            modifier = Modifier.size(24.dp),
                                            tint = if (bottomBarUiState.composerState is ComposerState.ImageInput) {
                                                iconTintSelected
                                            } else {
                                                iconTintUnselected
                                            }
                                        )
                                    }
                                }
                            }
                            // Blank drafts can't be sent. Both "" and "   " leave the button
                            // disabled, while " hi " is enabled and is sent as is, spaces
                            // included.
                            val isSendEnabled = inputTextState.value.isNotBlank()
                            // The draft is cleared only after onSendMessage has received it, and
                            // the composer state is left unchanged.
                            TextButton(
                                onClick = {
                                    onSendMessage(inputTextState.value)
                                    inputTextState.value = ""
                                },
                                enabled = isSendEnabled,
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = IntercomTheme.colors.actionContrastWhite
                                )
                            ) {
                                // The button label comes from SendLabel, which receives the whole
                                // bottom-bar state.
                                SendLabel(bottomBarUiState)
                            }
                        }
                        // The GIF grid is placed under the icon row at a fixed 320dp. It shows the
                        // gifs carried by the GifInput state and reports searches through
                        // onGifSearchQueryChange.
                        if (bottomBarUiState.composerState is ComposerState.GifInput) {
                            GifGrid(
                                modifier = Modifier.height(320.dp),
                                gifs = bottomBarUiState.composerState.gifs,
                                onGifClick = onGifClick,
                                onGifSearchQueryChange = onGifSearchQueryChange,
                            )
                        }
                    }
                }

                is ComposerState.Reactions -> {
                    // The listener is built from the conversation id and last part id of the
                    // Reactions state. It is rebuilt on each recomposition of this branch, and the
                    // factory below captures only the one present when the view is created.
                    val reactionListener = ConversationReactionListener(
                        MetricTracker.ReactionLocation.CONVERSATION,
                        composerState.lastPartId,
                        composerState.conversationId,
                        Injector.get().api,
                        Injector.get().metricTracker
                    )

                    // The factory runs only when the view is first created, and there is no update
                    // block. Later changes to bottomBarUiState or the listener are not passed to
                    // an existing ReactionsView.
                    AndroidView(
                        factory = { context ->
                            ReactionsView(
                                context,
                                bottomBarUiState,
                                reactionListener
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp)
                    )
                }

                else -> {}
            }
        }
    }
}

/**
 * Shows GIF mode with all input types on and a typing indicator of type FIN_TYPING for "Agent".
 * The empty gif list renders the grid with no items.
 */
@IntercomPreviews
@Composable
private fun MessageComposerPreview() = IntercomTheme {
    // Only the required callbacks are given, each doing nothing. onTyping and topSpacing keep
    // their defaults.
    ConversationBottomBar(
        bottomBarUiState = BottomBarUiState(
            composerState = ComposerState.GifInput(
                listOf()
            ),
            inputTypeState = InputTypeState(
                cameraInputEnabled = true,
                gifInputEnabled = true,
                mediaInputEnabled = true
            ),
            currentlyTypingState = CurrentlyTypingState(listOf("Agent"), TypingIndicatorType.FIN_TYPING)
        ),
        onInputChange = {},
        onSendMessage = {},
        onNewConversationClicked = {},
        onGifClick = {},
        onMediaSelected = {},
        onGifSearchQueryChange = {},
        onMediaInputSelected = {},
        trackClickedInput = { _ -> }
    )
}

/**
 * Matches the preview above, except the typing state is NONE with no names, so the indicator stays
 * hidden.
 */
@IntercomPreviews
@Composable
private fun MessageComposerGifPreview() = IntercomTheme {
    // Same callbacks and defaults as the other preview, so only the typing indicator differs.
    ConversationBottomBar(
        bottomBarUiState = BottomBarUiState(
            composerState = ComposerState.GifInput(
                listOf()
            ),
            inputTypeState = InputTypeState(
                cameraInputEnabled = true,
                gifInputEnabled = true,
                mediaInputEnabled = true
            ),
            currentlyTypingState = CurrentlyTypingState(listOf(), TypingIndicatorType.NONE)
        ),
        onInputChange = {},
        onSendMessage = {},
        onNewConversationClicked = {},
        onGifClick = {},
        onMediaSelected = {},
        onGifSearchQueryChange = {},
        onMediaInputSelected = {},
        trackClickedInput = { _ -> }
    )
}
