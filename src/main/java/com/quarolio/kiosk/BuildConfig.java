package com.quarolio.kiosk;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.example.kiosk";


    public static final String BUILD_TYPE = "release";


    public static final boolean DEBUG = false;


    public static final int VERSION_CODE = 30000043;


    public static final String VERSION_NAME = "3.0.43";


    public static final String PAIRING_BASE_URL = "https://kiosk-pairing.example";

}
