/*
 * Declares the app's HTTP calls for Retrofit. Every method sends a form-encoded POST to the
 * address given at call time. The map's entries become form fields and, in the three-argument
 * forms, the header map's entries become request headers. Methods differ mainly in the declared
 * return type, which tells the configured converter how to read the body: BaseModel alone,
 * BaseDataModel wrapping one object, BaseListDataModel wrapping a list, or BaseModelJson. A
 * returned Call sends nothing until it is executed or enqueued.
 */
package com.pribedex.monster.android.api;

import com.pribedex.monster.android.model.BaseDataModel;
import com.pribedex.monster.android.model.BaseListDataModel;
import com.pribedex.monster.android.model.BaseModel;
import com.pribedex.monster.android.model.BaseModelJson;
import com.pribedex.monster.android.model.Bill;
import com.pribedex.monster.android.model.CheckVersion;
import com.pribedex.monster.android.model.Comment;
import com.pribedex.monster.android.model.EnjoyInfo;
import com.pribedex.monster.android.model.Gift;
import com.pribedex.monster.android.model.MessageSys;
import com.pribedex.monster.android.model.OSSInfo;
import com.pribedex.monster.android.model.Profile;
import com.pribedex.monster.android.model.RechargeItemModel;
import com.pribedex.monster.android.model.ServicerInfo;
import com.pribedex.monster.android.model.TopicInfo;
import com.pribedex.monster.android.model.UserInfo;
import com.pribedex.monster.android.model.UserMoney;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.Map;

/**
 * Most names come in two overloads, one with and one without a header map, and the two often
 * declare different result types. Choosing the overload therefore also chooses how the response is
 * parsed.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST
    Call<BaseModel> postBaseModel(@Url() String url, @FieldMap Map<String, Object> map);

    /**
     * Although it shares its name with the form above, this overload parses the body as a
     * BaseDataModel holding a UserInfo.
     */
    @FormUrlEncoded
    @POST
    Call<BaseDataModel<UserInfo>> postBaseModel(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<UserInfo>> postUserInfo(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<UserInfo>> postUserInfo(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<Profile>> postProfile(@Url() String url, @FieldMap Map<String, Object> map);

    /**
     * The header form of postProfile reads an OSSInfo, not a Profile; only the two-argument form
     * yields a Profile.
     */
    @FormUrlEncoded
    @POST
    Call<BaseDataModel<OSSInfo>> postProfile(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<CheckVersion>> postCheckVersion(@Url() String url, @FieldMap Map<String, Object> map);

    /**
     * This overload keeps only the status envelope; version details come back only from the form
     * without headers.
     */
    @FormUrlEncoded
    @POST
    Call<BaseModel> postCheckVersion(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<UserInfo>> postUserInfoEdit(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postUserInfoEdit(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseListDataModel<TopicInfo>> postTopicList(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postTopicList(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST
    Call<BaseListDataModel<TopicInfo>> postTopicPage(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postTopicPage(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST
    Call<BaseListDataModel<Comment>> postCommentList(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postCommentList(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST
    Call<BaseListDataModel<EnjoyInfo>> postEnjoyList(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postEnjoyList(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseListDataModel<Gift>> postGiftList(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postGiftList(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<TopicInfo>> postTopicInfo(@Url() String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postTopicInfo(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<ServicerInfo>> postServicerInfo(@Url() String url, @FieldMap Map<String, Object> map);

    /**
     * The header form returns RechargeItemModel data instead of ServicerInfo, so pick the overload
     * by the payload you expect.
     */
    @FormUrlEncoded
    @POST
    Call<BaseDataModel<RechargeItemModel>> postServicerInfo(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    /**
     * postJson and postJsonAction both read the body into BaseModelJson and have the same
     * parameters; they differ only in name.
     */
    @FormUrlEncoded
    @POST
    Call<BaseModelJson> postJson(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseDataModel<UserMoney>> postUserMoney(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    /**
     * postStatus, postAction, postResult, postUpdate, postDelete and postSubmit share one
     * signature and the BaseModel result. The name only documents intent; the url decides what the
     * server does.
     */
    @FormUrlEncoded
    @POST
    Call<BaseModel> postStatus(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postAction(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    /**
     * Messages, bills and money have only header forms, so these requests always carry the
     * caller's header map.
     */
    @FormUrlEncoded
    @POST
    Call<BaseListDataModel<MessageSys>> postMessageList(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postResult(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseListDataModel<Bill>> postBillList(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModelJson>  postJsonAction (@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postUpdate(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postDelete(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST
    Call<BaseModel> postSubmit(@Url() String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, Object> map);
}
