/*
 * Tests ColorSequence, which picks the colour words, inks and backgrounds for the Judge Color
 * buttons and decides whether a choice answers the question. Random picks are repeated 50 times so
 * that a rule broken only by some draws is likely to fail. The last part fixes the ids by hand and
 * checks the shown text, the ink and the matching.
 */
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
        // The choice count grows with difficulty: 2, 4, then 6.
        assertEquals(2, ColorSequence.getChoiceCount(1));
        assertEquals(4, ColorSequence.getChoiceCount(2));
        assertEquals(6, ColorSequence.getChoiceCount(3));
        for (int i = 0; i < 50; i++) {
            // Asks for four choices that must include id 3: all four are distinct colour ids and 3
            // is among them.
            ArrayList<Integer> words = ColorSequence.buildSequence(4, 3);
            assertEquals(4, words.size());
            assertEquals(4, new HashSet<>(words).size());
            assertTrue(words.contains(3));
            assertTrue(ColorSequence.colorIds.containsAll(words));
        }
        ArrayList<Integer> all = ColorSequence.buildSequence(6, 8);
        // Asking for six choices covers every colour in colorIds.
        assertTrue(all.containsAll(ColorSequence.colorIds));
    }

    @Test
    public void aQuestionIsANewWordInAnotherInkAndChoicesHaveTheirOwnBackgrounds() {
        JudgeColorQuestionButton question = new JudgeColorQuestionButton(app);
        for (int i = 0; i < 50; i++) {
            // Calling setupButton with the previous word 4 must give a new word and an ink that
            // differs from that word.
            ColorSequence.setupButton(question, 4);
            int word = question.getColorIdForTextString();
            int ink = question.getColorIdForTextColor();
            assertTrue(word != 4 && ink != word);
            assertTrue(ColorSequence.colorIds.contains(word) && ColorSequence.colorIds.contains(ink));

            ArrayList<Integer> words = new ArrayList<>(Arrays.asList(4, 1, 8));
            // Every background is distinct and never the same as the word on its own button.
            ArrayList<Integer> backgrounds = ColorSequence.pickColorSequence(words);
            assertEquals(3, new HashSet<>(backgrounds).size());
            for (int b = 0; b < 3; b++) {
                assertTrue(!backgrounds.get(b).equals(words.get(b)) && ColorSequence.colorIds.contains(backgrounds.get(b)));
            }
        }

        // Word id 2 reads "YELLOW" and ink id 1 is the blue button colour.
        question.setupButton(2, 1, true);
        question.updateAppearance(true);
        assertEquals("YELLOW", question.getText().toString());
        assertEquals(app.getColor(R.color.judge_color_button_blue), question.getCurrentTextColor());
        JudgeColorPushButton choice = new JudgeColorPushButton(app);
        choice.setupButton(1, 3, true);
        // The choice's first id 1 equals the question's ink, so it matches.
        assertTrue(ColorSequence.matches(question, choice));
        choice.setupButton(2, 1, true);
        // The choice now names the question's word (2) rather than its ink (1), so it no longer
        // matches.
        assertFalse(ColorSequence.matches(question, choice));
    }
}
