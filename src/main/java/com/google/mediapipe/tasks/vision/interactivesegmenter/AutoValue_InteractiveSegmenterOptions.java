/*
 * Immutable value for the interactive segmenter options, holding one required BaseOptions. The
 * constructor is private, so instances come only from the nested Builder, whose build() rejects a
 * missing baseOptions, so the field is never null. equals and hashCode use only that field, and
 * equality holds against any InteractiveSegmenterOptions, not only this class.
 */
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import com.google.mediapipe.tasks.core.BaseOptions;

final class AutoValue_InteractiveSegmenterOptions extends InteractiveSegmenterOptions {

  private final BaseOptions baseOptions;

  private AutoValue_InteractiveSegmenterOptions(BaseOptions baseOptions) {
    this.baseOptions = baseOptions;
  }

  @Override
  public BaseOptions baseOptions() {
    return baseOptions;
  }

  @Override
  public String toString() {
    return "InteractiveSegmenterOptions{"
        + "baseOptions=" + baseOptions
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InteractiveSegmenterOptions) {
      InteractiveSegmenterOptions that = (InteractiveSegmenterOptions) o;
      // Dereferencing baseOptions directly relies on build() having ensured it is non-null;
      // reading the other side through its accessor lets other implementations compare equal.
      return this.baseOptions.equals(that.baseOptions());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // With a single field the result is 1000003 XOR the field's hash, e.g. a hash of 5 gives
    // 1000003 ^ 5 = 1000006.
    h$ ^= baseOptions.hashCode();
    return h$;
  }

  static final class Builder extends InteractiveSegmenterOptions.Builder {
    private BaseOptions baseOptions;
    @Override
    public InteractiveSegmenterOptions.Builder setBaseOptions(BaseOptions baseOptions) {
      if (baseOptions == null) {
        throw new NullPointerException("Null baseOptions");
      }
      this.baseOptions = baseOptions;
      return this;
    }
    @Override
    public InteractiveSegmenterOptions build() {
      String missing = "";
      if (this.baseOptions == null) {
        missing += " baseOptions";
      }
      // Each unset property adds its name with a leading space, giving "Missing required
      // properties: baseOptions".
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_InteractiveSegmenterOptions(
          this.baseOptions);
    }
  }

}
