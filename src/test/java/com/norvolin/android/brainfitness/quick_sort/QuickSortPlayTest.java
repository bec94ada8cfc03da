/*
 * Plays a whole normal-difficulty Quick Sort game through its screens: the door, fifteen rounds,
 * the result, and then the result buttons. Each round reads the ball's colour from the name of the
 * drawable resource and finds which side's panels share it. It taps that side, except in round
 * two, where it taps the other one, and then checks the mark the game shows. The result intent
 * then feeds QuickSortResultActivity, whose saved score, best score and coins are checked before
 * the graph opens with that same score.
 */
package com.norvolin.android.brainfitness.quick_sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolin.android.brainfitness.Games3Steps;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.common.CoinManager;
import com.norvolin.android.brainfitness.database.BestScoreService;
import com.norvolin.android.brainfitness.database.ScoreService;
import com.norvolin.android.brainfitness.graph.DifficultyScoreExtras;
import com.norvolin.android.brainfitness.graph.QuickSortGraphActivity;
import com.norvolin.android.brainfitness.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickSortPlayTest {

    /** The colour word of a drawable: "blue" for blue_ball or blue_metal_button. */
    private static String colour(View view, Drawable drawable) {
        // The shadow gives the resource id the drawable was loaded from; its entry name, such as
        // blue_ball, is cut at the first underscore. A name with no underscore would make indexOf
        // return -1 and substring throw.
        String name = view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
        return name.substring(0, name.indexOf('_'));
    }

    @Test
    public void normalGameFromTheDoorToASavedScoreAndTenCoins() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        QuickSortDoorActivity door = Robolectric.buildActivity(QuickSortDoorActivity.class).setup().get();
        assertEquals(app.getString(R.string.quick_sort_name),
                ((TextView) door.findViewById(R.id.game_name_text_view)).getText().toString());
        // normal_difficulity_button picks difficulty 2, as the result extras below confirm.
        QuickSortActivity game = Games3Steps.startFromDoor(door, R.id.normal_difficulity_button, QuickSortActivity.class);
        Games3Steps.loadSoundsAndCountDown(game);
        ImageView ball = game.findViewById(R.id.movable_ball);
        // Only panels 0 and 1 on each side are used, since normal lights two per side.
        View[] left = {game.findViewById(R.id.left_panel_button0), game.findViewById(R.id.left_panel_button1)};
        View[] right = {game.findViewById(R.id.right_panel_button0), game.findViewById(R.id.right_panel_button1)};
        // normal: two panels a side, the third stays dark
        assertEquals(View.INVISIBLE, game.findViewById(R.id.left_panel_button2).getVisibility());

        for (int round = 1; round <= 15; round++) {
            assertEquals(round + " / 15", ((TextView) game.findViewById(R.id.set_num_text_view)).getText().toString());
            // 400 ms of looper time lets the drop finish, so the ball's drawable holds this
            // round's colour.
            Games3Steps.idle(400); // the ball drops
            String ballColour = colour(ball, ball.getDrawable());
            boolean onLeft = false;
            boolean onRight = false;
            for (int i = 0; i < 2; i++) {
                onLeft |= colour(left[i], left[i].getBackground()).equals(ballColour);
                onRight |= colour(right[i], right[i].getBackground()).equals(ballColour);
            }
            // the ball's colour is lit on exactly one side
            assertTrue(onLeft != onRight);
            // the second ball goes the wrong way
            boolean tapLeft = round == 2 ? !onLeft : onLeft;
            // Taps the side chosen above; in round two this is deliberately the side without the
            // colour.
            game.findViewById(tapLeft ? R.id.left_button : R.id.right_button).performClick();
            // a second tap while the ball slides counts for nothing
            game.findViewById(R.id.left_button).performClick();
            // 100 ms lets the slide end before the mark is read.
            Games3Steps.idle(100);
            // Expects 2 for round two, the wrong answer, and 1 for every right one; the second
            // argument is true only in the first two rounds.
            assertEquals(round == 2 ? 2 : 1, Games3Steps.answerThroughMark(game, round <= 2));
        }
        Intent resultIntent = Games3Steps.resultIntent(game);
        assertEquals(2, ResultBundles.getDifficultyId(resultIntent.getExtras()).intValue());
        // 15 rounds less the one wrong ball leave 14 right.
        assertEquals(14, ResultBundles.getRightSetNum(resultIntent.getExtras()).intValue());
        assertEquals(1, ResultBundles.getWrongSetNum(resultIntent.getExtras()).intValue());
        long millis = ResultBundles.getProcessTime(resultIntent.getExtras());
        // Only a positive time can be checked, since the exact time depends on the idles above.
        assertTrue(millis > 0);

        QuickSortResultActivity result = Robolectric.buildActivity(QuickSortResultActivity.class, resultIntent).setup().get();
        // score: seconds + 3 for the wrong ball, saved under game 9
        float score = millis / 1000f + 3f;
        // Scores are keyed by today's date in this yyyy-MM-dd form.
        String today = DateUtils.formatCurrentDate("yyyy-MM-dd");
        assertEquals(score, new ScoreService(app).findScore(9, 2, today).getScore(), 1e-3);
        assertEquals(score, new BestScoreService(app).findBestScore(9, 2).getScore(), 1e-3);
        // Finishing one game raises the coin count to 10.
        assertEquals(10, CoinManager.getCoins(app));

        // Uses the result screen's buttons and returns the intent that starts the graph screen,
        // which carries difficulty 2 and the score just saved.
        Intent graph = Games3Steps.useResultButtons(result, game, resultIntent, QuickSortGraphActivity.class);
        assertEquals(2, DifficultyScoreExtras.getDifficultyId(graph.getExtras()).intValue());
        assertEquals(score, DifficultyScoreExtras.getCurrentScoreEntity(graph.getExtras()).getScore(), 1e-3);
    }
}
