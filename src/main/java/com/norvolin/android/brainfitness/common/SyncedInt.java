/*
 * Int holder starting at 1 whose reads and writes lock on the instance.
 */
package com.norvolin.android.brainfitness.common;

/**
 * スレッドセーフ対応のint
 */
public class SyncedInt {
	private int value = 1;

	public SyncedInt() {	
	}
	
	public synchronized int getValue() {
		return value;
	}
	
	public synchronized void setValue(int value) {
		this.value = value;
	}
}
