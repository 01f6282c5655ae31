/*
 * One feed entry. Gson fills these fields by matching JSON keys to field names, so renaming a
 * field stops that value from being parsed.
 */
package in.telririo.dashamastatusvideoapp;

class VideoData {
    String id,categoryid,subcategory_id;

    String videotitle;
    /**
     * Relative path; callers prepend Main.VIDEO_PATH to it.
     */
    String url;
    String image;

    public String getId() {
        return id;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getSubcategory_id() {
        return subcategory_id;
    }

    public String getVideotitle() {
        return videotitle;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
}
