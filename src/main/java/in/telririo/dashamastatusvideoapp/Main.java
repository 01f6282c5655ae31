/*
 * Shared constants: the feed base URL, the category id sent to both feeds, and the base path for
 * video files.
 */
package in.telririo.dashamastatusvideoapp;

public class Main {
    static String url = "http://videostatus.example";
    static String bycatid = "254";
    static String VIDEO_PATH = "http://videostatus.example/upload/";
}
