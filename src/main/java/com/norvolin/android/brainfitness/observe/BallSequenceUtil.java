/*
 * Turns the embedded configJson table into rounds of balls entering and leaving a box, and
 * supplies the per-round numbers around them. loadStages picks parsed BallStage lists for a level,
 * each a sequence of BallStep PLUS/MINUS counts. For one step, buildRound changes two caller-owned
 * lists in place: allBallViews holds every ball created and boxBallViews holds the balls now in
 * the box. buildRound records the moved balls in a BallMoves, which addBallsToLayout and
 * createSlideAnimations both read, so buildRound must run first for a step. setButtonBackground
 * and isMatchingColor both judge by the first ball in boxBallViews, while calcTimeLimit and
 * calcRoundScore depend only on level and round.
 */
package com.norvolin.android.brainfitness.observe;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BallSequenceUtil {
    // 1 = blue, 2 = yellow, 4 = green, 3 = red
    public static final ArrayList<Integer> colorIds = new ArrayList<>(Arrays.asList(
            1,
            2,
            4,
            3
    ));

    // level -> difficulty -> list of stages, each a list of PLUS/MINUS ball counts per step
    private static String configJson = "{\'1\': {\'1\': [[{\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}],[{\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}],[{\'PLUS\':2, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}],[{\'PLUS\':2, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}]],\'2\': [[{\'PLUS\':2, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':2, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}]],\'3\': [[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}]]},\'2\': {\'1\': [[{\'PLUS\':2, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':2, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}]],\'2\': [[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}]],\'3\': [[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':2, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':3}]]},\'3\': {\'1\': [[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':3, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}]],\'2\': [[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':2, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':3}]],\'3\': [[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':2, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':0, \'MINUS\':1}, {\'PLUS\':2, \'MINUS\':2}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':1, \'MINUS\':2}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':0, \'MINUS\':2}],[{\'PLUS\':4, \'MINUS\':0}, {\'PLUS\':1, \'MINUS\':2}, {\'PLUS\':1, \'MINUS\':1}, {\'PLUS\':2, \'MINUS\':2}, {\'PLUS\':0, \'MINUS\':2}]]}}";

    // Prefers a color no ball uses yet; otherwise any color at random.
    public static int pickNextColor(ArrayList<BallView> allBallViews) {
        // Counts balls per color over allBallViews, which keeps balls that have left the box, so a
        // color stays used once any ball ever had it. Every BallView must carry a value from
        // colorIds: any other color makes get return null here, and the unboxing throws a
        // NullPointerException.
        HashMap<Integer, Integer> colorRest = new HashMap<>();
        for (int i = 0; i < colorIds.size(); i++) {
            colorRest.put(colorIds.get(i), 0);
        }
        for (int i = 0; i < allBallViews.size(); i++) {
            int colorId = allBallViews.get(i).getColorId();
            int count = colorRest.get(colorId) + 1;
            colorRest.put(colorId, count);
        }
        // Only zero counts matter. If blue, blue and red balls have been created, yellow and green
        // remain and one of them is returned; once all four are used, the fallback picks any of
        // the four, ignoring how often each appeared.
        ArrayList<Integer> unusedColorIds = new ArrayList<>();
        for(int i = 0; i < colorIds.size(); i++) {
            Integer colorId = colorIds.get(i);
            if(colorRest.get(colorId) == 0) {
                unusedColorIds.add(colorId);
            }
        }
        if(unusedColorIds.size() > 0) {
            unusedColorIds = RandomUtil.shuffledCopy(unusedColorIds);
            return unusedColorIds.get(0);
        }
        return RandomUtil.shuffledCopy(colorIds).get(0);
    }

    /**
     * Removes up to getMinusCount() random balls from boxBallViews into the leaving balls, then adds
     * getPlusCount() new balls to the entering balls and both lists. Both lists change in place.
     */
    public static BallMoves buildRound(Context context, BallStep step, ArrayList<BallView> allBallViews, ArrayList<BallView> boxBallViews, int w, int h) {
        BallMoves moves = new BallMoves(context);
        Integer plusCount = step.getPlusCount();
        Integer minusCount = step.getMinusCount();
        // Removal runs before adding, so a ball created in this step can never leave in the same
        // step. With three balls in the box and a step of PLUS 2, MINUS 1, one random ball leaves
        // and two enter, leaving four. A MINUS larger than the box stops early at an empty box
        // instead of failing.
        for(int i = 0; i < minusCount; i++) {
            if(boxBallViews.size() <= 0) {
                break;
            }
            int randomIndex = RandomUtil.randomInt(0, boxBallViews.size() - 1);
            moves.addLeavingBall(boxBallViews.remove(randomIndex));
        }
        for (int i = 0; i < plusCount; i++) {
            // pickNextColor sees the balls added earlier in this loop, since each one is appended
            // to allBallViews below, so balls entering together get different colors while unused
            // colors remain.
            int colorId = pickNextColor(allBallViews);
            BallView ballView = new BallView(context, colorId, w, h);
            moves.addEnteringBall(ballView);
            boxBallViews.add(ballView);
            allBallViews.add(ballView);
        }
        return moves;
    }

    public static ArrayList<BallStage> loadStages(int level) {
        ArrayList<BallStage> stages = new ArrayList<>();
        // Difficulties run 1, 2, 3 in order, so the returned stages rise in difficulty: one stage
        // from difficulty 1, then two each from difficulties 2 and 3, five in all.
        ArrayList<Integer> difficulties = new ArrayList<>(Arrays.asList(1, 2, 3));
        for (int i = 0; i < difficulties.size(); i++) {
            Integer difficulty = difficulties.get(i);
            ArrayList<BallStage> stage = parseStage(level, difficulty.intValue());
            // Taking the first rowCount entries after RandomUtil.shuffledCopyOfPairs picks which
            // parsed stages are used; each difficulty in configJson lists four stages, more than
            // the one or two taken.
            ArrayList<BallStage> randomStages = RandomUtil.shuffledCopyOfPairs(stage);
            int rowCount = countRowsForStage(difficulty.intValue());
            for (int j = 0; j < rowCount; j++) {
                stages.add(randomStages.get(j));
            }
        }
        return stages;
    }

    /**
     * Builds one BallStage per stage and one BallStep per PLUS/MINUS step, parsing configJson
     * on every call. A JSONException is swallowed, and the stages built so far are returned,
     * possibly none.
     */
    public static ArrayList<BallStage> parseStage(int level, int difficulty) {
        ArrayList<BallStage> stages = new ArrayList<>();
        try {
            // configJson quotes with single quotes, which the org.json parser accepts. Keys are
            // strings, so level and difficulty are turned into text; a level outside 1 to 3 has no
            // key, getJSONObject throws, and the result is empty.
            JSONObject config = new JSONObject(configJson);
            JSONObject levelJson = config.getJSONObject(String.valueOf(level));
            JSONArray stagesJson = levelJson.getJSONArray(String.valueOf(difficulty));
            for (int i = 0; i < stagesJson.length(); i++) {
                // A stage is added only after all its steps parse, so an exception never leaves a
                // half-built stage in the list; getInt throws when PLUS or MINUS is missing.
                BallStage stage = new BallStage();
                JSONArray stepsJson = stagesJson.getJSONArray(i);
                for (int j = 0; j < stepsJson.length(); j++) {
                    JSONObject stepJson = stepsJson.getJSONObject(j);
                    Integer plus = stepJson.getInt("PLUS");
                    Integer minus = stepJson.getInt("MINUS");
                    BallStep step = new BallStep(plus, minus);
                    stage.addEntry(step);
                }
                stages.add(stage);
            }
        } catch (JSONException e) {
        }
        return stages;
    }

    /**
     * Returns unstarted linear slides: entering balls come from off-screen left to midX, and leaving
     * balls go from midX to rightX. Each duration is distance / pxPerMs, in milliseconds.
     */
    public static ArrayList<Animator> createSlideAnimations(BallMoves moves, float midX, float rightX, float pxPerMs) {
        ArrayList<Animator> animators = new ArrayList<>();
        ArrayList<BallView> enteringBallViews = moves.getEnteringBalls();
        for (int i = 0; i < enteringBallViews.size(); i++) {
            BallView ballView = enteringBallViews.get(i);
            // BallView.getWidth returns the width given to its constructor, not a measured size,
            // so this works before layout. Ball i starts (i + 1) widths plus 5% left of zero:
            // width 100 puts the balls at -105, -210 and -315, lined up off-screen in entry order.
            float leftX = 0.0f - ballView.getWidth() * (i + 1) * 1.05f;
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translationX", new float[]{leftX, midX});
            // Pinning translationY to 0 keeps each ball on its layout row for the whole slide.
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translationY", new float[]{0.0f, 0.0f});
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(ballView.getButton(), new PropertyValuesHolder[]{x, y});
            // Duration grows with distance, so all balls share one speed and keep their gaps.
            // leftX -105, midX 495 and pxPerMs 1.5 give 400.
            anim.setDuration((int) ((midX - leftX) / pxPerMs));
            anim.setInterpolator(new LinearInterpolator());
            animators.add(anim);
        }
        ArrayList<BallView> leavingBallViews = moves.getLeavingBalls();
        for (int i = 0; i < leavingBallViews.size(); i++) {
            BallView ballView = leavingBallViews.get(i);
            // Departures are one width plus 5% apart in time, matching the gaps of the entering
            // balls. Width 100 and pxPerMs 0.5 give delays of 0, 210, 420.
            long delayMs = (long) (((ballView.getWidth() * i * 1.05f) / pxPerMs));
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translationX", new float[]{midX, rightX});
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translationY", new float[]{0.0f, 0.0f});
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(ballView.getButton(), new PropertyValuesHolder[]{x, y});
            // Every leaving ball covers the same distance, so all get the same duration and only
            // the start delay spaces them; midX 495, rightX 1095 and pxPerMs 1.5 give 400 each.
            // pxPerMs must be positive, because a negative value makes negative durations, which
            // ObjectAnimator rejects.
            anim.setDuration((int) ((rightX - midX) / pxPerMs));
            anim.setStartDelay(delayMs);
            anim.setInterpolator(new LinearInterpolator());
            animators.add(anim);
        }
        // Entering animators come first in the list, then leaving ones in the order of
        // moves.getLeavingBalls().
        return animators;
    }

    /**
     * Colors the button like the front ball in the box and clears its text; an empty list leaves the
     * button unchanged.
     */
    public static void setButtonBackground(Button button, ArrayList<BallView> boxBallViews) {
        if (boxBallViews.size() <= 0) {
            return;
        }
        // Index 0 is the oldest ball still in the box, since buildRound appends new balls at the
        // end and removes from random positions. Color 1 maps to blue, 2 to yellow, 3 to red, and
        // any other value, 4 included, to green.
        Integer colorId = boxBallViews.get(0).getColorId();
        button.setBackgroundResource(colorId.intValue() == 1 ? R.drawable.blue_metal_box : colorId.intValue() == 2 ? R.drawable.yellow_metal_box : colorId.intValue() == 3 ? R.drawable.red_metal_box : R.drawable.green_metal_box);
        button.setText("");
    }

    /**
     * Each ball gets its own full-size vertical LinearLayout, so balls sit on the left edge,
     * vertically centered, and are placed only by translationX. A button takes one parent, so a
     * second call for the same BallMoves throws.
     */
    public static void addBallsToLayout(FrameLayout frameLayout, BallMoves moves) {
        ArrayList<BallView> enteringBallViews = moves.getEnteringBalls();
        for (int i = 0; i < enteringBallViews.size(); i++) {
            BallView ballView = enteringBallViews.get(i);
            // Only entering balls are added; leaving balls are not touched, and nothing here
            // removes a view from frameLayout.
            LinearLayout linearLayout = ballView.wrapInLayout(ballView.getButton());
            frameLayout.addView(linearLayout);
        }
    }

    public static boolean isMatchingColor(ArrayList<BallView> boxBallViews, ObservePushButton button) {
        // With an empty box no button can match, whatever its color.
        if (boxBallViews.size() <= 0) {
            return false;
        }
        return boxBallViews.get(0).getColorId() == button.getColorId();
    }

    /**
     * 8000 minus a per-level step for each round after the first. The step is 0 at level 1, 250 at
     * level 2 and 500 at any other level, so level 2, round 3 gives 7500.
     */
    public static float calcTimeLimit(int level, int round) {
        float rule;
        if (level == 1) {
            rule = 0;
        } else if (level == 2) {
            rule = 250;
        }
        else {
            rule = 500;
        }
        // Nothing clamps the result: at level 3, round 17 gives 0 and later rounds go below zero,
        // while round 0 at level 2 or higher gives more than 8000.
        return 8000.0f - ((round - 1) * rule);
    }

    public static int countRowsForStage(int difficulty) {
        // Difficulty 1 yields one stage and any other value two; loadStages adds these up over
        // difficulties 1 to 3 for five stages per level.
        return difficulty == 1 ? 1 : 2;
    }

    /**
     * Points for a right answer in a round: round 1 gives 5, round 3 gives 7.
     */
    public static float calcRoundScore(int round) {
        // The score grows by one per round with no cap; round 0 would give 4.
        return (1.0f * (round - 1)) + 5.0f;
    }

}
