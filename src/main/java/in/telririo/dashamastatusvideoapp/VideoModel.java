/*
 * Response wrapper. Gson fills data from the JSON data key and leaves it null when that key is
 * absent.
 */
package in.telririo.dashamastatusvideoapp;

import java.util.List;

public class VideoModel {
    List<VideoData> data;

    public List<VideoData> getData() {
        return data;
    }

}
