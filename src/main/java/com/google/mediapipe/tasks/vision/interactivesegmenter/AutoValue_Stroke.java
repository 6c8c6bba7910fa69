/*
 * Immutable value holding one segmentation stroke: a brush mode, a list of normalized keypoints
 * and a completed flag. Instances come only from the nested Builder, whose build() requires all
 * three properties and throws naming every missing one. Points are copied into an ImmutableList
 * when set, so later changes to the caller's list don't reach the stroke. equals and hashCode
 * combine all three fields in declaration order.
 */
package com.google.mediapipe.tasks.vision.interactivesegmenter;

import com.google.common.collect.ImmutableList;
import com.google.mediapipe.tasks.components.containers.NormalizedKeypoint;

import java.util.List;

final class AutoValue_Stroke extends Stroke {

  private final Stroke.BrushMode brushMode;

  private final ImmutableList<NormalizedKeypoint> points;

  private final boolean completed;

  private AutoValue_Stroke(
      Stroke.BrushMode brushMode,
      ImmutableList<NormalizedKeypoint> points,
      boolean completed) {
    this.brushMode = brushMode;
    this.points = points;
    this.completed = completed;
  }

  @Override
  public Stroke.BrushMode brushMode() {
    return brushMode;
  }

  @Override
  public ImmutableList<NormalizedKeypoint> points() {
    return points;
  }

  @Override
  public boolean completed() {
    return completed;
  }

  @Override
  public String toString() {
    return "Stroke{"
        + "brushMode=" + brushMode + ", "
        + "points=" + points + ", "
        + "completed=" + completed
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Stroke) {
      Stroke that = (Stroke) o;
      return this.brushMode.equals(that.brushMode())
          && this.points.equals(that.points())
          && this.completed == that.completed();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= brushMode.hashCode();
    h$ *= 1000003;
    h$ ^= points.hashCode();
    h$ *= 1000003;
    // Booleans hash to the same constants Boolean.hashCode uses, 1231 for true and 1237 for false.
    h$ ^= completed ? 1231 : 1237;
    return h$;
  }

  static final class Builder extends Stroke.Builder {
    private Stroke.BrushMode brushMode;
    private ImmutableList<NormalizedKeypoint> points;
    /**
     * Boxed so null can mean "never set"; a primitive would default to false and build() could not
     * detect the omission.
     */
    private Boolean completed;
    @Override
    public Stroke.Builder setBrushMode(Stroke.BrushMode brushMode) {
      if (brushMode == null) {
        throw new NullPointerException("Null brushMode");
      }
      this.brushMode = brushMode;
      return this;
    }
    @Override
    public Stroke.Builder setPoints(List<NormalizedKeypoint> points) {
      // ImmutableList.copyOf throws NullPointerException on a null list or on any null element, so
      // points never holds nulls.
      this.points = ImmutableList.copyOf(points);
      return this;
    }
    @Override
    public Stroke.Builder setCompleted(boolean completed) {
      this.completed = completed;
      return this;
    }
    @Override
    public Stroke build() {
      // Each absent property appends its name, so leaving out brushMode and completed yields
      // "Missing required properties: brushMode completed".
      String missing = "";
      if (this.brushMode == null) {
        missing += " brushMode";
      }
      if (this.points == null) {
        missing += " points";
      }
      if (this.completed == null) {
        missing += " completed";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Stroke(
          this.brushMode,
          this.points,
          this.completed);
    }
  }

}
