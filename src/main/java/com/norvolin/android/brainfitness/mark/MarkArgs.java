/*
 * Packs a mark type into a Bundle under one fixed key and reads it back, so both sides of the
 * MarkActivity round trip agree on the key.
 */
package com.norvolin.android.brainfitness.mark;

import android.os.Bundle;

public class MarkArgs {
    private static String markTypeKey = "mark_type";

    public static Bundle toBundle(Integer markType) {
        Bundle params = new Bundle();
        params.putSerializable(markTypeKey, markType);
        return params;
    }

    public static Integer getMarkType(Bundle params) {
        return (Integer)params.getSerializable(markTypeKey);
    }
}
