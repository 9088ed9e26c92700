/*
 * Builds a Retrofit implementation of the interface named as the subclass's type argument, wiring
 * in a Gson converter plus the OkHttpClient and base URL that the subclass supplies. Each
 * createService call builds fresh Gson and Retrofit objects.
 */
package com.cs.bd.buytracker.upload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiServiceBase<T> {

    @SuppressWarnings("unchecked")
    protected T createService() {
        // Reads the type argument from the direct superclass, so the concrete class must extend
        // ApiServiceBase with a concrete type, as UploadClient does with BuyTrackerApi; a class
        // one level further down would fail this cast.
        ParameterizedType pt =  (ParameterizedType)getClass().getGenericSuperclass();
        Class<T> type = (Class<T>) pt.getActualTypeArguments()[0];
        Gson gson = new GsonBuilder().create();
        Retrofit.Builder httpBuilder = new Retrofit.Builder();
        httpBuilder.client(createClient());
        httpBuilder.baseUrl(baseUrl());
        // gson-converter
        httpBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        return httpBuilder.build().create(type);
    }


    abstract OkHttpClient createClient();

    abstract String baseUrl();
}
