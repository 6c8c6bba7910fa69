/*
 * Maps Android lifecycle events to audio actions, with one rule per event.
 */
package com.ixsabex.emojiwall.ui

import androidx.lifecycle.Lifecycle

internal object AudioLifecyclePolicy {
    fun forEvent(event: Lifecycle.Event): AudioLifecycleAction? {
        // Events other than ON_PAUSE and ON_RESUME return null, which means no audio change.
        return when (event) {
            Lifecycle.Event.ON_PAUSE -> AudioLifecycleAction.PAUSE
            Lifecycle.Event.ON_RESUME -> AudioLifecycleAction.RESUME
            else -> null
        }
    }
}
