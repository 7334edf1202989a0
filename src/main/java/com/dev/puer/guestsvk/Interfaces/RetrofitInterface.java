/*
 * Declares the HTTP endpoints the app calls through Retrofit. Each method returns an unexecuted
 * Call<Object>, which the caller runs with execute or enqueue. Because no response type is fixed,
 * the caller must inspect the body itself. Requests are sent either as form-encoded fields built
 * from @Field parameters, or as an object or map given by @Body, which needs a converter on the
 * Retrofit instance. Paths are relative, so they resolve against that instance's base URL; some
 * end in .json and others do not.
 */
package com.dev.puer.guestsvk.Interfaces;

import com.dev.puer.guestsvk.Models.ActiveModel;
import com.dev.puer.guestsvk.Models.JSONGeneral;
import com.dev.puer.guestsvk.Models.RobolikerModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RetrofitInterface {

    @POST("ios_api/i_users.json")
    Call<Object> createUser(@Body RobolikerModel model);

    /**
     * Both path segments are filled from the arguments and URL-encoded by Retrofit, so an id or
     * hash containing a slash stays within its own segment.
     */
    @GET("ios_api/i_users/{user_id}/{hash_access}.json")
    Call<Object> getRoboliker(@Path("user_id") String user_id, @Path("hash_access") String hash_access);

    @FormUrlEncoded
    @POST("ios_api/i_users/activate_order.json")
    Call<Object> activeZakaz(@Field("order_id") int order_id, @Field("vk_id") String vk_id, @Field("hesh_access") String hesh_access, @Field("key") String key);

    /**
     * Uses the same path as the form overload above but sends an ActiveModel as the JSON body, in
     * which order_id is a String rather than an int.
     */
    @POST("ios_api/i_users/activate_order.json")
    Call<Object> activeZakaz(@Body ActiveModel activeModel);

    @FormUrlEncoded
    @POST("ios_api/i_users/spend_coins_1.json")
    Call<Object> spendOneCoins(@Field("vk_id") String vk_id,@Field("hesh_access") String hesh_access,@Field("key") String key);

    @POST("ios_api/i_users/add_balans_android.json")
    Call<Object> moneyUser(@Body Map map);

    @FormUrlEncoded
    @POST("create_order")
    Call<Object> createZakaz(@Field("url") String url,
                             @Field("country_name") String country_name,
                             @Field("like_count") String like_count,
                             @Field("hesh_access") String hesh_access,
                             @Field("male") String male,
                             @Field("order_rate") String order_rate,
                             @Field("type") String type,
                             @Field("description") String description,
                             @Field("social") String social,
                             @Field("external_user_id") String external_user_id);

    @FormUrlEncoded
    @POST("destroy_order")
    Call<Object> deliteZakaz(@Field("order_id") int order_id,
                             @Field("hesh_access") String hesh_access);

    /**
     * page, id and hash_access fill the three path segments in that order, and page is passed as
     * an int.
     */
    @GET("get_user_orders/page/{page}/{id}/{hash_access}")
    Call<Object> getHistory(@Path("page") int page, @Path("id") String id, @Path("hash_access") String hash_access);

    @POST("get_guest")
    Call<Object> getGuest(@Body JSONGeneral userObject);
    @POST("get_refer")
    Call<Object> getRefer(@Body JSONGeneral userObject);

    @FormUrlEncoded
    @POST("ios_api/i_users/set_preview_used")
    Call<Object> setPreview(@Field("vk_id") String vk_id, @Field("hesh_access") String hesh_access, @Field("preview_used") String preview_used);

    /**
     * The form overload above posts to set_preview_used with no suffix, while this body version
     * posts to the .json path.
     */
    @POST("ios_api/i_users/set_preview_used.json")
    Call<Object> setPreview(@Body Map<String,String> map);
    @GET("all_rating_user_vk")
    Call<Object> getTopRating();

    @POST("rating_guest_vk")
    Call<Object> saveRating(@Body Map map);

    @POST("rating_count")
    Call<Object> countRating(@Body Map map);
    @POST("show_rating_user_vk")
    Call<Object> showRating(@Body Map map);
}
