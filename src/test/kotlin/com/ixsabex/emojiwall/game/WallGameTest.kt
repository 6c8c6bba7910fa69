/*
 * Drives WallGameEngine and WallGameViewModel with hand-picked millisecond timestamps in place of
 * a real clock, so each test steps the game tick by tick and checks the frames it returns. Each
 * engine test starts the engine first. Each tick then takes the time, whether a face is seen, the
 * current expression, recent samples and an optional clear gauge; a gauge of 100 breaks the wall.
 * breakWall chains the ticks that carry the game from a break to the next wall. The view-model
 * tests check the game clock, pausing and skipping, and the last test checks the random choice of
 * expressions.
 */
package com.ixsabex.emojiwall.game

import com.ixsabex.emojiwall.expression.ExpressionCandidate
import com.ixsabex.emojiwall.expression.ExpressionSample
import com.ixsabex.emojiwall.expression.ExpressionSnapshot
import com.ixsabex.emojiwall.expression.ExpressionType
import com.ixsabex.emojiwall.expression.FaceMetrics
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Under Robolectric: kotlin.random reads android.os.Build, which needs the Android host. */
@RunWith(RobolectricTestRunner::class)
class WallGameTest {
    /**
     * The engine takes these two walls in turn: b follows a, and a skip from b goes back to a, as
     * threeSkipsAGameWithoutPoints shows.
     */
    private val walls = listOf(
        WallChallenge("a", ExpressionType.SMILE, "😀", "smile"),
        WallChallenge("b", ExpressionType.SAD, "🙁", "sad"),
    )
    /**
     * Five samples let a wall be judged: with four it stays in JUDGING, with five it is judged, as
     * the bounce test shows.
     */
    private val samples = List(5) { ExpressionSample(it.toLong(), true, ExpressionType.NEUTRAL) }
    /**
     * JUnit makes a new test instance for each test method, so every test gets a fresh engine.
     */
    private val engine = WallGameEngine(walls)

    /** Breaks the current wall at nowMs and lets the next one start; returns when it does. */
    private fun breakWall(nowMs: Long): Long {
        val frame = engine.tick(nowMs, true, ExpressionType.SMILE, samples, clearGaugePercent = 100)
        assertTrue(frame.justSucceeded)
        // 800 ms after the break the success effect is over and the state turns to NEXT_WALL; one
        // more tick 16 ms later brings in the next wall, and that time is returned.
        engine.tick(nowMs + 800, true, ExpressionType.NEUTRAL, emptyList())
        engine.tick(nowMs + 816, true, ExpressionType.NEUTRAL, emptyList())
        return nowMs + 816
    }

    @Test
    fun aFullGaugeBreaksTheWallAndTheNextComes() {
        engine.start(0, bestScore = 3)
        val broken = engine.tick(100, true, ExpressionType.SMILE, samples, clearGaugePercent = 100)
        assertEquals(WallState.SUCCESS, broken.state)
        assertEquals(listOf(1, 1, 1, 3), listOf(broken.score, broken.combo, broken.lastAwardedPoints, broken.bestScore))
        // 400 ms into the effect gives 0.5, so outside fever the success effect lasts 800 ms.
        assertEquals(0.5f, engine.tick(500, true, ExpressionType.SMILE, samples).successEffectProgress)
        assertEquals(WallState.NEXT_WALL, engine.tick(900, true, ExpressionType.NEUTRAL, samples).state)
        val next = engine.tick(916, true, ExpressionType.NEUTRAL, samples)
        // The new wall starts with lastAwardedPoints back at 0.
        assertEquals(listOf("b", "APPROACHING", "0"), listOf(next.challenge.id, next.state.name, next.lastAwardedPoints.toString()))
    }

    @Test
    fun anUnmatchedWallBouncesBackOnlyWhenTheFaceIsJudged() {
        engine.start(0)
        breakWall(0)
        // With no face seen, the wall waits in JUDGING and does not fail.
        assertEquals(WallState.JUDGING, engine.tick(5_000, false, ExpressionType.NEUTRAL, samples).state)
        assertEquals(WallState.JUDGING, engine.tick(5_016, true, ExpressionType.NEUTRAL, samples.take(4)).state)
        val missed = engine.tick(5_032, true, ExpressionType.NEUTRAL, samples)
        assertTrue(missed.justFailed)
        assertEquals(listOf(WallState.BOUNCING_BACK, 0, 1), listOf(missed.state, missed.combo, missed.failureCount))
        // 275 ms after the miss the wall is still squashed and pushed back; by 550 ms it waits for
        // a retry, and 260 ms after that the same wall b comes again.
        val bounce = engine.tick(5_307, true, ExpressionType.NEUTRAL, samples)
        assertTrue(bounce.squashX > 1f && bounce.squashY < 1f && bounce.wallProgress < 1f)
        assertEquals(WallState.RETRY_WAIT, engine.tick(5_582, true, ExpressionType.NEUTRAL, samples).state)
        val again = engine.tick(5_842, true, ExpressionType.NEUTRAL, samples)
        assertEquals(WallState.APPROACHING, again.state)
        assertEquals("b", again.challenge.id)
    }

