/*
 * Static map from caller-chosen keys to OpenGL texture names; release deletes one texture through
 * GL and forgets it, and releaseAll does so for every key.
 */
package com.norvolin.android.brainfitness.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureRegistry {

    private static Map<Integer,Integer> textureIds = new Hashtable<Integer,Integer>();

    public static final void register(int key, int textureId) {
        textureIds.put(key, textureId);
    }

    public static final void releaseAll(GL10 gl) {
        // Keys are copied first because release removes entries while the loop runs.
        List<Integer> keys = new ArrayList<Integer>(textureIds.keySet());
        for (int key : keys) {
            release(gl, key);
        }
    }

    public static final void release(GL10 gl, int key) {
        // Unknown keys are ignored.
        if (textureIds.containsKey(key)) {
            int[] textures = new int[1];
            textures[0] = textureIds.get(key);
            textureIds.remove(key);
            gl.glDeleteTextures(1, textures, 0);
        }
    }
}
