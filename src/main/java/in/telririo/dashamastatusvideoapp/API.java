/*
 * Retrofit interface for two form-encoded POST feeds; each sends a category id as cat_id and
 * returns a VideoModel.
 */
package in.telririo.dashamastatusvideoapp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface API {

    @FormUrlEncoded
    @POST("feed/video/bycatid")
    Call<VideoModel> getvideo(@Field("cat_id") String catid);

    @FormUrlEncoded
    @POST("feed/video/bycatid2")
    Call<VideoModel> getvideolimit(@Field("cat_id") String catid);
}
