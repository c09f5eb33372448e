/*
 * Keeps a fixed list of API paths and a base address; the address is not final, so it can be
 * reassigned at runtime.
 */
package com.ixrovio.library.constant;

import java.util.Arrays;
import java.util.List;

public class HttpConstant {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> URL_WHITE_LIST = Arrays.asList(
            "/api/app/profile/get_system_settings",
            "/api/app/profile/validate_email",
            "/api/app/profile/register",
            "/api/app/profile/login",
            "/api/app/profile/forget_password",
            "/api/app/push/refresh_token");
    public static String BASE_URL = "https://www.app-server.example/api/";
}
