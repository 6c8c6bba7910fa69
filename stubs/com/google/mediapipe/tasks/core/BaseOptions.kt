// Stand-in for MediaPipe (com.google.mediapipe, not served): the options every task takes.
package com.google.mediapipe.tasks.core

data class BaseOptions(val modelAssetPath: String?) {
    class Builder {
        private var modelAssetPath: String? = null

        fun setModelAssetPath(path: String) = apply { modelAssetPath = path }

        fun build() = BaseOptions(modelAssetPath)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
