/*
 * Holds two mutable static endpoint strings that other code reads directly.
 */
package com.wellebex.privatecar;

public class ApiConfig {
    public static String baseUrl = "https://203.0.113.10/public";
    public static String distanceMatrixUrl = "https://maps.googleapis.com/maps/api/distancematrix/json";
}
