package com.dranofen.yegaraapp.restservice;

import com.dranofen.yegaraapp.App;
import com.dranofen.yegaraapp.Global;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class Api {
    /**
     * Null until initialize runs. The location is read only there, so initialize must run again
     * after server_location changes.
     */
    public static RestService encast;

    /**
     * The body the server answers to registerGCM; no field of it is read.
     */
    public static class Response {
    }

    /**
     * Builds the client for the server named by the "server_location" setting, or for
     * Global.SERVER_LOCATION when that is not set.
     */
    public static void initialize() {
        String server = App.getConfig().getString("server_location", Global.SERVER_LOCATION);
        // The server sends created_at as "yyyy-MM-dd HH:mm:ss".
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + server)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        encast = retrofit.create(RestService.class);
    }
}
