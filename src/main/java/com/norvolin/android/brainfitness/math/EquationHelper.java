/*
 * Builds and shows a picture-equation puzzle in which each coloured ball stands for a number.
 * Earlier lines combine balls and show their totals, and the player must work out the last line. A
 * caller picks operators with chooseOperators, then operands with generateOperands using those
 * operators. It then passes both lists to showEquation to fill the views, and to computeAnswer to
 * get the expected number. resetEquationView clears the same views, and setKeyListeners wires the
 * on-screen keypad. Difficulty 1 and 2 use one operator and two operands, while any other
 * difficulty uses two operators and three operands; a list-size mismatch makes each method return
 * early, empty or 0.
 */
package com.norvolin.android.brainfitness.math;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolin.android.brainfitness.BrainFitnessCommon;
import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class EquationHelper {
    /**
     * Codes 1 to 4 for add, subtract, multiply and divide. showEquation also shuffles a copy of
     * this list to give each value's balls a distinct ball id, which setBallImage maps to a
     * colour.
     */
    public static final ArrayList<Integer> OPERATOR_IDS = new ArrayList<>(
            Arrays.asList(
                    1,
                    2,
                    3,
                    4
            )
    );

    /**
     * Resource entry names of the ten digit keys, resolved at run time by findButton. Each must
     * match a Button id in the activity's current layout.
     */
    public static final ArrayList<String> KEY_IDS = new ArrayList<>(
            Arrays.asList(
                    "ten_key_1",
                    "ten_key_2",
                    "ten_key_3",
                    "ten_key_4",
                    "ten_key_5",
                    "ten_key_6",
                    "ten_key_7",
                    "ten_key_8",
                    "ten_key_9",
                    "ten_key_0"
            )
    );

    /**
     * The clear and OK keys are looked up as ImageButtons rather than Buttons, so
     * findImageButton's cast throws ClassCastException if they change widget type in the layout.
     */
    public static final ArrayList<String> CONTROL_KEY_IDS = new ArrayList<>(
            Arrays.asList(
                    "ten_key_c",
                    "ten_key_ok"
            )
    );

    // Operators: 1 = add, 2 = subtract, 3 = multiply, 4 = divide.
    public static double applyOperator(int operand1, int operator, int operand2) {
        // An operator outside 1 to 4 leaves the result at 0.
        double result = 0;
        if (operator == 1) {
            result = operand1 + operand2;
        } else if (operator == 2) {
            result = operand1 - operand2;
        } else if (operator == 3) {
            result = operand1 * operand2;
        } else if (operator == 4) {
            // Integer division truncates before widening to double, so 7 / 2 gives 3.0, and an
            // operand2 of 0 throws ArithmeticException.
            result = operand1 / operand2;
        }
        return result;
    }

    /**
     * Computes operand1 operator1 operand2 operator2 operand3 with multiply and divide taking
     * precedence over add and subtract, using applyOperator's codes. For example, evaluate(2, 1,
     * 3, 3, 4) takes the later branch and returns 2 + 3 * 4 = 14, while evaluate(3, 3, 3, 2, 6)
     * returns 3 * 3 - 6 = 3. An operator1 outside 1 to 4 returns 0.
     */
    public static double evaluate(int operand1, int operator1, int operand2, int operator2, int operand3) {
        double result = 0;
        // A leading multiply or divide can be applied first whatever follows, so here the
        // expression is evaluated left to right.
        if (operator1 == 3 || operator1 == 4) {
            if (operator1 == 3) {
                result = operand1 * operand2;
            } else if (operator1 == 4) {
                result = operand1 / operand2;
            }

            if (operator2 == 1) {
                result += operand3;
            } else if (operator2 == 2) {
                result -= operand3;
            } else if (operator2 == 3) {
                result *= operand3;
            } else if (operator2 == 4) {
                // result is a double at this point, so this division keeps fractions, unlike the
                // int divisions above: evaluate(6, 4, 2, 4, 4) gives 6 / 2 = 3, then 3.0 / 4 =
                // 0.75.
                result /= operand3;
            }
        } else if (operator1 == 1 || operator1 == 2) {
            if (operator2 == 3 || operator2 == 4) {
                // Multiplication and division bind tighter, so the second pair is evaluated first.
                if (operator2 == 3) {
                    result = operand2 * operand3;
                } else {
                    result = operand2 / operand3;
                }
                if (operator1 == 1) {
                    result = operand1 + result;
                } else {
                    result = operand1 - result;
                }
                return result;
            }

            // After an add or subtract, an operator2 outside 1 to 4 returns 0 without evaluating
            // the first pair.
            if (operator2 != 1 && operator2 != 2) {
                return result;
            }

            // Both operators are add or subtract here, so plain left-to-right order is correct: 9
            // - 4 + 2 gives 7.
            if (operator1 == 1) {
                result = operand1 + operand2;
            } else if (operator1 == 2) {
                result = operand1 - operand2;
            }


            if (operator2 == 1) {
                result += operand3;
            } else if (operator2 == 2) {
                result -= operand3;
            }
        }
        return result;
    }

    /**
     * Returns add, plus subtract only when operand1 is strictly greater, so subtracting operand2
     * leaves a positive number: (9, 6) gives [1, 2] while (6, 6) gives [1]. showEquation uses it
     * to choose the operator that joins a clue line's first pair to an already revealed value.
     */
    public static ArrayList<Integer> getSafeOperators(int operand1, int operand2) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(1);
        if (operand1 > operand2) {
            result.add(2);
        }
        return result;
    }

    /**
     * Questions 1-3 map to 1 (add/subtract level) and anything else maps to 3 (multiply/divide
     * level). The value 2 is never returned.
     */
    public static int operatorLevel(int questionNumber) {
        switch (questionNumber) {
            case 1:
                return 1;
            case 2:
                return 1;
            case 3:
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Lists the operators suited to operand1 op operand2: add and multiply always, subtract only
     * when operand1 is larger, and divide only when operand2 divides operand1 exactly. For (6, 3)
     * the list is [1, 3, 2, 4]; for (3, 6) it is [1, 3]. An operand2 of 0 throws
     * ArithmeticException at the remainder check.
     */
    public static ArrayList<Integer> getCandidateOperators(int operand1, int operand2) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(1);
        result.add(3);
        if (operand1 > operand2) {
            result.add(2);
        }
        if (operand1 % operand2 == 0) {
            result.add(4);
        }
        return result;
    }

    /**
     * Returns one operator for difficulty 1 or 2 and two for any other difficulty. The first is
     * drawn with RandomUtil.randomInt(1, 2) or randomInt(3, 4) depending on operatorLevel; the
     * second always uses randomInt(1, 2). generateOperands, showEquation and computeAnswer all
     * check the size of this list.
     */
    public static ArrayList<Integer> chooseOperators(int difficulty, int questionNumber) {
        ArrayList<Integer> result = new ArrayList<>();
        int operatorLevel = operatorLevel(questionNumber);
        switch (difficulty) {
            case 1:
                if (operatorLevel == 1) {
                    result.add(RandomUtil.randomInt(1, 2));
                } else {
                    result.add(RandomUtil.randomInt(3, 4));
                }
                break;
            // Difficulty 2 draws its operator the same way as difficulty 1; the two differ only in
            // showEquation's clue lines.
            case 2:
                if (operatorLevel == 1) {
                    result.add(RandomUtil.randomInt(1, 2));
                } else {
                    result.add(RandomUtil.randomInt(3, 4));
                }
                break;
            default:
                Integer operator1, operator2;
                if (operatorLevel == 1) {
                    operator1 = RandomUtil.randomInt(1, 2);
                } else {
                    operator1 = RandomUtil.randomInt(3, 4);
                }
                operator2 = RandomUtil.randomInt(1, 2);
                result.add(operator1);
                result.add(operator2);
        }
        return result;
    }

    /**
     * Returns getCandidateOperators(operand1, operand2) in the same order but without operator, so
     * a clue line can use an operator different from the hidden last line's. For (6, 3, 4) the
     * result is [1, 3, 2]. The list is never empty, since add and multiply are always candidates
     * and only one value is removed.
     */
    public static ArrayList<Integer> operatorsExcept(int operand1, int operand2, int operator) {
        ArrayList<Integer> candidateOperators = getCandidateOperators(operand1, operand2);
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < candidateOperators.size(); i++) {
            int x = candidateOperators.get(i);
            if (x != operator) {
                result.add(x);
            }
        }
        return result;
    }

    /**
     * Draws operands that fit the operators from chooseOperators and returns them as [operand2,
     * operand1] or [operand2, operand1, operand3]. In this order, element 0 op element 1 is the
     * first pair that computeAnswer and showEquation use. Subtract draws operand2 with operand1 +
     * 1 as its lower bound, and divide makes operand2 a multiple of operand1, so with operand1 = 3
     * and multiplier 2 the list starts [6, 3]. A mismatch between difficulty and operator count
     * returns an empty list.
     */
    public static ArrayList<Integer> generateOperands(int difficulty, int questionNumber,
                                                      ArrayList<Integer> operators, ArrayList<Integer> previousOperands) {
        ArrayList<Integer> result = new ArrayList<>();
        int operand1, operand2, operand3;
        // The default bounds suit the multiply/divide level. operatorLevel 1 raises the first two
        // bounds, and the three-operand case lowers operand3's bound to 4 at the multiply/divide
        // level.
        int operand2UpperLimit = 5, operand1UpperLimit = 4, operand3UpperLimit = 8, previousOperand = 0;
        int operatorLevel = operatorLevel(questionNumber);
        switch (difficulty) {
            case 1:
                if (operators.size() != 1) {
                    break;
                }
                if (operatorLevel == 1) {
                    operand2UpperLimit = 9;
                    operand1UpperLimit = 8;
                }
                // Uses previousOperands.get(1) only when the list has the size this difficulty
                // produces; otherwise 0 is passed.
                previousOperand = previousOperands.size() == 2 ? previousOperands.get(1) : 0;
                // previousOperand is index 1 of the previous list, which is the previous
                // question's operand1. It is handed to randomIntExcluding along with the bounds 2
                // and operand1UpperLimit.
                operand1 = RandomUtil.randomIntExcluding(2, operand1UpperLimit, previousOperand);
                int operator1 = operators.get(0);
                if (operator1 == 1 || operator1 == 3) {
                    operand2 = RandomUtil.randomIntExcluding(2, operand2UpperLimit, operand1);
                } else if (operator1 == 2) {
                    // The lower bound operand1 + 1 keeps operand2 above operand1, so the
                    // difference is at least 1: operand1 = 3 and a draw of 7 give 7 - 3 = 4.
                    operand2 = RandomUtil.randomIntExcluding(operand1 + 1, operand2UpperLimit, operand1);
                } else {
                    // For divide, operand2 is operand1 times RandomUtil.randomInt(2, 3), so the
                    // quotient is exact: 3 * 2 = 6, and 6 / 3 = 2.
                    operand2 = operand1 * RandomUtil.randomInt(2, 3);
                }
                // Stored in the reverse of drawing order, so computeAnswer applies the operator to
                // element 0 and then element 1.
                result.add(operand2);
                result.add(operand1);
                break;
            // Follows the same steps as difficulty 1.
            case 2:
                if (operators.size() != 1) {
                    break;
                }
                if (operatorLevel == 1) {
                    operand2UpperLimit = 9;
                    operand1UpperLimit = 8;
                }
                previousOperand = previousOperands.size() == 2 ? previousOperands.get(1) : 0;
                operand1 = RandomUtil.randomIntExcluding(2, operand1UpperLimit, previousOperand);
                int operator2 = operators.get(0);
                if (operator2 == 1 || operator2 == 3) {
                    operand2 = RandomUtil.randomIntExcluding(2, operand2UpperLimit, operand1);
                } else if (operator2 == 2) {
                    operand2 = RandomUtil.randomIntExcluding(operand1 + 1, operand2UpperLimit, operand1);
                } else {
                    operand2 = operand1 * RandomUtil.randomInt(2, 3);
                }
                result.add(operand2);
                result.add(operand1);
                break;
            default:
                if (operators.size() != 2) {
                    break;
                }
                if (operatorLevel == 1) {
                    operand2UpperLimit = 9;
                    operand1UpperLimit = 8;
                } else {
                    operand3UpperLimit = 4;
                }

                // In the three-operand case, previousOperands.get(1) is used only when the list
                // has three entries.
                previousOperand = previousOperands.size() == 3 ? previousOperands.get(1) : 0;
                operand1 = RandomUtil.randomIntExcluding(2, operand1UpperLimit, previousOperand);
                // operator1 and operator2 are declared in the earlier cases; a switch body is one
                // scope, so these assignments depend on those declarations staying in place.
                operator1 = operators.get(0);
                operator2 = operators.get(1);
                if (operator1 == 1 || operator1 == 3) {
                    operand2 = RandomUtil.randomIntExcluding(2, operand2UpperLimit, operand1);
                } else if (operator1 == 2) {
                    operand2 = RandomUtil.randomIntExcluding(operand1 + 1, operand2UpperLimit, operand1);
                } else {
                    operand2 = operand1 * RandomUtil.randomInt(2, 3);
                }

                // Value of the first pair in stored order, e.g. 7 - 3 = 4, which becomes the upper
                // bound for operand3 when a subtract follows.
                int firstPairValue = (int) EquationHelper.applyOperator(operand2, operator1, operand1);
                if (operator2 == 1) {
                    operand3 = RandomUtil.randomInt(1, operand3UpperLimit);
                } else if (operator2 == 2) {
                    // operand3 is bounded by firstPairValue so that firstPairValue - operand3
                    // does not drop below zero.
                    operand3 = RandomUtil.randomInt(1, firstPairValue);
                } else {
                    // Only add and subtract get a drawn operand3; any other second operator leaves
                    // it at 0.
                    operand3 = 0;
                }

                result.add(operand2);
                result.add(operand1);
                result.add(operand3);
        }
        return result;
    }

    /**
     * Resolves varName to a view id through BrainFitnessCommon.getResourceId and casts the found
     * view; findButton does the same for Buttons.
     */
    public static ImageButton findImageButton(AppCompatActivity c, String varName) {
        return (ImageButton) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), varName));
    }

    public static Button findButton(AppCompatActivity c, String varName) {
        return (Button) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), varName));
    }

    /**
     * Builds the view name from row, column and the difficulty key, using Locale.US so the digits
     * stay ASCII whatever the device locale. For example, row 2, column 1 gives
     * equation_question_2_1_for_ followed by the key. Rows and columns count from 1.
     */
    public static ImageView findQuestionImageView(AppCompatActivity c, int difficulty, int row, int col) {
        String key = BrainFitnessCommon.getDifficultyKey(difficulty);
        String name = String.format(Locale.US, "equation_question_%d_%d_for_%s",
                row, col, key);
        return (ImageView) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), name));
    }

    /**
     * Named like the question views but with the equation_operator_ prefix; showEquation asks for
     * column 2 only on lines that have three balls.
     */
    public static ImageView findOperatorImageView(AppCompatActivity c, int difficulty, int row, int col) {
        String key = BrainFitnessCommon.getDifficultyKey(difficulty);
        String name = String.format(Locale.US, "equation_operator_%d_%d_for_%s",
                row, col, key);
        return (ImageView) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), name));
    }

    /**
     * Callers request answer rows only for clue lines; the last line uses the views from
     * findLastHatenaView and findLastAnswerTextView instead.
     */
    public static TextView findAnswerTextView(AppCompatActivity c, int difficulty, int row) {
        String key = BrainFitnessCommon.getDifficultyKey(difficulty);
        String name = String.format(Locale.US, "equation_answer_%d_for_%s", row, key);
        return (TextView) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), name));
    }

    public static ImageView findLastHatenaView(AppCompatActivity c, int difficulty) {
        String key = BrainFitnessCommon.getDifficultyKey(difficulty);
        String name = String.format(Locale.US, "last_hatena_image_view_for_%s", key);
        return (ImageView) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), name));
    }

    public static LinearLayout findEquationLayout(AppCompatActivity c, int difficulty) {
        String key = BrainFitnessCommon.getDifficultyKey(difficulty);
        String name = String.format(Locale.US, "equation_layout_for_%s", key);
        return (LinearLayout) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), name));
    }

    public static TextView findLastAnswerTextView(AppCompatActivity c, int difficulty) {
        String key = BrainFitnessCommon.getDifficultyKey(difficulty);
        String name = String.format(Locale.US, "last_answer_text_view_for_%s", key);
        return (TextView) c.findViewById(
                BrainFitnessCommon.getResourceId(c.getApplicationContext(), c.getPackageName(), name));
    }

    /**
     * Ball ids 1 to 3 map to blue, yellow and red; any other value, including 4 from the shuffled
     * OPERATOR_IDS, shows green.
     */
    public static void setBallImage(ImageView v, int ballId) {
        int resource;
        switch (ballId) {
            case 1: resource = R.drawable.blue_ball; break;
            case 2: resource = R.drawable.yellow_ball; break;
            case 3: resource = R.drawable.red_ball; break;
            default: resource = R.drawable.green_ball; break;
        }
        v.setImageResource(resource);
    }

    /**
     * Any code other than 1 to 3 shows the divide image.
     */
    public static void setOperatorImage(ImageView v, int operatorId) {
        int resource;
        switch (operatorId) {
            case 1: resource = R.drawable.math_add; break;
            case 2: resource = R.drawable.math_sub; break;
            case 3: resource = R.drawable.math_mul; break;
            default: resource = R.drawable.math_div; break;
        }
        v.setImageResource(resource);
    }

    /**
     * Resets every ball on every line to blue, blanks the clue answers, shows the last-line
     * placeholder image, and hides both the answer text and the whole equation layout. It must
     * cover the same lines and balls that showEquation fills for each difficulty.
     */
    public static void resetEquationView(AppCompatActivity c, int difficulty, LinearLayout equationLayout,
                                         ImageView lastHatena, TextView lastAnswer) {
        int i, j;
        // This initial array is replaced in every branch below.
        int[] nBallsInQuestion = { 0 };
        int nLines = 0;
        if (difficulty == 1) {
            // Balls per line: difficulty 1 has three two-ball lines; difficulty 2 has two
            // three-ball clue lines and a two-ball last line; any other difficulty has four
            // three-ball lines, matching showEquation.
            nBallsInQuestion = new int[] { 2, 2, 2 };
            nLines = 3;
        } else if (difficulty == 2) {
            nBallsInQuestion = new int[] { 3, 3, 2 };
            nLines = 3;
        } else {
            nBallsInQuestion = new int[] { 3, 3, 3, 3 };
            nLines = 4;
        }

        for (i = 0; i < nLines; i++) {
            int nBalls = nBallsInQuestion[i];
            for (j = 0; j < nBalls; j++) {
                ImageView questionImageView = findQuestionImageView(c, difficulty, i + 1, j + 1);
                questionImageView.setImageResource(R.drawable.blue_ball);
            }
        }

        // The loop stops at nLines - 1 because only clue lines have an answer view; the last
        // line's answer is lastAnswer.
        for (i = 0; i < nLines - 1; i++) {
            TextView answerView = findAnswerTextView(c, difficulty, i + 1);
            answerView.setText("");
        }

        lastHatena.setVisibility(View.VISIBLE);
        lastAnswer.setText("");
        lastAnswer.setVisibility(View.INVISIBLE);
        equationLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the typed answer and attaches one listener to all ten digit Buttons and both control
     * ImageButtons, so the listener must tell keys apart by the view it receives.
     */
    public static void setKeyListeners(AppCompatActivity c, EditText answerEditText, View.OnClickListener listener) {
        answerEditText.setText("");

        // setup key listeners
        for (int i = 0; i < KEY_IDS.size(); i++) {
            Button key = findButton(c, KEY_IDS.get(i));
            key.setOnClickListener(listener);
        }

        for (int i = 0; i < CONTROL_KEY_IDS.size(); i++) {
            ImageButton key = findImageButton(c, CONTROL_KEY_IDS.get(i));
            key.setOnClickListener(listener);
        }
    }

    public static void showEquation(AppCompatActivity c, int difficulty, ArrayList<Integer> operators,
                                    ArrayList<Integer> results, LinearLayout equationLayout,
                                    ImageView lastHatena, TextView lastAnswer) {
        int operand1, operator1, operator2, operand2, operand3;
        int ballId1, ballId2, ballId3;
        int operatorId, partialResult, secondOperatorId;

        if (difficulty == 1) {
            if (operators.size() != 1 || results.size() != 2) {
                return;
            }
            operand1 = results.get(0);
            operator1 = operators.get(0);
            operand2 = results.get(1);

            // Shuffling the four ids gives the two or three numbers distinct ball colours.
            ArrayList<Integer> ballIds = RandomUtil.shuffledCopy(OPERATOR_IDS);
            ballId1 = ballIds.get(0); ballId2 = ballIds.get(1);

            // Set first line.
            ImageView ball1 = findQuestionImageView(c, difficulty, 1, 1);
            setBallImage(ball1, ballId1);

            ImageView operator = findOperatorImageView(c, difficulty, 1, 1);
            setOperatorImage(operator, 1);

            ball1 = findQuestionImageView(c, difficulty, 1, 2);
            setBallImage(ball1, ballId1);

            String answer = String.valueOf((int) EquationHelper.applyOperator(operand1, 1, operand1));
            TextView answerView = findAnswerTextView(c, difficulty, 1);
            answerView.setText(answer);

            // Set second line.
            ball1 = findQuestionImageView(c, difficulty, 2, 1);
            setBallImage(ball1, ballId1);

            // The operator comes from getCandidateOperators minus operator1, so a subtraction or
            // division here is still positive or exact. For [6, 3] with operator1 4, it is picked
            // from [1, 3, 2].
            operatorId = RandomUtil.randomElement(operatorsExcept(operand1, operand2, operator1));
            operator = findOperatorImageView(c, difficulty, 2, 1);
            setOperatorImage(operator, operatorId);

            ball1 = findQuestionImageView(c, difficulty, 2, 2);
            setBallImage(ball1, ballId2);

            answer = String.valueOf((int) EquationHelper.applyOperator(operand1, operatorId, operand2));
            answerView = findAnswerTextView(c, difficulty, 2);
            answerView.setText(answer);

            // Last equation.
            ball1 = findQuestionImageView(c, difficulty, 3, 1);
            setBallImage(ball1, ballId1);

            operator = findOperatorImageView(c, difficulty, 3, 1);
            // The last line, ball1 operator1 ball2, gets no answer here; for this example
            // computeAnswer returns 6 / 3 = 2.
            setOperatorImage(operator, operator1);

            ball1 = findQuestionImageView(c, difficulty, 3, 2);
            setBallImage(ball1, ballId2);
        } else if (difficulty == 2) {
            if (operators.size() != 1 || results.size() != 2) {
                return;
            }
            operand1 = results.get(0);
            operator1 = operators.get(0);
            operand2 = results.get(1);

            ArrayList<Integer> ballIds = RandomUtil.shuffledCopy(OPERATOR_IDS);
            ballId1 = ballIds.get(0); ballId2 = ballIds.get(1);

            // Set first line.
            ImageView ball1 = findQuestionImageView(c, difficulty, 1, 1);
            setBallImage(ball1, ballId1);

            ImageView operator = findOperatorImageView(c, difficulty, 1, 1);
            setOperatorImage(operator, 1);

            ball1 = findQuestionImageView(c, difficulty, 1, 2);
            setBallImage(ball1, ballId1);

            operator = findOperatorImageView(c, difficulty, 1, 2);
            setOperatorImage(operator, 1);

            ball1 = findQuestionImageView(c, difficulty, 1, 3);
            setBallImage(ball1, ballId1);
            String answer = String.valueOf((int) EquationHelper.evaluate(operand1, 1, operand1, 1, operand1));
            TextView answerView = findAnswerTextView(c, difficulty, 1);
            answerView.setText(answer);

            // Set second line.
            ball1 = findQuestionImageView(c, difficulty, 2, 1);
            setBallImage(ball1, ballId2);

            operatorId = RandomUtil.randomElement(new ArrayList<Integer>(
                    Arrays.asList(1, 3)));
            operator = findOperatorImageView(c, difficulty, 2, 1);
            setOperatorImage(operator, operatorId);

            ball1 = findQuestionImageView(c, difficulty, 2, 2);
            setBallImage(ball1, ballId2);

            partialResult = (int) EquationHelper.applyOperator(operand2, operatorId, operand2);
            // Subtracting ball1 is allowed only when the pair exceeds it: results [6, 3] with
            // multiply give partialResult 9 and candidates [1, 2].
            ArrayList<Integer> operator2candidates = EquationHelper.getSafeOperators(partialResult, operand1);
            secondOperatorId = RandomUtil.randomElement(operator2candidates);
            operator = findOperatorImageView(c, difficulty, 2, 2);
            setOperatorImage(operator, secondOperatorId);

            ball1 = findQuestionImageView(c, difficulty, 2, 3);
            setBallImage(ball1, ballId1);

            // evaluate applies precedence, so multiply then subtract shows 3 * 3 - 6 = 3.
            answer = String.valueOf((int) EquationHelper.evaluate(operand2, operatorId, operand2, secondOperatorId, operand1));
            answerView = findAnswerTextView(c, difficulty, 2);
            answerView.setText(answer);

            // Last equation.
            ball1 = findQuestionImageView(c, difficulty, 3, 1);
            setBallImage(ball1, ballId1);

            operator = findOperatorImageView(c, difficulty, 3, 1);
            setOperatorImage(operator, operator1);

            ball1 = findQuestionImageView(c, difficulty, 3, 2);
            setBallImage(ball1, ballId2);
        } else {
            if (operators.size() != 2 || results.size() != 3) {
                return;
            }
            operand1 = results.get(0);
            operator1 = operators.get(0);
            operator2 = operators.get(1);
            operand2 = results.get(1);
            operand3 = results.get(2);

            // Three distinct ids, one per operand.
            ArrayList<Integer> ballIds = RandomUtil.shuffledCopy(OPERATOR_IDS);
            ballId1 = ballIds.get(0);
            ballId2 = ballIds.get(1);
            ballId3 = ballIds.get(2);

            // Set first line.
            ImageView ball1 = findQuestionImageView(c, difficulty, 1, 1);
            setBallImage(ball1, ballId1);

            ImageView operator = findOperatorImageView(c, difficulty, 1, 1);
            setOperatorImage(operator, 1);

            ball1 = findQuestionImageView(c, difficulty, 1, 2);
            setBallImage(ball1, ballId1);

            operator = findOperatorImageView(c, difficulty, 1, 2);
            setOperatorImage(operator, 1);

            ball1 = findQuestionImageView(c, difficulty, 1, 3);
            setBallImage(ball1, ballId1);
            String answer = String.valueOf((int) EquationHelper.evaluate(operand1, 1, operand1, 1, operand1));
            TextView answerView = findAnswerTextView(c, difficulty, 1);
            answerView.setText(answer);

            // Second line.
            ball1 = findQuestionImageView(c, difficulty, 2, 1);
            setBallImage(ball1, ballId2);

            operatorId = RandomUtil.randomElement(new ArrayList<Integer>(
                    Arrays.asList(1, 3)));
            operator = findOperatorImageView(c, difficulty, 2, 1);
            setOperatorImage(operator, operatorId);

            ball1 = findQuestionImageView(c, difficulty, 2, 2);
            setBallImage(ball1, ballId2);

            partialResult = (int) EquationHelper.applyOperator(operand2, operatorId, operand2);
            ArrayList<Integer> operator2candidates = EquationHelper.getSafeOperators(partialResult, operand1);
            secondOperatorId = RandomUtil.randomElement(operator2candidates);
            operator = findOperatorImageView(c, difficulty, 2, 2);
            setOperatorImage(operator, secondOperatorId);

            ball1 = findQuestionImageView(c, difficulty, 2, 3);
            setBallImage(ball1, ballId1);

            answer = String.valueOf((int) EquationHelper.evaluate(operand2, operatorId, operand2, secondOperatorId, operand1));
            answerView = findAnswerTextView(c, difficulty, 2);
            answerView.setText(answer);

            // Third line.
            ball1 = findQuestionImageView(c, difficulty, 3, 1);
            setBallImage(ball1, ballId3);

            operatorId = RandomUtil.randomElement(new ArrayList<Integer>(
                    Arrays.asList(1, 3)));
            operator = findOperatorImageView(c, difficulty, 3, 1);
            setOperatorImage(operator, operatorId);

            ball1 = findQuestionImageView(c, difficulty, 3, 2);
            setBallImage(ball1, ballId3);

            partialResult = (int) EquationHelper.applyOperator(operand3, operatorId, operand3);
            ArrayList<Integer> safeOperators = EquationHelper.getSafeOperators(partialResult, operand2);
            secondOperatorId = RandomUtil.randomElement(safeOperators);
            operator = findOperatorImageView(c, difficulty, 3, 2);
            setOperatorImage(operator, secondOperatorId);

            ball1 = findQuestionImageView(c, difficulty, 3, 3);
            setBallImage(ball1, ballId2);

            answer = String.valueOf((int) EquationHelper.evaluate(operand3, operatorId, operand3, secondOperatorId, operand2));
            answerView = findAnswerTextView(c, difficulty, 3);
            answerView.setText(answer);

            // Last equation.
            ball1 = findQuestionImageView(c, difficulty, 4, 1);
            setBallImage(ball1, ballId1);

            // The last line, ball1 operator1 ball2 operator2 ball3, has its value from
            // computeAnswer through evaluate, using the same precedence.
            operator = findOperatorImageView(c, difficulty, 4, 1);
            setOperatorImage(operator, operator1);

            ball1 = findQuestionImageView(c, difficulty, 4, 2);
            setBallImage(ball1, ballId2);

            operator = findOperatorImageView(c, difficulty, 4, 2);
            setOperatorImage(operator, operator2);

            ball1 = findQuestionImageView(c, difficulty, 4, 3);
            setBallImage(ball1, ballId3);
        }

        // Reached only after a branch has filled the views: the placeholder is shown and the last
        // answer is blanked and hidden.
        lastHatena.setVisibility(View.VISIBLE);
        lastAnswer.setText("");
        lastAnswer.setVisibility(View.INVISIBLE);
        equationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the value of the last line: element 0 op element 1 for difficulty 1 and 2, otherwise
     * evaluate over all three operands with multiply and divide first. For operators [4] and
     * operands [6, 3] it returns 2. The int cast drops any fraction left by evaluate's final
     * division, and mismatched list sizes return 0.
     */
    public static int computeAnswer(int difficulty, ArrayList<Integer> operators, ArrayList<Integer> operands) {
        double answer;

        if (difficulty == 1) {
            if (operands.size() != 2 || operators.size() != 1) {
                return 0;
            }
            answer = EquationHelper.applyOperator(operands.get(0), operators.get(0), operands.get(1));
        } else if (difficulty == 2) {
            if (operands.size() != 2 || operators.size() != 1) {
                return 0;
            }
            answer = EquationHelper.applyOperator(operands.get(0), operators.get(0), operands.get(1));
        } else {
            if (operands.size() != 3 || operators.size() != 2) {
                return 0;
            }
            answer = EquationHelper.evaluate(operands.get(0), operators.get(0), operands.get(1),
                    operators.get(1), operands.get(2));
        }
        return (int) answer;
    }
}
