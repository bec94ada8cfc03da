/*
 * Static helpers for random choices over integer ranges and lists, plus rotation geometry. Most
 * pickers build a candidate list, shuffle it with a fresh java.util.Random and take from the
 * front, while randomInt and its variants scale Math.random(). randomExcluding, randomUniqueSubset
 * and randomPermutation are built on those primitives. Input lists are never modified, because
 * shuffles and removals work on new lists or clones.
 */
package com.norvolin.android.brainfitness.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import com.norvolin.android.brainfitness.observe.BallStage;

public class RandomUtil {

	public RandomUtil() {
		// NOP
	}

	/**
	 * Width of the axis-aligned box around a w by h rectangle turned by angle radians; angle 0
	 * gives w, and angle π/2 gives h.
	 */
	public static double rotatedWidth(double angle, double w, double h) {
		double width;
		width = Math.abs(w * Math.cos(angle)) + Math.abs(h * Math.sin(angle));
		return width;
	}

	public static double rotatedHeight(double angle, double w, double h) {
		double height;
		height = Math.abs(w * Math.sin(angle)) + Math.abs(h * Math.cos(angle));
		return height;
	}

	public static double rotatePointX(double width, double height, double angle, double x, double y,
									  double pivot_x, double pivot_y) {
		double ret_x;
		// Rotates the point (x + width, y + height) about (pivot_x, pivot_y) by angle radians with
		// the standard rotation formula; rotatePointY is its y counterpart.
		ret_x = (x + width - pivot_x) * Math.cos(angle) - (y + height - pivot_y)
				* Math.sin(angle) + pivot_x;
		return ret_x;
	}

	public static double rotatePointY(double width, double height, double angle, double x, double y,
									  double pivot_x, double pivot_y) {
		double ret_y;
		ret_y = (x + width - pivot_x) * Math.sin(angle) + (y + height - pivot_y) *
				Math.cos(angle) + pivot_y;
		return ret_y;
	}

	public static int randomInt(int from, int to) {
		int result;
		// Scaling to to - from + 1 values and flooring makes both ends inclusive: from 3 to 5 maps
		// [0,1) to [3,6), which floors to 3, 4 or 5.
		result = (int) ((Math.floor(Math.random() * (to - from + 1) + from)));
		return result;
	}

	public static int randomIntExcluding(int from, int to, int forbid) {
		int result;
		// Redraws until the result differs from forbid, so the range must hold some other value or
		// the loop never ends.
		do {
			result = (int) ((Math.floor(Math.random() * (to - from + 1) + from)));
		} while (result == forbid);
		return result;
	}

	public static int randomExcluding(int from, int to, ArrayList<Integer> excludes) {
		ArrayList<Integer> result;
		result = randomUniqueSubset(from, to, 1, excludes);
		return result.get(0);
	}

	public static Integer randomElement(ArrayList<Integer> collection) {
		if (collection.size() == 0) {
			// An empty list yields 0 instead of throwing.
			return 0;
		}
		int generatedIndex = randomInt(0, collection.size() - 1);

		Integer val = collection.get(generatedIndex);

		return val;
	}

	public static Integer randomElementExcept(ArrayList<Integer> collection, Integer except) {
		if (collection.size() == 0) {
			return 0;
		}

		ArrayList<Integer> newCollection = new ArrayList<Integer>();
		for (int i = 0; i < collection.size(); i++) {
			int val = collection.get(i);
			if (except == null || val != except) {
				newCollection.add(val);
			}
		}
		// 0 is also returned when every element equals except.
		if (newCollection.size() == 0) {
			return 0;
		}

		int generatedIndex = randomInt(0, newCollection.size() - 1);

		int elem = newCollection.get(generatedIndex);

		return elem;
	}

	public static ArrayList<Integer> shuffledRange(int from, int to) {
		ArrayList<Integer> tmp = new ArrayList<Integer>();

		for (int i = from; i <= to; i++) {
			tmp.add(i);
		}

		Random rand = new Random();
		Collections.shuffle(tmp, rand);

		return tmp;
	}

