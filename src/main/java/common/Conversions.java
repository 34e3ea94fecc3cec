package common;

public class Conversions {

	/**
	 * Writes one crossconnect into two cfgMem bytes. Pd and Ps are 1-based ports clamped to 32. Ps
	 * 0 means no source.
	 */
	public void makeCrossconnect(short Pd,short Td,short Ps,short Ts,byte fnc){

		short func = 0;
		
		if(Pd < 1) Pd = 1;
		if(Pd > 32) Pd = 32;
		if(Td > 31) Td = 31;
		if(Ts > 31) Ts = 31;
		if(Ps > 32) Ps = 32;

		// Bit 7 of the high byte marks a connected source. Bits 3-6 carry the function code.
		if(Ps != 0) func = (short)0x80;
		else func = 0;

			 // function code bits
			 switch(fnc){
		        case 1: func |= 0x68;
		    			break;
		        case 2: func |= 0x60;
		    			break;
		        case 3: func |= 0x50;
		    			break;
		        case 4: func |= 0x18;
		    			break;
		        case 5: func |= 0x58;
		    			break;
		        case 9: func |= 0x20;
		    			break;

		        // An unknown fnc adds no function bits.
		        default: break;
		     };


		// address: destination port in bits 6-10, destination timeslot in bits 1-5, bit 0 selects the high byte
		int ADDRl = ((Pd-1)<<6)|(Td<<1);
		int ADDRh = ADDRl|1;
		short DATAl,DATAh;

		if(Ps != 0){
			// The 5-bit port-1 value is split: 3 bits go to the top of the low byte, 2 to the high
			// byte. For example, Ps=10, Ts=4 gives DATAl 292, stored as 0x24, and DATAh 1.
			DATAl = (short)(((Ps-1)<<5)|Ts & 0xFF);
			DATAh = (short)((Ps-1)>>3);
		}
		else {
			DATAl = 0;
			DATAh = 0;
		}
		
		Mux.cfgMem[ADDRl] = (byte)DATAl;
		Mux.cfgMem[ADDRh] = (byte)(DATAh | func);

		}



	/**
	 * Reads back a crossconnect. It returns Ts in bits 0-7, Ps in bits 8-15 and the function in
	 * bits 16 and up. For example, 0x24/0x89 gives Ts 4, Ps 10, function 1, which is 0x10A04.
	 */
	public int getCfgSrc(short Pd,short Td){
		
		short Ps,Ts;
		short func;
		
		if(Pd < 1) Pd = 1;
		if(Pd > 32) Pd = 32;
		if(Td > 31) Td = 31;

		// address: destination port in bits 6-10, destination timeslot in bits 1-5, bit 0 selects the high byte
		int ADDRl = ((Pd-1)<<6)|(Td<<1);
		int ADDRh = ADDRl|1;
		short DATAl,DATAh;

		DATAl = Mux.B2S(Mux.cfgMem[ADDRl]);
		DATAh = Mux.B2S(Mux.cfgMem[ADDRh]);
				
		Ts = (short)(DATAl&0x1f);

		Ps = (short)(DATAl>>5);
		Ps |= (short)(DATAh&0x7)<<3;
		Ps += 1;    // ports are 1-based

		func = (short)(DATAh & 0xf8);
		// Bit 7 clear means no source, so the port is reported as 0.
		if(func < 0x80)Ps = 0;
		func = (short)(func & 0x78);
		// map function code bits back to the function number
		switch(func){
	       	case 0x68: func = 1;
    					break;
	       	case 0x60: func = 2;
    					break;
	       	case 0x50: func = 3;
    					break;
	       	case 0x18: func = 4;
    					break;
	       	case 0x58: func = 5;
    					break;
	       	case 0x20: func = 9;
    					break;
	
	        // Unrecognised function bits map to 0.
	        default: func = 0;break;
	    };

	    return (Ts | (Ps<<8) | (func<<16));
	}
	
} // class Conversions
