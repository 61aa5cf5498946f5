/*
 * Holds one protocol frame: a 10-byte header (version at 0, type at 1, 4-byte sequence at 2,
 * 2-byte body length at 6, encry at 8, crc at 9) followed by the body from offset 10. Constructors
 * either parse that layout from received bytes, using FormatTransfer for the multi-byte fields, or
 * take field values directly, and toBytes writes the same layout back. The len field, not the body
 * array's size, decides how many body bytes are read and written, so the two must be kept
 * consistent.
 */
package com.calberio.remotefile2;

public class Frame {

	byte version;
	byte type;
	int seq;
	short len;
	byte[] body;
	byte encry;
	byte crc;
	/**
	 * Parses a whole frame; buf needs at least 10 bytes, and when len is positive and buf goes
	 * past the header, at least 10 + len bytes, or the copy throws.
	 */
	public Frame(byte[] buf) {

		this.version = buf[0];
		this.type = buf[1];
		byte[] seq_b = new byte[4];
		System.arraycopy(buf, 2, seq_b, 0, 4);
		this.seq = FormatTransfer.hBytesToInt(seq_b);
		byte[] len_b = new byte[2];
		System.arraycopy(buf, 6, len_b, 0, 2);
		this.len = FormatTransfer.hBytesToShort(len_b);
		this.encry = buf[8];
		this.crc = buf[9];
		
		if (this.len > 0 && buf.length > 10) {
			body = new byte[this.len];
			System.arraycopy(buf, 10, body, 0, this.len);
		}
	}

	
	/**
	 * Same parse, but passing true for isHeader skips the body, so a buffer holding only the 10
	 * header bytes can be read.
	 */
	public Frame(boolean isHeader ,byte[] buf) {

		this.version = buf[0];
		this.type = buf[1];
		byte[] seq_b = new byte[4];
		System.arraycopy(buf, 2, seq_b, 0, 4);
		this.seq = FormatTransfer.hBytesToInt(seq_b);
		byte[] len_b = new byte[2];
		System.arraycopy(buf, 6, len_b, 0, 2);
		this.len = FormatTransfer.hBytesToShort(len_b);
		this.encry = buf[8];
		this.crc = buf[9];
		
		if (!isHeader && this.len > 0 && buf.length > 10) {
			body = new byte[this.len];
			System.arraycopy(buf, 10, body, 0, this.len);
		}
	}
	
	/**
	 * The body array is kept as given while len still comes from the header.
	 */
	public Frame(byte[] header , byte[] body) {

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
		this.body = body;
	}
	
	public Frame (byte version, byte type ,int seq, short len, byte encry, byte crc, byte[] body) {
		this.version = version;
		this.type= type;
		this.seq = seq;
		this.len = len;
		this.encry = encry;
		this.crc =crc;
		
		this.body = body;
		
	}
	
	public Frame (byte version, byte type ,int seq) {
		this.version = version;
		this.type= type;
		this.seq = seq;
		this.len = 0;
		this.body =null;
		
	}

	/**
	 * Allocates an empty body only for 1 to 1014 bytes, so header plus body fit in 1024; len,
	 * encry and crc stay 0.
	 */
	public Frame(byte version ,byte type, int seq , short body_len) {
		this.version = version;
		this.type =type;
		this.seq =seq;
		if (body_len >0 && body_len <= 1024-10)
			this.body = new byte[body_len];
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

	public void setBody(byte[] body) {
		this.body = body;
	}
	
	public byte[] toBytes()
	{
		 // Output size is len plus the 10 header bytes, e.g. len 5 gives 15.
		 byte[] bytes = new byte[getLen() + 2 + 4 + 2 +1 +1];  
		 bytes[0] = (getVersion());  
		 bytes[1] = (getType());  
		   
		 byte[] byteSeq = FormatTransfer.toHH(getSeq(), 4);   
		 byte[] byteLen = FormatTransfer.toHH(getLen(), 2);    
		  
		 System.arraycopy(byteSeq, 0, bytes, 2, 4);  
		 System.arraycopy(byteLen, 0, bytes, 6, 2);  
		  
		 bytes[8] = (getEncry());  
		 bytes[9] = (getCrc());  
		 if (getLen() > 0 ) {
			 System.arraycopy(getBody(), 0, bytes, 10, getLen()); 
		 }
		return bytes;
	}
	
	public static byte[] toByteArray(int iSource, int iArrayLen) {  
        byte[] bLocalArr = new byte[iArrayLen];  

        // Writes the lowest byte first and fills at most 4 entries; e.g. 0x01020304 with length 4
        // gives 04 03 02 01, and any extra entries stay 0.
        for (int i = 0; (i < 4) && (i < iArrayLen); i++) {  
            bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);  

        }  

        return bLocalArr;  
    }  
      
    public static int toInt(byte[] bRefArr) {  
        int iOutcome = 0;  
        byte bLoop;  

        for (int i = 0; i < bRefArr.length; i++) {  
            bLoop = bRefArr[i];  
            // Masking with 0xFF keeps a negative byte from sign-extending into higher bits.
            iOutcome += (bLoop & 0xFF) << (8 * i);  
        }  

        return iOutcome;  
    } 
	
}
