/*
 * Builds a frame with FTPackage and reads it back with Frame. It then builds one with HLFilePkg
 * and parses its header with both HLFilePkg and FTPackage. A change to any codec's byte order or
 * field widths breaks these byte-exact comparisons.
 */
package com.calberio.remotefile2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The three frame codecs must agree on the 10-byte header: version, type, seq (4 bytes) and body
 * length (2 bytes), both high byte first, then encry and crc.
 */
public class FrameTest {

	@Test
	public void ftPackageBytesAreReadBackByFrame() {
		// The two leading bytes are what FTPackage writes for version and this frame type. Seq
		// 0x01020304 follows as 1,2,3,4, then length 3 as 0,3, two zero bytes, and the body abc.
		byte[] wire = { 4, 4, 1, 2, 3, 4, 0, 3, 0, 0, 'a', 'b', 'c' };

		FTPackage pkg = new FTPackage(FileTransferDefine.FRAME_TYPE_CONNECT_REQ, 0x01020304, "abc".getBytes());
		assertArrayEquals(wire, pkg.getBytes());
		assertEquals(3, FTPackage.getLenFromHdr(wire));
		assertEquals(0x01020304, FTPackage.getSeqFromHdr(wire));

		Frame frame = new Frame(wire);
		assertEquals(0x01020304, frame.getSeq());
		assertEquals(3, frame.getLen());
		assertArrayEquals("abc".getBytes(), frame.getBody());
		assertArrayEquals(wire, frame.toBytes());
	}

	@Test
	public void hlFilePkgHeaderRoundTripsAndMatchesFTPackage() {
		byte[] body = new byte[300];
		Arrays.fill(body, (byte) 7);
		byte[] bytes = new HLFilePkg((byte) 3, (byte) 11, 0x0A0B0C0D, (short) body.length, body).toBytes();

		byte[] header = Arrays.copyOf(bytes, FTPackage.PKG_HDR_LEN);
		// A body length of 300 is 0x012C, so the length bytes are 0x01, 0x2C. copyOf keeps only
		// the 10 header bytes and drops the body of 7s.
		assertArrayEquals(new byte[] { 3, 11, 0x0A, 0x0B, 0x0C, 0x0D, 0x01, 0x2C, 0, 0 }, header);

		// The header alone is enough to read seq and length.
		HLFilePkg parsed = new HLFilePkg(header);
		assertEquals(0x0A0B0C0D, parsed.getSeq());
		assertEquals(300, parsed.getLen());

		FTPackage ftp = new FTPackage(header);
		assertEquals(0x0A0B0C0D, ftp.getSeq());
		assertEquals(300, ftp.getLen());
	}
}
