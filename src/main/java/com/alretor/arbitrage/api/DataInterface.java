/*
 * Declares the Retrofit endpoints used by the app. The eight arbitrage calls and disabled_coins
 * use absolute URLs, so Retrofit ignores its base URL for them. The account calls use relative
 * paths, which are resolved against the base URL the Retrofit instance is built with. Every
 * account POST sends form-encoded fields, and most calls expect an array of response models.
 */
package com.alretor.arbitrage.api;

import com.alretor.arbitrage.models.DisabledCoin;
import com.alretor.arbitrage.models.ForgotPassResponse;
import com.alretor.arbitrage.models.IsLoggedInReponse;
import com.alretor.arbitrage.models.OtpResponse;
import com.alretor.arbitrage.models.RegisterResponse;
import com.alretor.arbitrage.models.UserResponse;
import com.alretor.arbitrage.models.arbitrage.ArbitrageData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface DataInterface {

    /**
     * These four calls differ only in the exchange segment of the path, and all of them share the
     * ArbitrageData model.
     */
    @GET("https://api.exchange.example/update/binance_inr_coin1_coin2_inr")
    Call<ArbitrageData> binance_inr_coin1_coin2_inr();

    @GET("https://api.exchange.example/update/huobi_inr_coin1_coin2_inr")
    Call<ArbitrageData> huobi_inr_coin1_coin2_inr();

    @GET("https://api.exchange.example/update/kucoin_inr_coin1_coin2_inr")
    Call<ArbitrageData> kucoin_inr_coin1_coin2_inr();

    @GET("https://api.exchange.example/update/gateio_inr_coin1_coin2_inr")
    Call<ArbitrageData> gateio_inr_coin1_coin2_inr();

    /**
     * Served from a different host than the arbitrage updates, and returns a single DisabledCoin
     * object.
     */
    @GET("https://exchange.example/jugApi/disabledThingies.json")
    Call<DisabledCoin> disabled_coins();


    /**
     * The same four exchanges again, this time for paths that include a btc segment, still parsed
     * as ArbitrageData.
     */
    @GET("https://api.exchange.example/update/binance_inr_coin1_btc_coin2_inr")
    Call<ArbitrageData> binance_icbci();

    @GET("https://api.exchange.example/update/huobi_inr_coin1_btc_coin2_inr")
    Call<ArbitrageData> huobi_icbci();

    @GET("https://api.exchange.example/update/kucoin_inr_coin1_btc_coin2_inr")
    Call<ArbitrageData> kucoin_icbci();

    @GET("https://api.exchange.example/update/gateio_inr_coin1_btc_coin2_inr")
    Call<ArbitrageData> gateio_icbci();

    /**
     * A relative path, so the result depends on the configured base URL.
     */
    @GET("isLoggedIn")
    Call<IsLoggedInReponse[]> isLoggedIn();

    /**
     * The raw List type leaves the elements untyped, so callers get whatever objects the converter
     * produces.
     */
    @GET("logout")
    Call<List> logout();

    /**
     * With encoded = true, Retrofit sends name and pass as given without URL-encoding them, so the
     * caller must encode any reserved characters.
     */
    @FormUrlEncoded
    @POST("login")
    Call<UserResponse[]> login(@Field(value = "name", encoded = true) String name, @Field(value = "pass", encoded = true) String pass);

    /**
     * Unlike login, these fields are URL-encoded by Retrofit.
     */
    @FormUrlEncoded
    @POST("register")
    Call<RegisterResponse[]> register(@Field("name") String name, @Field("pass") String pass, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("submitOTPWithIP")
    Call<OtpResponse[]> submitOTPWithIP(@Field("OTP") String OTP);

    @FormUrlEncoded
    @POST("submit2FAOTPWithIP")
    Call<OtpResponse[]> submit2FAOTPWithIP(@Field("OTP") String OTP);

    @FormUrlEncoded
    @POST("forgetPassOTPNew")
    Call<ForgotPassResponse[]> forgetPassOTPNew(@Field("email") String email);

    /**
     * Sends the OTP and the new password together in one form request.
     */
    @FormUrlEncoded
    @POST("verifyOTPChangePass")
    Call<OtpResponse[]> verifyOTPChangePass(@Field("OTP") String OTP, @Field("pass") String password);


}
