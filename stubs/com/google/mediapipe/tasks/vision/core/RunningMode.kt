// Stand-in for MediaPipe (com.google.mediapipe, not served): how a vision task is fed.
package com.google.mediapipe.tasks.vision.core

enum class RunningMode { LIVE_STREAM }
