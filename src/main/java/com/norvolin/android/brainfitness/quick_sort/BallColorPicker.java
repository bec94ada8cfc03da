/*
 * Chooses colour ids for panels and the ball, and works out which side a ball belongs to, using
 * only the colour ids of lit panels. pickUniqueColors calls pickUnusedColorId repeatedly and feeds
 * each earlier pick back in so it counts as used. pickRandomColorId and isAnswerMatch both rely on
 * collectColorIds to read the lit colours of the two panel sets.
 */
package com.norvolin.android.brainfitness.quick_sort;

import com.norvolin.android.brainfitness.util.RandomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BallColorPicker {
    /**
     * These are the six candidate ids; pickUnusedColorId walks them in this order and then
     * shuffles the ones still free.
     */
    public static final ArrayList<Integer> colorIds = new ArrayList<Integer>(
            Arrays.asList(
                    1, 2, 4, 3, 5, 6));

    // ボタン番号をカテゴリに変換
    public static int toCategory(int difficulty) {
        // Only 1 and 2 map to themselves; every other value, including 0 or a negative, falls
        // through to 3.
        if (difficulty == 1) {
            return 1;
        } else if (difficulty == 2) {
            return 2;
        } else {
            return 3;
        }
    }

    // 点灯中の色からランダムな色IDを選ぶ(左右の色は重ならないので、片側だけで点灯している色になる)
    public static Integer pickRandomColorId(ArrayList<QuickSortPanelButton> firstSet, ArrayList<QuickSortPanelButton> secondSet) {
        // 既に点灯しているパネルの色IDを取得
        ArrayList<Integer> alreadyLitPanelColorIds = new ArrayList<>();
        // Duplicates are kept, so a colour lit on two panels is twice as likely to be drawn.
        alreadyLitPanelColorIds.addAll(collectColorIds(firstSet));
        alreadyLitPanelColorIds.addAll(collectColorIds(secondSet));

        // The ball takes one of the lit colours, so exactly one side matches it (isAnswerMatch).
        Integer colorId = RandomUtil.randomElement(alreadyLitPanelColorIds);
        return colorId;
    }

    // 重ならないランダムな色IDを指定数作成
    public static ArrayList<Integer> pickUniqueColors(int size, ArrayList<Integer> ignoreList) {
        ArrayList<Integer> randomListPriorIds = new ArrayList<Integer>(); // ランダム色
        // Each pick sees all earlier picks, so results do not repeat while unused colours remain.
        // For example, size 3 with ignoreList [1, 2] draws three distinct ids from 3, 4, 5, 6;
        // with size 5, the fifth pick comes from the random fallback and may repeat.
        for(int i=0; i<size; i++) {
            Integer priorId = pickUnusedColorId(randomListPriorIds, ignoreList);
            randomListPriorIds.add(priorId);
        }
        return randomListPriorIds;
    }

    // パネルボタン配列から点灯中の色IDの配列を取得する
    public static ArrayList<Integer> collectColorIds(ArrayList<QuickSortPanelButton> panelButtons) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i=0; i < panelButtons.size(); i++) {
            QuickSortPanelButton button = panelButtons.get(i);
            if (button.isLit()) {
                result.add(button.getColorId());
            }
        }
        return result;
    }

    // 正解カテゴリと実際のドロップ先カテゴリが一致しているかチェックする
    public static boolean isAnswerMatch(ArrayList<QuickSortPanelButton> firstPanelButtons,
                                        ArrayList<QuickSortPanelButton> secondPanelButtons,
                                        QuickSortMovableBallImageView ball,
                                        int chosenSide) {
        // ボールの色IDから適合カテゴリ番号を計算する(第2に無ければ第1)
        int colorId = ball.getColorId();
        ArrayList<Integer> firstList =  collectColorIds(firstPanelButtons);
        ArrayList<Integer> secondList =  collectColorIds(secondPanelButtons);
        // Side 1 is the default, and the second loop runs after the first, so a colour lit on both
        // sides counts as side 2 and a colour lit on neither counts as side 1. Example: first lit
        // [1, 4], second lit [3] and ball colour 3 give side 2, so a chosenSide of 2 returns true.
        int matchingSide = 1;
        for (int i = 0; i < firstList.size(); i++) {
            if(firstList.get(i) == colorId) {
                matchingSide = 1;
                break; // 第1適合カテゴリ
            }
        }
        for (int i = 0; i < secondList.size(); i++) {
            if(secondList.get(i) == colorId) {
                matchingSide = 2;
                break; // 第2適合カテゴリ
            }
        }
        return chosenSide == matchingSide;
    }

    // 使われていない色IDを取得する
    public static int pickUnusedColorId(ArrayList<Integer> useLists, ArrayList<Integer> ignoreLists) {
        HashMap<Integer, Integer> colorCounts = new HashMap<Integer, Integer>(); // 色カウンタマップ
        // カウンタ初期化
        for (int i=0; i<BallColorPicker.colorIds.size(); i++) {
            colorCounts.put(BallColorPicker.colorIds.get(i), 0); // 0で初期化
        }
        // 使用色リストをもとにカウントマップをインクリメントする
        for (int i=0; i<useLists.size(); i++) {
            Integer colorId = useLists.get(i);
            int count = colorCounts.get(colorId);
            colorCounts.put(colorId, count + 1); // インクリメント
        }
        // 無視リストをもとにカウントマップをインクリメントする
        for (int i=0; i<ignoreLists.size(); i++) {
            Integer colorId = ignoreLists.get(i);
            int count = colorCounts.get(colorId);
            colorCounts.put(colorId, count + 1); // インクリメント
        }
        // 0であれば今まで使っていない色
        ArrayList<Integer> unique = new ArrayList<>();
        for (int i=0; i<BallColorPicker.colorIds.size(); i++) {
            Integer colorId = BallColorPicker.colorIds.get(i);
            if (colorCounts.get(colorId) == 0) {
                unique.add(colorId);
            }
        }
        if (unique.size() > 0) {
            // まだ使っていない色の中からランダムに返す
            ArrayList<Integer> randomized = RandomUtil.shuffledCopy(unique);
            return randomized.get(0);
        }
        // だめなら出たとこ勝負
        return RandomUtil.randomInt(1,6);
    }
}
