/*
 * Checks that the graph menu sends a difficulty button to the right game's graph screen, passing
 * the difficulty id and no current score because no run was played.
 */
package com.norvolin.android.brainfitness.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvolin.android.brainfitness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {

    @Test
    public void aDifficultyButtonOpensThatGamesGraphForThatDifficulty() {
        // Opened with an empty extras bundle, as the menu is reached outside a game.
        GraphActivity menu = Robolectric.buildActivity(GraphActivity.class,
                new Intent().putExtras(EmptyExtras.createEmptyArgs())).setup().get();

        menu.findViewById(R.id.pattern_memory_hard_button).performClick();

        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(PatternMemoryGraphActivity.class.getName(), started.getComponent().getClassName());
        // The hard button maps to difficulty 3.
        assertEquals(Integer.valueOf(3), DifficultyScoreExtras.getDifficultyId(started.getExtras()));
        // A null score entity means the graph is drawn without a "this time" line.
        assertNull(DifficultyScoreExtras.getCurrentScoreEntity(started.getExtras()));
    }
}
