/*
 * Receives status codes, counts and detailed messages, each tagged with a FileDataSource.
 */
package unnamed;

public interface EventSink {

    void logStatus(FileDataSource dataSrc, int status);

    void logCount(FileDataSource dataSourceType, int count);

    void logCountWithDetail(FileDataSource souceType, int whichDataSource, String msg);

}
