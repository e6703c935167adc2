/*
 * Holds one chunk of raw bytes as a list of boxed Bytes. A chunk can be built from an array
 * prefix, an existing list or a string, and read back in any of these three forms.
 */
package com.evverel.detection.communication;

import java.util.ArrayList;
import java.util.List;

public class CommInterfaceDataPacket {

	private List<Byte> data;

	public CommInterfaceDataPacket(final byte[] dataIn, final int n) {
		setData(dataIn, n);
	}

	/**
	 * The caller's list is kept as it is, so later changes to that list show up in this packet.
	 */
	public CommInterfaceDataPacket(final List<Byte> dataIn) {
		setData(dataIn);
	}

	public CommInterfaceDataPacket(final String dataIn) {
		setData(dataIn);
	}

	public List<Byte> getDataAsByteList() {
		return this.data;
	}

	public byte[] getDataAsByteArray() {
		final byte[] ba = new byte[this.data.size()];
		for (int i = 0; i < ba.length; ++i)
			ba[i] = this.data.get(i).byteValue();
		return ba;
	}

	public String getDataAsString() {
		String str = new String();

		for (final byte b : this.data)
			str += (char) (b & 0xFF);
		return str;
	}

	private void setData(final byte[] dataIn, final int n) {
		this.data = new ArrayList<Byte>();
		if (dataIn != null) {
			for (final byte b : dataIn) {
				// Copies at most n leading bytes. With n = 5 and a 1024-byte array, only the first
				// 5 are kept. A zero or negative n, such as -1 from an end-of-stream read, gives
				// an empty packet.
				if (this.data.size() >= n) {
					return;
				}
				this.data.add(Byte.valueOf(b));
			}
		}
	}

	private void setData(final List<Byte> dataIn) {
		if (dataIn != null)
			this.data = dataIn;
	}

	private void setData(final String dataIn) {
		this.data = new ArrayList<Byte>();
		// The cast keeps only the low 8 bits of each char, so text round-trips only for chars up
		// to 0xFF.
		if (dataIn != null)
			for (final char c : dataIn.toCharArray())
				this.data.add(Byte.valueOf((byte) c));
	}
}
