package com.selbero.azimov.services;

/**
 * The app-wide service object the product hands out.
 */
public class AppService {

    private static final AppService instance = new AppService();

    public static AppService getInstance() {
        return instance;
    }
}