    @Test
    fun fiveInARowStartFeverWithDoublePoints() {
        engine.start(0)
        var now = 0L
        repeat(4) { now = breakWall(now) }
        // Points follow the combo: 1 + 2 + 3 + 4 = 10.
        assertEquals(10, engine.frame.score)
        assertFalse(engine.frame.isFever)
        val fifth = engine.tick(now + 100, true, ExpressionType.SMILE, samples, clearGaugePercent = 100)
        // The fifth break would give 5 and gives 10 in fever, so the score goes from 10 to 20.
        assertEquals(listOf(20, 10), listOf(fifth.score, fifth.lastAwardedPoints))
        assertEquals(10_000L, fifth.feverRemainingMs)
        assertTrue(fifth.isFever)
        // during fever the break effect is shorter
        assertEquals(WallState.NEXT_WALL, engine.tick(now + 450, true, ExpressionType.NEUTRAL, samples).state)
        engine.tick(now + 466, true, ExpressionType.NEUTRAL, samples)
        // The sixth break also adds 10, from 20 to 30.
        assertEquals(30, engine.tick(now + 500, true, ExpressionType.SMILE, samples, clearGaugePercent = 100).score)
        // Fever began at now + 100 and is over 10,000 ms later.
        assertFalse(engine.tick(now + 10_100, true, ExpressionType.NEUTRAL, samples).isFever)
    }

    @Test
    fun threeSkipsAGameWithoutPoints() {
        engine.start(0)
        breakWall(0)
        // Skips at 1,000 to 1,002 ms go b, a, b, a, so wall a is current. Each skip resets the
        // combo but keeps the score of 1.
        repeat(3) { engine.skipCurrentWall(1_000L + it) }
        val last = engine.frame
        assertEquals(listOf(0, 0, 1), listOf(last.remainingSkips, last.combo, last.score))
        assertEquals("a", last.challenge.id)
        // With no skips left, a skip changes nothing and returns the very same frame object.
        assertSame(last, engine.skipCurrentWall(2_000))
        assertEquals(3, engine.start(3_000).remainingSkips)
    }

    @Test
    fun wallsComeFasterAsTheyAreBroken() {
        engine.start(0)
        // The first wall is halfway at 2,000 ms, so it takes 4,000 ms to arrive.
        assertEquals(0.5f, engine.tick(2_000, true, ExpressionType.NEUTRAL, emptyList()).wallProgress)
        val next = breakWall(2_000)
        // After one break the next wall is halfway after 1,940 ms, so it arrives in 3,880 ms.
        assertEquals(0.5f, engine.tick(next + 1_940, true, ExpressionType.NEUTRAL, emptyList()).wallProgress)
    }

    @Test
    fun viewModelEndsTheGameWhenTheTimeIsUp() {
        val game = WallGameViewModel(walls)
        game.startGame(1_000, bestScore = 7)
        // 85,916 ms after the start 1 ms is left; 1 ms later the time is up and RESULT shows with
        // 0 left.
        game.tick(86_916)
        assertEquals(WallScreenState.GAME to 1L, game.uiState.value.screen to game.uiState.value.remainingTimeMs)
        game.tick(86_917)
        assertEquals(WallScreenState.RESULT to 0L, game.uiState.value.screen to game.uiState.value.remainingTimeMs)
        // The best score passed to startGame reaches the result frame.
        assertEquals(7, game.uiState.value.frame!!.bestScore)
    }

    @Test
    fun viewModelClockStandsStillWhilePaused() {
        val game = WallGameViewModel(walls)
        game.startGame(0, 0)
        game.pauseGame(1_000)
        // The second pause is ignored. Had it restarted the pause at 2,000, resuming at 5,000
        // would count only 3,000 paused ms, and the last tick would read GAME_DURATION_MS - 3,000.
        game.pauseGame(2_000)
        game.tick(5_000)
        assertEquals(GAME_DURATION_MS - 1_000, game.uiState.value.remainingTimeMs)
        game.resumeGame(5_000)
        game.tick(6_000)
        // The clock ran 1,000 ms before the pause and 1,000 ms after resuming.
        assertEquals(GAME_DURATION_MS - 2_000, game.uiState.value.remainingTimeMs)
    }

    @Test
    fun viewModelSkipClearsTheFace() {
        val game = WallGameViewModel(walls)
        game.startGame(0, 0)
        val smile = ExpressionCandidate(ExpressionType.SMILE, 0.9f, 0.55f)
        game.onExpressionSnapshot(ExpressionSnapshot(ExpressionType.SMILE, listOf(smile), true, FaceMetrics.noFace(50).copy(faceDetected = true)))
        assertTrue(game.uiState.value.faceDetected)
        game.skipCurrentWall(100)
        val state = game.uiState.value
        assertEquals("b", state.frame!!.challenge.id)
        // The skip drops what the last snapshot said: no face, no candidates and an empty gauge.
        assertEquals(listOf(false, true, 0), listOf(state.faceDetected, state.candidates.isEmpty(), state.clearGaugePercent))
        assertEquals(ExpressionType.NEUTRAL, state.currentExpression)
    }

    @Test
    fun noExpressionComesAThirdTimeInARow() {
        // SMILE as the last two picks rules SMILE out for the next wall.
        assertFalse(ExpressionType.SMILE in ChallengeSelector.availableFor(listOf(ExpressionType.SAD, ExpressionType.SMILE, ExpressionType.SMILE)))
        assertEquals(12, ChallengeSelector.availableFor(listOf(ExpressionType.SMILE, ExpressionType.SAD)).size)
        // A seeded Random gives the same 500 walls on every run.
        val set = WallChallengeSet.default(Random(5), 500).map { it.expressionType }
        // No three walls in a row share one expression.
        assertTrue(set.windowed(3).none { it.distinct().size == 1 })
        assertTrue(ExpressionType.NEUTRAL !in set)
    }
}
