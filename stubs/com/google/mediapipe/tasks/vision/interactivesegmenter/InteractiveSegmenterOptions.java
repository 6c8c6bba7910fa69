// Stand-in for MediaPipe (com.google.mediapipe, not served): the value type that
// AutoValue_InteractiveSegmenterOptions, beside the app's code, implements.
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import com.google.mediapipe.tasks.core.BaseOptions;

public abstract class InteractiveSegmenterOptions {
  public abstract BaseOptions baseOptions();

  public static Builder builder() {
    return new AutoValue_InteractiveSegmenterOptions.Builder();
  }

  public abstract static class Builder {
    public abstract Builder setBaseOptions(BaseOptions baseOptions);

    public abstract InteractiveSegmenterOptions build();
  }
}
