package com.norvolin.android.brainfitness.graph;

import android.os.Bundle;

/**
 * Util class for parameters
 */
public class EmptyExtras {
	/**
	 * Create parameter object corresponding to the Map requirements of Intend
	 *
	 * @return Parameter object
	 */
	public static Bundle createEmptyArgs() {
		// A fresh Bundle each call; getters on it return null for every key.
		Bundle args = new Bundle();

		// Return parameter object
		return args;
	}
}
