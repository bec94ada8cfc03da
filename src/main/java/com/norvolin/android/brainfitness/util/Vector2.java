package com.norvolin.android.brainfitness.util;

/**
 * 単精度浮動小数点型の2次元ベクトル
 */
public class Vector2 {
	public float x = 0.0f;
    public float y = 0.0f;

    
    /** 
     * 内積
     * 2つのベクトルを受け取り、2つのベクトルの内積を求める
     */
    public static float dot(float ax, float ay, float bx, float by) {
        return ax * bx + ay * by;
    }

    /**
     * 2つの値を受け取り、割り算を行う
     * 分母が 0 の場合は安全に処理して、分子を戻す
     */
    public static float safeDivide(float a, float b) {
        // Only an exact zero takes this path and returns a unchanged, so safeDivide(6, 0) is 6.
        if (b == 0.0f) {
            return a;
        }
        // Multiplies by the reciprocal, so safeDivide(6, 4) is 1.5.
        return a * (1.0f / b);
    }

    /**
     * ベクトルの長さの2乗を返す
     * xとyを受け取り、x*x + y*y を返す
     * @param x ベクトルの x 成分
     * @param y ベクトルの y 成分
     * @return ベクトルの長さの2乗
     */
    public static float lengthSquared(float x, float y) {
        float result = x * x + y * y;
        return result;
    }
    
    /**
     * 2点間の距離を求める
     * @param x0 最初のx座標
     * @param y0　最初のy座標
     * @param x1 2つ目のx座標
     * @param y1 2つ目のy座標
     * @return　2点間の距離
     */
    public static float distance(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;

        // (0,0) to (3,4) gives 5.
        float result = (float)Math.sqrt(dx * dx + dy * dy);
        return result;
    }
}
