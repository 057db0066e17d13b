/*
 * Click action that opens the system photo picker, limited to images. The chosen Uri, or null if
 * the user cancels, goes to the callback the launcher was registered with.
 */
package com.melrolio.velocity.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import kotlin.jvm.internal.Lambda

internal class PickImageAction(
    private val launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        launcher.launch(
            PickVisualMediaRequest(
                mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly
            )
        )
    }
}
