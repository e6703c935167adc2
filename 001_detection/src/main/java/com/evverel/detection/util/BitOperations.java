/*
 * Converts between a BitSet and an int, with bit index 0 as the least significant bit.
 */
package com.evverel.detection.util;

import java.util.BitSet;

public class BitOperations {
	public static int bitsToInt(BitSet bits) {
		int value = 0;

		// Bits set at index 32 or above shift out of the result; the set {0, 2} gives 5.
		for (int i = bits.size() - 1; i >= 0; i--) {
			if (bits.get(i)) {
				value = value | 0x00000001;
			}
			if (i > 0) {
				value = value << 1;
			}
		}

		return value;
	}

	public static BitSet intToBits(int value) {
		BitSet bits = new BitSet(32);

		int index = 0;
		while (value != 0L) {
			if (value % 2 != 0) {
				bits.set(index);
			}

			++index;
			// unsigned shift, so negative values terminate as well
			value = value >>> 1;
		}

		return bits;
	}
}
