package node;

import java.io.Serializable;

import utils.AddressCalculator;

/**
 * Needed only for packets which are coming from the filter and going to 
 * the agent and touching the filter
 */
public class IPPacket implements Serializable {

//real data: starts with bytes[0] as IP version ... HEADER is part of bytes!
public byte[] bytes;
//time when IPPacket object was created... potentially later than network receive time
public long timeStamp;

/**************************************START OF HEADER PART***********************************
* magic numbers, intervals and offsets:
* Version * HeaderLen *      DSCP *                      Len * fragment offset...
* XXX:XXXX XXXXXXXX XXXXXXXXXXXXXXXX XXXXXXXXXXXXXXXXXXXXXX
*        4      4 : ToSByte                            16                18
*    .... TTL * proto *     HeaderCheckSum *                   Source IP *
*    XXXXXXXX XXXXXXXX XXXXXXXXXXXXXXXXXXX XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX 
*                                32  40       48                         64 
*       Destination IP *       optional data, if any  * (padded data)    *
*                 XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX XXXXXXXXXXXXXXXXXXXXXXXX
*                                              72                         80                         96
*****************************END OF THE (UP TO) 20 FIRST BYTES*******************************
* Pure domain facts below:
* Version: 4 bit, 4 =IPV4, 6 =IPV6
* HeaderLen: 4 bit (nr of 32bit words at start of packet to be interpreted as header)
*            minimal value==5: 5*32bit=20bytes
* DSCP in the former ToS byte
* Fragment offset in 8byte units!!! in the data field of the original packet!!!
***************************START OFTHE SPECIAL IP HEADER PART *********************************/    
    /**
    * @return version number(was 4 bits) as byte
    */
    public byte version() {
        return (byte)((bytes(0) & 0xF0) >> 4);
    }

    /**
    * @return header length in 32 bit words (was 4 bits) 
    */
    public byte headerLen() {
        return (byte)(bytes(0) & 0xF);
    }

    /**
    * Carries all the stuff DiffServ uses
    * @return three 1-encoded 3 bits (T ::=Throughput, R::=Reliability, D::=Delay)
    *         CCCCC TRD CU
    */
    public byte DSCP() {
        return bytes(1);
    }

    /**
    * @return IP packet length (16 bits)
    */
    public int len() {
        return toNumber(2,2); 
    }
    
    /**
    * @return four byte long field
    */
    public int fragment() {
        return toNumber(4,4); 
    }

    /**
    * @return expiration time by default 64 sometimes 32
    */
    public byte ttl() {
        return bytes(8);
    }

    /**
    * @return  Protocol byte: TCP, UDP, ICMP(def.)
    */    
    public byte proto() {
        return bytes(9);
    }

    /**
    * @return header checksum (16 bits)
    */
    public short headerCheckSum() {
        return (short)toNumber(10,2);
    }

    /**
    * @return four byte integer   
    */
    public int source() {
        return toNumber(12,4);
    }

    /** 
    * @return four byte integer   
    */
    public int destination() {
        return toNumber(16,4);
    }

    /**
    * @return option bytes following the first 20 header bytes
    */
    public byte[] options() {
        byte[] opt = new byte[optLen()];
        System.arraycopy(bytes, 20, opt, 0, optLen());
        return opt;
    }    
/************************************END OF THE IP HEADER PART*****************************/
    
	/**
	 * Returns the kth byte of the data array
	 */
	public byte dataByteAt(int k) {
		return bytes(k + headerLen() * 4);
	}   
    
	/*____________________________________________________________________________*/
/*******************************AUXILIARY METHODS*************************************/

        //returns 0 for indices outside the packet
        public byte bytes(int i) {
            try {return bytes[i];}
            catch(ArrayIndexOutOfBoundsException e) {
                return (byte)0;
            }
        }
    

	/**
	 * SIMPLE CONSTRUCTOR
	 */
    public IPPacket(byte[] byteA, long timeStamp) {
        this.bytes = byteA;
        this.timeStamp = timeStamp;
    }

	
	/**
	 * prints readable text description of the packet
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("IP Packet from: ");
		sb.append(source());
		sb.append(" to: ");
		sb.append(destination());
		sb.append(" data: \n");
		for(int i = 20; i<bytes.length;++i) 
			sb.append((char)bytes(i));
		return new String(sb);
	}
	
	public int optLen () {
            return (4*(this.headerLen() - 5));
        }
		
	/*____________________________________________________________________________*/    

    public int toBigEndianNumber(int f, int l) {
        if(f<0 || f+l>bytes.length)
          return 0;
        return AddressCalculator.toBigEndInt(bytes,f,l);
    }

    public int toNumber(int f, int l) {
        if(f<0 || f+l>bytes.length)
          return 0;
        return AddressCalculator.toInt(bytes,f,l);
    }
    
    //reads l bytes from f as unsigned number (always at least one byte)
    public int toPositiveNumber(int f, int l) {
        long ret = 0;
        int end = f+l;
        while(true) {
            int b = this.bytes(f);
            if(b < 0)//2er Komplement
                b = 256+b;
            long sum = ret + b;
            if(++f >= end)
                return (int)sum;
            ret = sum << 8;
        }
    }    
}
