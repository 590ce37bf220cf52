/*
 * Stores an append-only sequence of DaraInfo values while keeping at most two blocks of NB entries
 * in memory. add fills writeBuffer; when it is full, add writes the whole block to a temporary
 * file and records the block's cumulative end offset in ends. get serves the current write block
 * from memory, and serves any older index by loading that index's whole block from the file into
 * readBuffer, located through ends. add, get and clear are synchronized on the instance, so the
 * buffers, counters and file stay consistent between them.
 */
package com.zalmelin.enginegui;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.engine.info.DaraInfo;
import com.zalmelin.file.ClientTempFile;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Stores Dara Info List.
 */
public final class DaraArray
{
	/**
	 * Block size: the number of entries in each in-memory buffer and in each block on file.
	 */
	private static final int NB = 100000;

	private final DaraInfo[]  writeBuffer;
    private       DaraInfo[]  readBuffer;

	private int current    = 0;
	private int firstWrite = 0;
	/**
	 * Start index of the block held in readBuffer; Integer.MAX_VALUE means no block is loaded, so
	 * the first read of a spilled index goes to the file.
	 */
	private int firstRead  = Integer.MAX_VALUE;
	private int size;

    /**
     * Cumulative byte offset of the end of each block written to the file; block k occupies bytes
     * ends[k-1] (or 0 for the first block) up to ends[k].
     */
    private final IntArray ends;

    private File file;

	public DaraArray()
	{
		size        = 0;
		ends        = new IntArray();
		writeBuffer = new DaraInfo[NB];
	}

	/**
	 * Return the number of elements.
	 */
	public synchronized int size()
	{
		return size;
	}

    /**
     * Clear the array. 
     */
    public synchronized void clear()
    {
        if(null != file)
        {
            ClientTempFile.getInstance().release(file);
            file = null;
        }

        current    = 0;
		firstWrite = 0;
		firstRead  = Integer.MAX_VALUE;
		size       = 0;
		ends.clear();

		if(null != writeBuffer)
		{
			Arrays.fill(writeBuffer, null);
		}

        if(null != readBuffer)
        {
            Arrays.fill(readBuffer, null);
        }
    }

    private File getFile()
    {
        if(null == file)
        {
            file = ClientTempFile.getInstance().create("DaraInfo", "tmp");
        }

        return file;
    }
    
    /**
     * Add the info to the list. 
     */
    public synchronized void add(DaraInfo info) throws IOException
    {
        if(current >= NB)
        {
            // The first spill creates or truncates the file, and later spills append to it.
            boolean append = 0 != firstWrite;

            // Serialize the full write buffer to the file
            DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getFile(), append))); // $JL-RESOURCE$

            try
            {
                // Write all info
                for(int i = 0; i < NB; i++)
                {
                    writeBuffer[i].write(dataOut);
                }
                
                dataOut.flush();

                int startWrite = ends.isEmpty() ? 0 : ends.get(ends.size() - 1);
                
                // DataOutputStream.size counts only the bytes written through this new stream,
                // which is this block alone, so adding the previous end gives the cumulative
                // offset.
                ends.add(startWrite + dataOut.size());
            }
            finally
            {
                dataOut.close();
            }
            
            current     = 0;
            // Every index below firstWrite is now on file; for example, after two spills, indexes
            // 0 to 199999 are read back from disk.
            firstWrite += NB;
        }
        
        writeBuffer[current++] = info;
        size++;
    }
    
    /**
     * Return the info at the index.
     */
    public synchronized DaraInfo get(int index) throws IOException
    {
        if(index < 0 || index >= size())
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        if(index < firstWrite || index >= firstWrite + NB)
        {
            if(index < firstRead || index >= firstRead + NB)
            {
                if(null == readBuffer)
                {
                    readBuffer = new DaraInfo[NB];
                }

                // Change the first index
                int nb = index / NB;
                // Example: index 250000 gives nb 2, so entries 200000 to 299999 are loaded from
                // bytes ends[1] to ends[2].
                firstRead = nb * NB;

                // Read the block from the file
                FileInputStream in = new FileInputStream(getFile()); // $JL-RESOURCE$

                try 
                {
                    FileChannel chan = in.getChannel(); // $JL-RESOURCE$

                    try
                    {
                        long start = (0 == nb) ? 0 : ends.get(nb - 1);
                        long end   = ends.get(nb);

                        MappedByteBuffer buf = chan.map(FileChannel.MapMode.READ_ONLY, start, end - start); // $JL-RESOURCE$

                        // Exactly NB entries are read back because only full blocks are spilled;
                        // DaraInfo.read must consume exactly what DaraInfo.write produced.
                        for(int i = 0; i < NB; i++)
                        {
                            DaraInfo di = new DaraInfo();

                            di.read(buf);

                            readBuffer[i] = di;
                        }
                    }
                    finally
                    {
                        chan.close(); // $JL-RESOURCE$
                    }
                }
                finally
                {
                    in.close(); // $JL-RESOURCE$
                }
            }
            
            return readBuffer[index - firstRead];
        }

        return writeBuffer[index - firstWrite];
    }
}
