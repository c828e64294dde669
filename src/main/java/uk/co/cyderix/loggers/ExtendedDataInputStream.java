package uk.co.cyderix.loggers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  This class provides an InputStream that can perform some more advanced
 *  operations for reading in data.
 *
 *  @see java.io.DataInputStream
 *
 */
class ExtendedDataInputStream extends DataInputStream{

    public ExtendedDataInputStream(InputStream is){
	super(is);
    }

    /**
     * Fills buffers in order, one unsigned byte (0 to 255) per slot, and returns buffers.length.
     * An empty array reads nothing and returns 0.
     */
    public int readUnsignedBytes(int[] buffers) throws IOException{
	int tmp;
	for(int i=0; i < buffers.length; i++){
	    tmp=super.readUnsignedByte();
	    if(tmp==-1){
		return tmp;
	    }
	    buffers[i]=tmp;
	}
	return buffers.length;
    }
	
}
