/*
 * Shares one Random, seeded from the clock at class load.
 */
package app.util;

import java.util.Random;

public abstract class RandomSource {
  public static final Random random = new Random(System.currentTimeMillis());
}
