/*
 * Models one protocol frame: a 10-byte big-endian header (version, type, 4-byte sequence, 2-byte
 * body length, encryption byte, check byte) followed by the body. Outgoing frames are built from
 * type, sequence and body and serialized by getBytes; incoming ones are rebuilt from a received
 * header and body through parseHdr.
 */
package com.calberio.remotefile2;

import java.nio.ByteBuffer;

public class FTPackage {
	/**
	 * 1+1+4+2+1+1 bytes, in the order parseHdr and putHdrBytes use.
	 */
	public static final int PKG_HDR_LEN = FileTransferDefine.FRAME_HEADER_LENGTH;
	public static final byte MAX_VERSION = 4;

	/**
	 * Defaults for outgoing frames: version 4, data type, and encryption and check bytes of 0;
	 * nothing here computes the check byte.
	 */
	byte version = MAX_VERSION;
	byte type = FileTransferDefine.FRAME_TYPE_DATA;
	long seq = 1;
	int len = 0;
	byte encry = 0;
	byte crc = 0;
	byte[] body = null;

	public FTPackage(byte type, int seq) {
		this.type = type;
		this.seq = seq;
	}

	public FTPackage(byte[] hdr) {
		parseHdr(hdr);
	}

	public static short getUnsignedShort(int data) {
		return (short) (data & 0xFF);
	}

	public static int getUnsignedInt(long data) {
		return (int) (data & 0xFFFF);
	}

	public static int getUnsignedByte(byte data) { // 将byte转为无符号的int
		return data & 0xFF;
	}

	/**
	 * Widens a short without sign, so a length field of 0x8000 reads as 32768 rather than -32768.
	 */
	public static int getUnsignedByte(short data) { // 将short转为无符号的int
		return 0 | data & 0xFFFF;
	}

	public static long getUnsignedInt(int data) {
		return data & 0xFFFFFFFF;
	}

	/**
	 * Reads the fields in wire order with ByteBuffer's default big-endian order; fewer than 10
	 * bytes throws BufferUnderflowException.
	 */
	public void parseHdr(byte[] hdr) {
		ByteBuffer hdrBuf = ByteBuffer.wrap(hdr);
		version = hdrBuf.get();
		type = hdrBuf.get();
		int tSeq = hdrBuf.getInt();
		seq = getUnsignedInt(tSeq);
		short tLen = hdrBuf.getShort();
		len = getUnsignedByte(tLen);
		
		encry = hdrBuf.get();
		crc = hdrBuf.get();
	}

	public FTPackage(byte version,byte type, int seq) {
		this(type, seq);
		this.version = version;
	}

	/**
	 * len comes from the header and is not compared with body.length.
	 */
	public FTPackage(byte[] hdr, byte[] body) {
		this(hdr);
		this.body = body;
	}

	/**
	 * len is taken from the body, so body must not be null.
	 */
	public FTPackage(byte type, int seq, byte[] body) {
		this(type, seq);
		this.len = body.length;
		this.body = body;
	}

	public void putHdrBytes(ByteBuffer ByteBuf) {

		ByteBuf.put(version);
		ByteBuf.put(type);
		// Narrowing casts keep only the low bits: a body longer than 65535 bytes would have its
		// length wrap in the header.
		ByteBuf.putInt((int) seq);
		ByteBuf.putShort((short) len);
		ByteBuf.put(encry);
		ByteBuf.put(crc);

	}

	/**
	 * Allocates header plus len bytes and copies the whole body after the header, so a 5-byte body
	 * gives a 15-byte array; with len 0 only the header is written.
	 */
	public byte[] getBytes() {
		int size = len + PKG_HDR_LEN;
		ByteBuffer Bytes = ByteBuffer.allocate(size);

		putHdrBytes(Bytes);
		if (len > 0 && body.length >= len)
			Bytes.put(body, 0, body.length);
		return Bytes.array();

	}


	/**
	 * Reads the length field straight from header bytes 6 and 7, so recvPackage knows how many
	 * body bytes to read before building the frame.
	 */
	public static int getLenFromHdr(byte[] hdr){
		byte[] len_b =new byte[2];
		System.arraycopy(hdr,6,len_b,0,2);		
		short len = ByteConvert.bytesToShort(len_b);
		return getUnsignedByte(len);
	}

	public static long getSeqFromHdr(byte[] hdr){
		byte[] seq_b =new byte[4];
		System.arraycopy(hdr,2,seq_b,0,4);	
		int seq  = ByteConvert.bytesToInt(seq_b);
		return getUnsignedInt(seq);
	}

	
	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getLen() {
		return len;
	}

	public void setLen(short len) {
		this.len = len;
	}

	public byte getEncry() {
		return encry;
	}

	public void setEncry(byte encry) {
		this.encry = encry;
	}

	public byte getCrc() {
		return crc;
	}

	public void setCrc(byte crc) {
		this.crc = crc;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * Decodes with the platform default charset.
	 */
	public String getBodyString(){
		return new String(body);
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

}
