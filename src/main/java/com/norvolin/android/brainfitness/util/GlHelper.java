/*
 * loadTexture decodes a drawable, uploads it as a new GL texture with linear filtering and records
 * the name in TextureRegistry; deleteTextures releases everything recorded. drawSprite and
 * drawNumber both go through drawTexture. drawTexture saves the caller's matrices and sets an
 * orthographic projection the size of the current viewport. It then draws one textured quad cut
 * from a crop rectangle and restores the matrices and the texturing state. Every call needs the GL
 * context current on the calling thread.
 */
package com.norvolin.android.brainfitness.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * OpenGL ES 1.0 texture helpers. Loaded textures are kept in TextureRegistry under their drawable
 * id. The draw methods take window pixels with the origin at the bottom left, whatever projection
 * the caller has set.
 */
public class GlHelper {

    /**
     * Returns the GL texture name, or 0 when no texture could be made (no GL context, or the
     * drawable is not a bitmap). A drawable loaded again replaces its earlier texture.
     */
    public static int loadTexture(GL10 gl, Resources res, int drawableId) {
        // This runs before generating, so the old name is released even when this load then fails
        // and returns 0.
        TextureRegistry.release(gl, drawableId);
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return 0;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The atlas cells are addressed in the PNG's own pixels, so no density scaling.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableId, options);
        if (bitmap == null) {
            // The new name is deleted so that a failed decode leaves no texture behind.
            gl.glDeleteTextures(1, textures, 0);
            return 0;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // Linear filtering is used for both minifying and magnifying, and no mipmaps are made, so
        // scaled sprites blur rather than show jagged pixels.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // texImage2D copies the pixels into GL, which is why the bitmap can be recycled on the
        // next line.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();

        TextureRegistry.register(drawableId, textures[0]);
        return textures[0];
    }

    public static void deleteTextures(GL10 gl) {
        TextureRegistry.releaseAll(gl);
    }

    /**
     * Draws the whole texture (textureWidth x textureHeight pixels) as a width x height sprite
     * centred at (x, y).
     */
    public static void drawSprite(GL10 gl, int x, int y, int width, int height, int textureId,
                                  int textureWidth, int textureHeight) {
        // The crop is the whole texture, so u and v both run from 0 to 1.
        drawTexture(gl, x, y, width, height, textureId,
                0, 0, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    /**
     * Draws the decimal digits of number side by side, each width x height, centred at (x, y).
     * The atlas holds the digits 0 to 9 in cells of textureWidth / columns pixels, columns to a
     * row, from the top left.
     */
    public static void drawNumber(GL10 gl, int x, int y, int width, int height, int number,
                                  int textureId, int columns, int textureWidth, int textureHeight) {
        String digits = String.valueOf(number);
        // Cells are square, with the side taken from the width. For example, a 320-pixel wide
        // atlas with 5 columns gives 64-pixel cells. Digit 7 then sits at column 7 % 5 = 2 and row
        // 7 / 5 = 1, so its crop starts at (128, 64).
        int cell = textureWidth / columns;
        // This is the centre of the first digit. For 3 digits of width 20 at x = 100, left = 100 -
        // 30 + 10 = 80, so the digits are centred at 80, 100 and 120.
        int left = x - width * digits.length() / 2 + width / 2;
        for (int i = 0; i < digits.length(); i++) {
            // Turns the character into its value, so '0' to '9' give 0 to 9.
            int digit = digits.charAt(i) - '0';
            drawTexture(gl, left + width * i, y, width, height, textureId,
                    (digit % columns) * cell, (digit / columns) * cell, cell, cell,
                    textureWidth, textureHeight);
        }
    }

    private static void drawTexture(GL10 gl, int x, int y, int width, int height, int textureId,
                                    int cropX, int cropY, int cropWidth, int cropHeight,
                                    int textureWidth, int textureHeight) {
        int[] viewport = new int[4];
        // Elements 2 and 3 hold the viewport's width and height, so x and y are in viewport
        // pixels.
        gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);

        // A pixel projection for this sprite only; the caller's matrices are restored below.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // The origin is at the bottom left with one unit per pixel; depth -1 to 1 covers the flat
        // quad at z 0.
        gl.glOrthof(0, viewport[2], 0, viewport[3], -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        float left = x - width / 2.0f;
        float right = x + width / 2.0f;
        float bottom = y - height / 2.0f;
        float top = y + height / 2.0f;
        // The vertex order bottom-left, bottom-right, top-left, top-right is what a four-vertex
        // triangle strip needs to cover the rectangle with two triangles.
        float[] vertices = {left, bottom, right, bottom, left, top, right, top};

        // Bitmap row 0 is texture t = 0, so the top of the crop is the top of the sprite.
        float u0 = cropX / (float) textureWidth;
        float u1 = (cropX + cropWidth) / (float) textureWidth;
        float v0 = cropY / (float) textureHeight;
        float v1 = (cropY + cropHeight) / (float) textureHeight;
        // For example, crop (128, 64, 64, 64) on a 320 x 128 atlas gives u from 0.4 to 0.6 and v
        // from 0.5 to 1.0, with v1 at the bottom vertices.
        float[] coords = {u0, v1, u1, v1, u0, v0, u1, v0};

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toBuffer(vertices));
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toBuffer(coords));
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        // Texturing and both client arrays are switched off again. The only state left changed is
        // the bound texture.
        gl.glDisable(GL10.GL_TEXTURE_2D);

        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        // The method always ends in MODELVIEW mode, whatever mode the caller had set before.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Builds a direct buffer in native byte order, 4 bytes per float, which GL reads the
        // client arrays from; each draw allocates new ones. position(0) rewinds after put so that
        // GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
