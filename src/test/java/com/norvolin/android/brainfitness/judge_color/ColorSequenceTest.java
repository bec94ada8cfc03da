package com.norvolin.android.brainfitness.judge_color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvolin.android.brainfitness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorSequenceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void choicesDependOnDifficultyAndHoldTheInkOnceAmongDistinctColours() {
        assertEquals(2, ColorSequence.getChoiceCount(1));
        assertEquals(4, ColorSequence.getChoiceCount(2));
        assertEquals(6, ColorSequence.getChoiceCount(3));
        for (int i = 0; i < 50; i++) {
            ArrayList<Integer> words = ColorSequence.buildSequence(4, 3);
            assertEquals(4, words.size());
            assertEquals(4, new HashSet<>(words).size());
            assertTrue(words.contains(3));
            assertTrue(ColorSequence.colorIds.containsAll(words));
        }
        ArrayList<Integer> all = ColorSequence.buildSequence(6, 8);
        assertTrue(all.containsAll(ColorSequence.colorIds));
    }

    @Test
    public void coloursAreLookedUpByTheirPositionInTheList() {
        // The examples of ColorSequence's comments.
        assertEquals(2, ColorSequence.findColorIndex(4));
        assertEquals(-1, ColorSequence.findColorIndex(null));
        assertEquals(Arrays.asList(2, 0), ColorSequence.pickColorSequence(new ArrayList<>(Arrays.asList(4, 1))));
        assertEquals(Arrays.asList(3, 2, 3), ColorSequence.pickColorSequence(new ArrayList<>(Arrays.asList(3, 4, 8))));

        JudgeColorQuestionButton question = new JudgeColorQuestionButton(app);
        ColorSequence.setupButton(question, 4);
        assertEquals(2, question.getColorIdForTextString().intValue());
        assertEquals(1, question.getColorIdForTextColor().intValue());
        question.updateAppearance(true);
        assertEquals("YELLOW", question.getText().toString());
        assertEquals(app.getColor(R.color.judge_color_button_blue), question.getCurrentTextColor());

        JudgeColorPushButton choice = new JudgeColorPushButton(app);
        choice.setupButton(1, 3, true);
        assertTrue(ColorSequence.matches(question, choice));
        choice.setupButton(2, 1, true);
        assertFalse(ColorSequence.matches(question, choice));
    }
}
