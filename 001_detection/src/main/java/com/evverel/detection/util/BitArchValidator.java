package com.evverel.detection.util;

/**
 * Detects if the hardware-architecture of the system is x32 or x64.
 */
public class BitArchValidator {
	/** enum to represent the bit architecture */
	public static enum BitArch {
		X32, X64
	};

	/**
	 * main method to test the bit architecture
	 * 
	 * @param args strings list
	 */
	public static void main(String[] args) {
		System.out.println(BitArchValidator.getArch().toString());
	}

	/**
	 * check if given system is 32 bit
	 * @return true = 32 bit system, false = another
	 */
	public boolean isX32() {
		if (getArch() == BitArch.X32) {
			return true;
		}

		return false;
	}

	/**
	 * check if given system is 64 bit
	 * 
	 * @return true = 64 bit system, false = another
	 */
	public boolean isX64() {
		if (getArch() == BitArch.X64) {
			return true;
		}

		return false;
	}

	/**
	 * interprets the system property "os.arch" and returns the resulting bit architecture
	 * 
	 * @return {@link BitArchValidator.BitArch}
	 */
	public static BitArch getArch() {
		String arch = System.getProperty("os.arch");

		// evaluate result
		switch (arch) {
			// X64
			case "amd64 ":	// it contains also a space after amd64
				return BitArch.X64;

			// X32
			case "x86":
				return BitArch.X32;
		}

		// Fallback when no exact match: any value containing "86" or "32" but not "64" counts as
		// 32 bit, everything else (e.g. "x86_64") as 64 bit.
		if (!arch.contains("64") && (arch.contains("86") || arch.contains("32"))) {	// then its X32
			return BitArch.X32;
		}

		// default is X64 architecture
		return BitArch.X64;
	}
}
