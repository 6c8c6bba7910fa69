/*
 * Lists the audio responses that AudioLifecyclePolicy returns for lifecycle pause and resume.
 */
package com.ixsabex.emojiwall.ui

internal enum class AudioLifecycleAction { PAUSE, RESUME }
