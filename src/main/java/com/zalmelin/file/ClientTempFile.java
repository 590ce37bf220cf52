package com.zalmelin.file;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <B>Description</B> : classe singleton which allow to record and erase the temporary files. 
 */
public final class ClientTempFile {
    
    private static final Category LOG = Category.getInstance("com.zalmelin.file.TempFile");    

    /**
     * Instance      
     */
    private static ClientTempFile instance ;
    
    /**
     * Key for temporary file
     */
    public static final String TEST_FILE    = "test" ;
    
    /**
     * Key for temporary file        
     */
    public static final String SQL_FILE     = "sql" ;
    
    /**
     * Key for temporary file        
     */
    public static final String DOT_FILE     = "dot" ;
    
    /**
     * Temporary directory where the temporary files are created.        
     */
    private final String directory;
    
    /**
     * The id for the next temporary file.        
     */
    private int nextId;
    
    /**
     * A list of allive file        
     */
    private final List files ;
    
    /**
     * Unique construtor thus this class is a singleton.
     */
    private ClientTempFile() {
        // Read once. When the property is null, files are named relative to the working directory.
        directory = ClientProperties.getInstance().get(ClientProperty.TEMP);
        nextId    = 0 ;
        files     = new ArrayList();
    }
    
    /**
     * Returns the only temporary file manager. 
     * @return the only temporary file manager.
     */
    public static synchronized ClientTempFile getInstance() {
		if (null == instance) {
			instance = new ClientTempFile();
		}
		return instance;
    }
    
    /**
     * Returns the temporary path of the client where files are created.
     * @return the temporary path of the client where files are created.
     */
	public String getDirectory() {
		return directory;
    }
    
    
    /**
     * Returns a new identificator.
     * @return a new identificator.
     */
    public synchronized int getNextId() {
        // Synchronized so concurrent callers never receive the same id. Ids start at 0 and only
        // grow for the life of the process.
        return nextId++;
    }

	public File create(String key) {
		return create(key, "tmp");
	}
    
	/**
	 * Names are key + id + "." + extension; for example key "sql", id 4 gives "sql4.tmp" inside
	 * the directory. Only parent folders are created, not the file itself. If they cannot be made,
	 * the method returns null before registering anything.
	 */
	public File create(String key, String extension) {
        // Temporary file creation
		final String path = null == getDirectory() ? key + getNextId() + "." + extension : getDirectory()
				+ File.separator + key + getNextId() + "." + extension;

        File file = new File(path);        
        LOG.security("Create temporary file on : " + file.getPath());
        File folder = file.getParentFile();
		if(null != folder && !folder.exists() && !folder.mkdirs()) {
			return null;
		}
        synchronized (files) {
            files.add(file);
		}
        // Deletion at exit is a fallback for files that are never released.
        file.deleteOnExit();
         
        return file;
    }    

   

    /**
     * Accepts only files returned by create. A second release of the same file throws, because the
     * first one unregistered it.
     */
    public void release(File file) {
		if(null == file) {
			throw new IllegalArgumentException("File is null");
		}
		synchronized (files) {
			if(!files.remove(file)) {
				throw new RuntimeException("Impossible to release this file. It is not a temporary file.");
			}
		}
        // The file is already unregistered here, so failures are only logged and the caller never
        // sees them.
        try {
			if(!file.delete()) {
				new FileOutputStream(file).close(); // purge the file to avoid any reutilisation
				file.deleteOnExit();
			}
		} catch (Throwable e) {
			LOG.error("Impossible to delete this file : " + file.getPath() + " " + e);
		}
    }
}
