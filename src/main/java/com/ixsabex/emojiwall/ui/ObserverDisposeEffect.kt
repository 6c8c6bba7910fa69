/*
 * Removes the given observer from its owner's lifecycle when the enclosing Compose
 * DisposableEffect is disposed, so it stops receiving lifecycle events.
 */
package com.ixsabex.emojiwall.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposeEffect(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
