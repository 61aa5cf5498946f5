/*
 * Holds a packet with the same 10-byte header layout as Frame and turns it back into bytes. Both
 * byte-array constructors share the private parseHeader, while the field-value constructors start
 * with encry and crc at zero. Unlike Frame, toBytes sizes its output from the body array but still
 * writes the stored len field into the header.
 */
package com.calberio.remotefile2;

public class HLFilePkg {
	byte version;
	byte type;
	int seq;
	short len;
	byte encry;
	byte crc;
	byte[] body = null;
	public HLFilePkg(byte version, byte type, int seq) {
		this.version = version;
		this.type = type;
		this.seq = seq;
		this.len = 0;
		this.encry =0;
		this.crc = 0;
	}
	
	/**
	 * Only the header is parsed; body stays null until setBody is called.
	 */
	public HLFilePkg(byte[] header) {

		parseHeader(header);
	}
	
	public HLFilePkg(byte[] header, byte[] body) {
		parseHeader(header);
		setBody(body);
	}
	
	private void parseHeader(byte[] header) {
		this.version = header[0];
		this.type = header[1];
		byte[] seq_b = new byte[4];
		System.arraycopy(header, 2, seq_b, 0, 4);
		this.seq = FormatTransfer.hBytesToInt(seq_b);
		byte[] len_b = new byte[2];
		System.arraycopy(header, 6, len_b, 0, 2);
		this.len = FormatTransfer.hBytesToShort(len_b);
		this.encry = header[8];
		this.crc = header[9];
	}
	public HLFilePkg(byte version, byte type,int seq, short len, byte[] body)
	{
		// len and body are set separately, so the caller must keep len equal to body.length.
		this(version,type,seq);
		setLen(len);
 		setBody(body);
	}
	
	public byte[] toBytes()
	{
		int size = ((body == null ? 0 : body.length) + 10);
		byte[] btys = new byte[size];
		btys[0] = (version);
		btys[1] = type;
		
		System.arraycopy(FormatTransfer.intToBytes(seq), 0, btys, 2, 4);
		System.arraycopy(FormatTransfer.shortToByte(len), 0, btys, 6, 2);
		btys[8] = encry;
		btys[9] = crc;
		// Body bytes are copied only when len is positive, which then requires a non-null body;
		// with len 0, any body slots stay zero.
		if (len > 0)
			System.arraycopy(body, 0, btys, 10, body.length);
		
		return btys;
	}
	
	public void setBody(byte[] body) {
		this.body = body;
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
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public short getLen() {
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

}
