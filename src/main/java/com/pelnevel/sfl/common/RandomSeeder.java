package com.pelnevel.sfl.common;

import java.util.Random;

/**
 * Random values that stay the same for an install: a seed made once and kept in the app's
 * preferences gives each index its own stable value in [0,1).
 */
public class RandomSeeder {

	private static final String SEED_KEY = "RandomSeederSeed";

	/** The install's seed, made on first use; 0 while the preferences are not available. */
	private static long getSeed() {
		SFLStorageManager storage = SFLStorageManager.instance();
		long seed = storage.getLong(SEED_KEY, 0L);
		if (seed == 0L && SFLApp.getSharedPreferences() != null) {
			Random random = new Random();
			while (seed == 0L)
				seed = random.nextLong();
			storage.putLong(SEED_KEY, seed).commit();
		}
		return seed;
	}

	public static boolean isSeeded() {
		return getSeed() != 0L;
	}

	/** The index'th value of the seed's sequence, in [0,1); 0 when not seeded. */
	public static double getValue(int index) {
		long seed = getSeed();
		if (seed == 0L)
			return 0;
		Random random = new Random(seed);
		double value = random.nextDouble();
		for (int i = 0; i < index; i++)
			value = random.nextDouble();
		return value;
	}
}
