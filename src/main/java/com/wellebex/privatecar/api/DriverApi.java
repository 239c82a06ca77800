/*
 * Builds the driver app's server calls: accepting, starting, declining, cancelling and ending
 * trips, rating customers, adding and switching cars, location updates, account details,
 * documents, statements and sign-out. Each static method fills a fresh parameter map, always
 * including access_token, creates a RequestHandle under /messages on ApiConfig.baseUrl, executes
 * it at once and returns it. The reply arrives through the given KeyValueWriter. The trip-flow
 * calls take driver, trip and car ids as strings that are sent unchanged. endTrip,
 * changeDefaultCar and changeCarType take ints and turn them into decimal strings. Calls share no
 * state.
 */
package com.wellebex.privatecar.api;

import android.content.Context;

import com.wellebex.privatecar.ApiConfig;
import com.wellebex.privatecar.models.responses.DocumentsResponse;
import com.wellebex.privatecar.models.responses.DriverAccountDetailsResponse;
import com.wellebex.privatecar.models.responses.EndTripResponse;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.models.responses.StatementsResponse;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Static request helpers for the driver side, in the same form as ApiService.
 */
public class DriverApi {

	/**
	 * The three ids are strings and are put as given, so any formatting is up to the caller.
	 */
	public static RequestHandle<GeneralResponse> acceptTrip(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String driverId, String tripId, String carId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("driverId", driverId);
		params.put("tripId", tripId);
		params.put("carId", carId);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/accepttrip", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * The parameters are identical to acceptTrip's. Only the path differs.
	 */
	public static RequestHandle<GeneralResponse> startTrip(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String driverId, String tripId, String carId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("driverId", driverId);
		params.put("tripId", tripId);
		params.put("carId", carId);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/starttrip", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * The driver's cancel sends driverId and carId as well as tripId, and goes to
	 * drivercanceltrip. The customer's cancel goes to customercanceltrip.
	 */
	public static RequestHandle<GeneralResponse> cancelTrip(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String driverId, String tripId, String carId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("driverId", driverId);
		params.put("tripId", tripId);
		params.put("carId", carId);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/drivercanceltrip", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Sends the same id triple as cancelTrip, plus a midnightRequest flag, to canceltimedouttrip.
	 */
	public static RequestHandle<GeneralResponse> cancelTimedOutTrip(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String driverId, String tripId, String carId, boolean midnightRequest) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("driverId", driverId);
		params.put("tripId", tripId);
		params.put("carId", carId);
		// The boolean becomes "1" for true and "0" for false, the same encoding ApiService uses
		// for pickup_now.
		params.put("midnightRequest", midnightRequest ? "1" : "0");
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/canceltimedouttrip", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Distance in km, duration in seconds. A null paidAmount is not sent.
	 */
	public static RequestHandle<EndTripResponse> endTrip(Context context, KeyValueWriter<EndTripResponse> keyValueWriter, String accessToken, int tripId, int fare, float distance, int duration, String paidAmount) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("tripId", "" + tripId);
		params.put("fare", "" + fare);
		// The float goes out in Java's string form. For example, 12.5f gives "12.5" and 3f gives
		// "3.0".
		params.put("distance", "" + distance);
		params.put("duration", "" + duration);
		// paidAmount is already a string and is put as passed, with no conversion.
		params.put("paidAmount", paidAmount);
		RequestHandle<EndTripResponse> requestHandle = new RequestHandle<EndTripResponse>(context, ApiConfig.baseUrl, "/messages/endtrip", EndTripResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Sends only the token, to the driver sign-out path.
	 */
	public static RequestHandle<GeneralResponse> signOut(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/driversignout", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * The int carId becomes a decimal string. For example, 7 is sent as "7".
	 */
	public static RequestHandle<GeneralResponse> changeDefaultCar(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, int carId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("carId", "" + carId);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/changedefaultcar", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Sends the car id as a decimal string and the new carType exactly as given.
	 */
	public static RequestHandle<GeneralResponse> changeCarType(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, int carId, String carType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("carId", "" + carId);
		params.put("carType", carType);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/changecartype", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Only the token is sent. The reply is parsed as DriverAccountDetailsResponse.
	 */
	public static RequestHandle<DriverAccountDetailsResponse> getDriverAccountDetails(Context context, KeyValueWriter<DriverAccountDetailsResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		RequestHandle<DriverAccountDetailsResponse> requestHandle = new RequestHandle<DriverAccountDetailsResponse>(context, ApiConfig.baseUrl, "/messages/driveraccountdetails", DriverAccountDetailsResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Sends only the trip and the reason. Unlike acceptTrip, no driverId or carId goes with it.
	 */
	public static RequestHandle<GeneralResponse> declineTrip(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String tripId, String reasonId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("tripId", tripId);
		params.put("reasonId", reasonId);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/declinetrip", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Here tripId is a string, whereas ApiService.rateDriver takes an int. No reason or comment is
	 * sent.
	 */
	public static RequestHandle<GeneralResponse> rateCustomer(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String tripId, float rate) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("tripId", tripId);
		// The float is converted like endTrip's distance, so 4f goes out as "4.0".
		params.put("rate", "" + rate);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/driverratecustomer", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Only the token is sent. The reply is parsed as DocumentsResponse.
	 */
	public static RequestHandle<DocumentsResponse> getDocuments(Context context, KeyValueWriter<DocumentsResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		RequestHandle<DocumentsResponse> requestHandle = new RequestHandle<DocumentsResponse>(context, ApiConfig.baseUrl, "/messages/driverdocuments", DocumentsResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * The four car fields are put as given, each under its own camelCase key.
	 */
	public static RequestHandle<GeneralResponse> addCar(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String licenseNo, String brand, String model, String carType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("licenseNo", licenseNo);
		params.put("brand", brand);
		params.put("model", model);
		params.put("carType", carType);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/addcar", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * The location goes out as "lat,lng".
	 */
	public static RequestHandle<GeneralResponse> updateLocation(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String location) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("location", location);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/updatelocation", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Dates as "yyyy-MM-dd", both days included.
	 */
	public static RequestHandle<StatementsResponse> getStatements(Context context, KeyValueWriter<StatementsResponse> keyValueWriter, String accessToken, String fromDate, String toDate) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("fromDate", fromDate);
		params.put("toDate", toDate);
		RequestHandle<StatementsResponse> requestHandle = new RequestHandle<StatementsResponse>(context, ApiConfig.baseUrl, "/messages/driverstatements", StatementsResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}
}
