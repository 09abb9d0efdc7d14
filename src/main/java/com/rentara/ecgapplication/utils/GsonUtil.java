package com.rentara.ecgapplication.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's Gson: whole numbers in untyped values stay integers.
 */
public class GsonUtil {
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public static Gson buildGsonI() {
        return GSON;
    }
}
