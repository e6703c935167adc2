/*
 * Checks how BitArchValidator maps common os.arch names to X64 or X32 by setting the property for
 * each call.
 */
package com.evverel.detection.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The architecture names of the JVMs LoopMaster runs on.
 */
public class BitArchValidatorTest {

	private static BitArchValidator.BitArch archOf(String name) {
		String old = System.getProperty("os.arch");
		System.setProperty("os.arch", name);
		try {
			return BitArchValidator.getArch();
		} finally {
			// Restoring the old value in finally keeps the real architecture for later tests, even
			// when getArch throws.
			System.setProperty("os.arch", old);
		}
	}

	@Test
	public void sixtyFourBitNamesAreX64AndThirtyTwoBitNamesX32() {
		assertEquals(BitArchValidator.BitArch.X64, archOf("x86_64"));
		assertEquals(BitArchValidator.BitArch.X64, archOf("amd64"));
		assertEquals(BitArchValidator.BitArch.X32, archOf("x86"));
		assertEquals(BitArchValidator.BitArch.X32, archOf("i386"));
	}
}
