package com.tordaro.SmartFileManager.ftp;

/**
 * Interface for FTP/SFTP transfer progress callbacks.
 */
public interface FtpProgressCallback {
    /**
     * Called when transfer starts.
     * @param fileName The name of the file being transferred
     * @param totalBytes Total size of the file in bytes, or -1 if unknown
     */
    void onTransferStarted(String fileName, long totalBytes);
    
    /**
     * Called periodically during transfer to report progress.
     * @param bytesTransferred Number of bytes transferred so far
     * @param totalBytes Total size of the file in bytes
     * @param percentComplete Percentage complete (0-100)
     */
    void onProgress(long bytesTransferred, long totalBytes, int percentComplete);
    
    /**
     * Called when transfer completes successfully.
     * @param fileName The name of the file transferred
     * @param totalBytes Total bytes transferred
     */
    void onTransferComplete(String fileName, long totalBytes);
    
    /**
     * Called when transfer fails with an error.
     * @param fileName The name of the file that failed
     * @param errorMessage Error description
     */
    void onTransferFailed(String fileName, String errorMessage);
    
    /**
     * Called when transfer is cancelled.
     * @param fileName The name of the file being transferred
     */
    void onTransferCancelled(String fileName);
    
    /**
     * Abstract adapter class for easier implementation of the callback interface.
     */
    public abstract class SimpleCallback implements FtpProgressCallback {
        /**
         * Every method here is a no-op, so subclasses override only the events they need.
         * FtpManager sends onProgress only when the total size is known and positive.
         */
        @Override
        public void onTransferStarted(String fileName, long totalBytes) { }
        
        @Override
        public void onProgress(long bytesTransferred, long totalBytes, int percentComplete) { }
        
        @Override
        public void onTransferComplete(String fileName, long totalBytes) { }
        
        /**
         * FtpManager calls this just before it throws, so a failure reaches both the callback and
         * the caller.
         */
        @Override
        public void onTransferFailed(String fileName, String errorMessage) { }
        
        /**
         * After this callback, the transfer method returns false instead of throwing.
         */
        @Override
        public void onTransferCancelled(String fileName) { }
    }
}
