/*
 * Shows a Material 3 alert dialog explaining that a permission was denied, with a Cancel button
 * and a Settings button. Both buttons call onDismiss, and Settings then launches the system page
 * for this app. The preview renders the dialog inside IntercomTheme with a sample message.
 */
package io.intercom.android.sdk.m5.conversation.ui.components

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import io.intercom.android.sdk.ui.IntercomPreviews
import io.intercom.android.sdk.ui.theme.IntercomTheme

@Composable
internal fun PermissionDeniedDialog(
    message: String,
    onDismiss: () -> Unit = {}
) {
    // Keyed on onDismiss, so one wrapper instance survives recompositions until a new callback
    // arrives. It serves as onDismissRequest, which the back key still triggers.
    val lambda = remember(onDismiss) { { onDismiss() } }
    val context = LocalContext.current
    // dismissOnClickOutside is false, so taps outside the dialog do nothing and it closes only
    // through a button or back.
    AlertDialog(
        containerColor = IntercomTheme.colors.background, onDismissRequest = lambda,
        icon = { Icon(imageVector = Icons.Default.Info, contentDescription = null) },
        text = { Text(text = message, style = IntercomTheme.typography.type04, color = IntercomTheme.colors.primaryText) },
        dismissButton = { TextButton(onClick = remember(onDismiss) { { onDismiss() } }, content = { Text("Cancel") }) },
        confirmButton = {
            TextButton(
                onClick = {
                    onDismiss()
                    // Opens this app's system settings page so the permission can be granted there
                    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
                },
                content = { Text("Settings") }
            )
        },
        properties = DialogProperties(dismissOnClickOutside = false)
    )
}

/**
 * Preview passes a no-op onDismiss, so button taps leave the dialog shown.
 */
@IntercomPreviews
@Composable
fun PermissionDialogPreview() {
    IntercomTheme {
        PermissionDeniedDialog(
            message = "Voice messages require access to storage to send and play them.",
            onDismiss = {}
        )
    }
}
