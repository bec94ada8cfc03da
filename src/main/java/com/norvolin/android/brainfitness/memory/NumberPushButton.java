/*
 * A Button that holds a position in the sequence, a number to press and a selected flag, plus a
 * static helper that finds the button with the n-th smallest number. Setup and the setters only
 * change fields and never the text. The number appears only when showNumber runs, and clearText
 * hides it again.
 */
package com.norvolin.android.brainfitness.memory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NumberPushButton extends Button {
    // 数列内の順番
    private Integer position = null;
    // 押すべき数字（ボタンに表示される）
    private Integer number = null;
    /**
     * Kept in its own field and used by the overridden isSelected and setSelected, so these calls
     * leave the View's built-in selected state untouched.
     */
    private boolean selected = false;

    // 数字の小さい順（数字なしは最後）にボタンのn番目を取得
    static public NumberPushButton getNthByNumber(ArrayList<NumberPushButton> buttons, int n) {
        // Sorting a copy keeps the caller's list in its original order.
        ArrayList<NumberPushButton> list = new ArrayList<NumberPushButton>();
        for (int i = 0; i < buttons.size(); i++) {
            NumberPushButton b = buttons.get(i);
            list.add(b);
        }
        // Sorts ascending by number, with null numbers after every numbered button. For example,
        // numbers 7, null and 2 sort to 2, 7, null, so n = 1 returns the button holding 2.
        Collections.sort(list, new Comparator<NumberPushButton>() {
            @Override
            public int compare(NumberPushButton l, NumberPushButton r) {
                Integer lnum = l.getNumber();
                Integer rnum = r.getNumber();
                if (lnum != null && rnum != null) {
                    if (lnum.intValue() < rnum.intValue()) {
                        return -1;
                    } else if (lnum.intValue() > rnum.intValue()) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (lnum == null && rnum != null) {
                    return 1;
                } else if (lnum != null && rnum == null) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // n is 1-based; 0 or a value above the list size throws IndexOutOfBoundsException.
        return list.get(n - 1);
    }

    public NumberPushButton(Context context) {
        super(context);
    }

    public NumberPushButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showNumber() {
        String text = "";
        // With no number the button shows an empty string.
        if (number != null) {
            text = String.valueOf(number);
        }
        setText(text);
    }

    public void setup(Integer position, Integer number, boolean selected) {
        this.position = position;
        this.number = number;
        this.selected = selected;
    }

    public void clearText() {
        setText("");
    }

    public Integer getNumber() {
        return number;
    }

    public Integer getPosition() {
        return position;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
