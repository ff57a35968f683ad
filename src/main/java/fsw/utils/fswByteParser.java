/*
 * Sequential reader over a byte array that starts at a given offset. Each getter reads at the
 * cursor and advances it by the bytes it consumed. Big-endian is the default, and setEndian
 * switches getShort, and so the length prefix of getUTF8String, as well as getInt.
 */
package fsw.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class fswByteParser
{
	public static int 	BIG_ENDIAN 		= 1;
	public static int 	LITTLE_ENDIAN 	= 2;

	private byte[] 		bytes;
	private int 		offset;
	private int 		endian;
	private int 		endianType;

	public fswByteParser(byte[] bytes, int offset)
	{
		this.bytes 	= bytes;
		this.offset = offset;
		this.endian = BIG_ENDIAN;
	}

	public void setEndian(int endian)
	{
		this.endian = endian;
	}

	public short getShort()
	{
		// For bytes 0x12 0x34 the big-endian value is 0x1234 (4660). In little-endian mode it is
		// 0x3412.
		short def 	= (short)(((bytes[offset] << 8) & 0xFF00) | ((bytes[offset + 1] & 0xFF)));
		short result = def;

		if (endian == LITTLE_ENDIAN)
		{
			result = (short) ((bytes[offset+1] << 8 & 0xFF00) | (bytes[offset] & 0XFF));
		}

		offset+=2;

		return result;
	}

	public int getInt()
	{
		int def 	= (bytes[offset] << 24 & 0xFF000000) | (bytes[offset + 1] << 16 & 0xFF0000) | (bytes[offset + 2] << 8 & 0XFF00) | (bytes[offset + 3] & 0XFF);
		int result 	= def;

		if (endian == LITTLE_ENDIAN)
		{
			result = (bytes[offset + 3] << 24 & 0xFF000000) | (bytes[offset + 2] << 16 & 0xFF0000) | (bytes[offset + 1] << 8 & 0XFF00) | (bytes[offset] & 0XFF);
		}

		offset+=4;

		return result;
	}

	public byte getByte()
	{
		return bytes[offset++];
	}

	public byte[] getBytes(int length)
	{
		byte[] result = new byte[length];

		// Copies length bytes starting at the cursor into a new array.
		for (int i = offset; i < offset+length; i++)
		{
			result[i-offset] = bytes[i];
		}

		offset += length;

		return result;
	}

	public String getUTF8String()
	{
		// The two-byte length prefix is read with getShort, so it follows the endian setting, and
		// each following byte becomes one char.
		short 	length 	= getShort();
		String 	result	= "";

		for (int i = offset; i < offset+length; i++)
		{
			result += (char)bytes[i];
		}

		offset += length;

		return result;
	}

	public String getString(int length)
	{
		String result = "";

		for (int i = offset; i < offset+length; i++)
		{
			result += (char)bytes[i];
		}

		offset += length;

		return result;
	}

	//variable length unsigned 29 bit integer: 7 bits per byte for the first three bytes, 8 bits in the fourth
	public int getUINT29()
	{
		// A byte below 128 ends the value. Otherwise its low 7 bits are kept and the next byte is
		// read. For bytes 0x81 0x00 the result is (1 << 7) | 0 = 128.
		int result = (getByte() & 0XFF);

		if (result < 128) return result;

		result = (result & 0X7F) << 7;

		int next = (getByte() & 0XFF);

		if (next < 128) return result | next;

		result = (result | (next & 0X7F)) << 7;

		next = (getByte() & 0XFF);

		if (next < 128) return result | next;

		// The fourth byte contributes all 8 bits, which gives 7 + 7 + 7 + 8 = 29 bits in total.
		result = (result | (next & 0X7F)) << 8;

		return result | (getByte() & 0XFF);
	}

	public double getDouble()
	{
		// ByteBuffer reads big-endian by default, so setEndian does not affect this value.
		byte[] 				data = getBytes(8);
		ByteBuffer bb 		= ByteBuffer.allocate(8);

		bb.put(data);
		((Buffer) bb).flip();

		return bb.getDouble();
	}

	/**
	 * Moves the cursor back. For example, rewind(2) after getShort makes the next read return the
	 * same two bytes again.
	 */
	public void rewind(int bytes)
	{
		offset -= bytes;
	}

	/**
	 * True once the cursor reaches or passes the end of the array.
	 */
	public boolean isEOD()
	{
		return offset >= bytes.length;
	}

}