	/**
	 * clone copies only the list, so the BallStage objects are shared with the input.
	 */
	public static ArrayList<BallStage> shuffledCopyOfPairs(ArrayList<BallStage> from) {
		ArrayList<BallStage> to = (ArrayList<BallStage>)from.clone();

		Random rand = new Random();
		Collections.shuffle(to, rand);

		return to;
	}

	public static ArrayList<Integer> shuffledCopy(ArrayList<Integer> from) {
		ArrayList<Integer> to = (ArrayList<Integer>) from.clone();

		Random rand = new Random();
		Collections.shuffle(to, rand);

		return to;
	}

	public static ArrayList<Integer> shuffledRangeLimited(int from, int to, int limitedSize) {
		// Asking for more values than the range holds returns an empty list. Otherwise the first
		// limitedSize shuffled values are kept, so 1 to 5 with limit 3 gives three distinct
		// values.
		if (limitedSize > to - from + 1) {
			return new ArrayList<Integer>();
		}

		ArrayList<Integer> tmp1 = new ArrayList<Integer>();
		for (int i = from; i <= to; i++) {
			tmp1.add(i);
		}

		Random rand = new Random();
		Collections.shuffle(tmp1, rand);

		ArrayList<Integer> tmp2 = new ArrayList<Integer>();
		for (int i = 0; i < tmp1.size(); i++) {
			if ((i + 1) <= limitedSize) {
				tmp2.add(tmp1.get(i));
			} else {
				break;
			}
		}
		return tmp2;
	}

	/**
	 * Each pick removes one copy of that value from the pool; the output has as many entries as
	 * the input.
	 */
	public static ArrayList<Integer> randomPermutation(ArrayList<Integer> fromInp) {
		ArrayList<Integer> from = (ArrayList<Integer>) fromInp.clone();
		ArrayList<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < fromInp.size(); i++) {
			int rem = RandomUtil.randomElement(from);
			r.add(rem);
			from.remove(Integer.valueOf(rem));
		}

		return r;
	}


	public static Random createRandom() {
		// Seeded with the current millisecond time, so two calls within the same millisecond
		// produce identical sequences.
		Random rand = new Random(System.currentTimeMillis());
		return rand;
	}


	public static ArrayList<Integer> removeValue(ArrayList<Integer> val, int forbid) {
		ArrayList<Integer> tmp1 = new ArrayList<Integer>();
		for (int i = 0; i < val.size(); i++) {
			int candidate = val.get(i);
			// Every copy of forbid is dropped, and the others keep their order.
			if (candidate != forbid) {
				tmp1.add(candidate);
			}
		}
		return tmp1;
	}

	public static ArrayList<Integer> randomUniqueSubset(int from, int to, int size, ArrayList<Integer> excludes) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<Integer> tmp = shuffledRange(from, to);
		ArrayList<Integer> tmp2 = new ArrayList<Integer>();

		for (int i = 0; i < tmp.size(); i++) {
			int candidate = tmp.get(i);

			boolean excluded = false;
			for (int j = 0; j < excludes.size(); j++) {
				if (candidate == excludes.get(j)) {
					excluded = true;
					break;
				}
			}
			if (excluded == false) {
				tmp2.add(candidate);
			}
		}

		// At least size values must survive the exclusion, otherwise get(i) throws
		// IndexOutOfBoundsException. The values are distinct because they come from a shuffled
		// range.
		for( int i = 0; i < size; i++ ) {
			result.add(tmp2.get(i));
		}

		return result;
	}

	public static ArrayList<Integer> randomSubsetExcept(ArrayList<Integer> from, Integer except, int size) {
		ArrayList<Integer> tmp2 = new ArrayList<Integer>();

		if (from.size() == 0) {
			return tmp2;
		}

		ArrayList<Integer> newCollection = new ArrayList<Integer>();
		for (int i = 0; i < from.size(); i++) {
			int val = from.get(i);
			if (except == null || val != except) {
				newCollection.add(val);
			}
		}

		ArrayList<Integer> tmp = shuffledCopy(newCollection);

		// Fewer than size remaining candidates yields an empty list, not a shorter one.
		if (tmp.size() == 0 || tmp.size() < size) {
			return tmp2;
		}


		for (int i = 0; i < size; i++) {
			tmp2.add(tmp.get(i));
		}

		return tmp2;
	}
}
