/*
 * Unit tests for the expression path: the classifier's scores and winner, the stabilizer's hold
 * and release over time, the clear gauge's calibration, fill, drain and reset, and the mapping
 * from blendshapes to face metrics. Timed tests feed frames 33 ms apart and check the expected
 * numbers.
 */
package com.ixsabex.emojiwall.expression

import com.ixsabex.emojiwall.face.FaceMetricsMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpressionTest {
    /**
     * A detected face with every signal at zero; tests copy in only the signals they need.
     */
    private fun face(t: Long = 0L) = FaceMetrics.noFace(t).copy(faceDetected = true)

    private val classifier = ExpressionClassifier(ExpressionThresholds.defaults())

    /**
     * first throws if classify leaves out the type, so every tested type must have a candidate.
     */
    private fun score(metrics: FaceMetrics, type: ExpressionType) = classifier.classify(metrics).first { it.type == type }.score

    @Test
    fun compositesNeedEverySignal() {
        assertEquals(ExpressionType.SMILE_SQUINT, classifier.best(face().copy(smile = 0.6f, eyeSquint = 0.4f)))
        assertEquals(ExpressionType.SMILE, classifier.best(face().copy(smile = 0.9f)))
        assertEquals(0f, score(face().copy(smile = 0.9f), ExpressionType.SMILE_SQUINT))
        // one eye closed is a wink; both closed are not
        assertEquals(0.81f, score(face().copy(leftBlink = 0.9f, rightBlink = 0.1f), ExpressionType.WINK_RIGHT), 1e-4f)
        assertEquals(ExpressionType.WINK_LEFT, classifier.best(face().copy(rightBlink = 0.9f)))
        // Both eyes closed give no winner at all.
        assertNull(classifier.best(face().copy(leftBlink = 0.9f, rightBlink = 0.9f)))
        // A small left blink with the tongue fully out is expected to score exactly 0.5.
        assertEquals(0.5f, score(face().copy(leftBlink = 0.175f, tongueOut = 0.9f), ExpressionType.WINK_RIGHT_TONGUE), 1e-4f)
        // angry weighs brows, pressed lips and squint: 0.1 + 0.03 + 0.01 stays under 0.16
        assertNull(classifier.best(face().copy(browDown = 0.2f, mouthPress = 0.1f, eyeSquint = 0.05f)))
        assertEquals(ExpressionType.ANGRY, classifier.best(face().copy(browDown = 0.3f, mouthPress = 0.1f)))
    }

    @Test
    fun equalScoresGoByPriority() {
        // an open mouth alone also fills the surprised and tongue fallbacks; surprised ranks first
        assertEquals(ExpressionType.SURPRISED, classifier.best(face().copy(mouthOpen = 0.7f)))
        // At 0.6 the open mouth wins alone, while 0.7 in the line above also fills SURPRISED,
        // which then ranks first.
        assertEquals(ExpressionType.MOUTH_OPEN, classifier.best(face().copy(mouthOpen = 0.6f)))
        assertEquals(ExpressionType.WINK_RIGHT_TONGUE, classifier.best(face().copy(leftBlink = 0.9f, tongueOut = 0.9f)))
    }

    @Test
    fun stabilizerHoldsBeforeAcquiringAndReleasesWithHysteresis() {
        val stabilizer = ExpressionStabilizer()
        var t = 0L
        fun feed(smile: Float) = stabilizer.update(face(t).copy(smile = smile)).also { t += 33 }
        // Four frames, 0 to 99 ms, still read NEUTRAL; the fifth, at 132 ms, turns to SMILE.
        repeat(4) { assertEquals(ExpressionType.NEUTRAL, feed(0.9f).currentExpression) }
        assertEquals(ExpressionType.SMILE, feed(0.9f).currentExpression)
        // below the threshold but above it less the hysteresis, the smile stays
        repeat(30) { assertEquals(ExpressionType.SMILE, feed(0.5f).currentExpression) }
        // After the smile drops to 0 it must be released within the 7th to 11th frame, 6 to 10
        // frames after the drop.
        val released = generateSequence { feed(0f) }.take(20).indexOfFirst { it.currentExpression == ExpressionType.NEUTRAL }
        assertTrue(released in 6..10)
    }

    @Test
    fun stabilizerStartsOverWhenTheFaceIsLost() {
        val stabilizer = ExpressionStabilizer()
        (0L..165L step 33).forEach { stabilizer.update(face(it).copy(smile = 0.9f)) }
        assertEquals(ExpressionType.SMILE, stabilizer.currentExpression)
        // One frame without a face goes straight to NEUTRAL, with no candidates.
        val lost = stabilizer.update(FaceMetrics.noFace(200))
        assertEquals(ExpressionType.NEUTRAL, lost.currentExpression)
        assertFalse(lost.faceDetected)
        assertTrue(lost.candidates.isEmpty())
        val back = stabilizer.update(face(233).copy(smile = 0.2f))
        // The raw metrics pass through even though the expression stays NEUTRAL.
        assertEquals(0.2f, back.metrics.smile)
        assertEquals(ExpressionType.NEUTRAL, back.currentExpression)
    }

    /**
     * MOUTH_OPEN with a threshold of 0.58.
     */
    private fun mouth(score: Float) = ExpressionCandidate(ExpressionType.MOUTH_OPEN, score, 0.58f)

    @Test
    fun gaugeCalibratesABaselineThenFills() {
        val gauge = TargetClearGauge()
        assertEquals(0, gauge.update(0, "a", true, mouth(0.2f)).similarityPercent)
        gauge.update(100, "a", true, mouth(0.1f))
        // Up to 299 ms the gauge only calibrates and reports zeros, even at the threshold score.
        assertEquals(TargetClearProgress(0, 0, false), gauge.update(299, "a", true, mouth(0.58f)))
        // the rise is measured from the lowest score seen: (0.34 - 0.1) / (0.58 - 0.1)
        assertEquals(TargetClearProgress(50, 0, false), gauge.update(300, "a", true, mouth(0.34f)))
        // The expected values fit a fill of the similarity percent per second: 100 held from 300
        // to 800 ms adds 50, and the next 500 ms reach 100 and clear.
        assertEquals(TargetClearProgress(100, 50, false), gauge.update(800, "a", true, mouth(0.6f)))
        assertEquals(TargetClearProgress(100, 100, true), gauge.update(1300, "a", true, mouth(0.6f)))
        // a new challenge starts over
        assertEquals(TargetClearProgress(0, 0, false), gauge.update(1400, "b", true, mouth(0.6f)))
    }

    @Test
    fun gaugeJudgesAbsoluteTypesWithoutCalibration() {
        val gauge = TargetClearGauge()
        // A threshold of 1 and a score of 0.8 give 80 at once; 500 ms at 80 then adds 40.
        val surprised = ExpressionCandidate(ExpressionType.SURPRISED, 0.8f, 1f)
        assertEquals(TargetClearProgress(80, 0, false), gauge.update(0, "a", true, surprised))
        assertEquals(TargetClearProgress(80, 40, false), gauge.update(500, "a", true, surprised))
    }

    @Test
    fun gaugeDrainsThroughAShortFaceLossAndResetsAfterALongOne() {
        val gauge = TargetClearGauge()
        val surprised = ExpressionCandidate(ExpressionType.SURPRISED, 1f, 1f)
        gauge.update(0, "a", true, surprised)
        assertEquals(60, gauge.update(600, "a", true, surprised).gaugePercent)
        // With the face lost the gauge drains 10 per 200 ms: 60 to 50 by 800 ms, 30 by 1200 ms.
        assertEquals(TargetClearProgress(0, 50, false), gauge.update(800, "a", false, null))
        assertEquals(TargetClearProgress(0, 30, false), gauge.update(1200, "a", false, null))
        // 900 ms after the last face it resets to zero, and a returning face starts again from 0.
        assertEquals(TargetClearProgress(0, 0, false), gauge.update(1500, "a", false, null))
        assertEquals(0, gauge.update(1600, "a", true, surprised).gaugePercent)
    }

    @Test
    fun mapperPutsEachBlendshapeInItsField() {
        val metrics = FaceMetricsMapper.fromBlendshapes(
            7, true,
            mapOf(
                "mouthSmileLeft" to 0.8f, "jawOpen" to 1.4f, "eyeBlinkLeft" to 0.7f, "eyeBlinkRight" to 0.1f,
                "browDownLeft" to 0.4f, "browDownRight" to 0.2f, "eyeSquintLeft" to 0.5f, "eyeSquintRight" to 0.5f,
                "mouthPressLeft" to 0.6f, "tongueOut" to 0.3f, "mouthPucker" to 0.9f,
                "mouthFrownLeft" to 0.2f, "mouthFrownRight" to 0.4f, "eyeWideLeft" to 0.1f, "eyeWideRight" to 0.3f,
            ),
        )
        // Left and right are averaged, with a missing side taken as 0: smile 0.8 alone gives 0.4,
        // brows 0.4 and 0.2 give 0.3, and jawOpen 1.4 is capped at 1.
        assertEquals(FaceMetrics(7, true, 0.4f, 1f, 0.7f, 0.1f, 0.3f, 0.5f, 0.3f, 0.3f, 0.9f, 0.3f, 0.2f), metrics)
        // When no face is detected the blendshapes are ignored and the result is noFace at the
        // same time.
        assertEquals(FaceMetrics.noFace(7), FaceMetricsMapper.fromBlendshapes(7, false, mapOf("jawOpen" to 1f)))
    }
}
