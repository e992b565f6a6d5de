package com.pelnevel.sfl.animation;

import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	/** A random int from min to max, both included; min when the range is empty. */
	public static int randIntInRange(int min, int max) {
		return max <= min ? min : min + random.nextInt(max - min + 1);
	}
}
