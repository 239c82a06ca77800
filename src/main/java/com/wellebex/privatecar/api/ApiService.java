/*
 * Builds the customer app's server calls: sign-up and verification, access tokens, account
 * details, nearby drivers, trip request, cancel, rating and driver position, promo codes, ads,
 * configs, fares, options, messages and a distance-matrix lookup. Every method is static and
 * independent. Each one fills a fresh HashMap of parameters, hands it to a new RequestHandle with
 * a path and a response class, calls execute, and returns that started handle. The parsed reply
 * reaches the caller's KeyValueWriter. No state is shared between calls. Most calls need an
 * access_token, but the two registrations, verifyUser, requestAccessToken, forgotPassword,
 * getConfigs and the distance lookup send none.
 */
package com.wellebex.privatecar.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.wellebex.privatecar.ApiConfig;
import com.wellebex.privatecar.models.entities.PrivateCarLocation;
import com.wellebex.privatecar.models.enums.AddressType;
import com.wellebex.privatecar.models.requests.TripRequest;
import com.wellebex.privatecar.models.responses.AccessTokenResponse;
import com.wellebex.privatecar.models.responses.AdResponse;
import com.wellebex.privatecar.models.responses.AdsResponse;
import com.wellebex.privatecar.models.responses.ConfigResponse;
import com.wellebex.privatecar.models.responses.CustomerAccountDetailsResponse;
import com.wellebex.privatecar.models.responses.CustomerTripsResponse;
import com.wellebex.privatecar.models.responses.DistanceMatrixResponse;
import com.wellebex.privatecar.models.responses.FaresResponse;
import com.wellebex.privatecar.models.responses.GeneralResponse;
import com.wellebex.privatecar.models.responses.LocationResponse;
import com.wellebex.privatecar.models.responses.MessagesResponse;
import com.wellebex.privatecar.models.responses.NearDriversResponse;
import com.wellebex.privatecar.models.responses.OptionsResponse;
import com.wellebex.privatecar.models.responses.PromoCodeResponse;
import com.wellebex.privatecar.models.responses.SimpleResponse;
import com.wellebex.privatecar.models.responses.TripRequestResponse;
import com.wellebex.privatecar.utils.CacheHelper;
import com.wellebex.privatecar.utils.DateHelper;
import com.wellebex.privatecar.utils.KeyValueWriter;
import com.wellebex.privatecar.utils.RequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Static request helpers. Each one builds a string-keyed parameter map, starts the request at once
 * against ApiConfig.baseUrl, and returns the handle. Results go to the given KeyValueWriter. Key
 * names and their casing differ between endpoints (FirstName, access_token, tripId), so they must
 * match each endpoint exactly.
 */
public class ApiService {

	/**
	 * Sends the five account fields under capitalised keys (FirstName, Password and so on) and
	 * parses the reply as GeneralResponse. No access token is sent, since the account does not
	 * exist yet.
	 */
	public static RequestHandle<GeneralResponse> registerCustomer(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String firstName, String lastName, String email, String password, String mobile) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FirstName", firstName);
		params.put("LastName", lastName);
		params.put("Email", email);
		params.put("Password", password);
		params.put("Mobile", mobile);
		// Plain and social sign-up share the /messages/regcustomer path. Here RegisterType is "1",
		// while registerSocialCustomer sends "2". Only this variant sends GrantType.
		params.put("RegisterType", "1");
		params.put("GrantType", "password");
		// The constructor order is context, base URL, path, response class, writer, parameters.
		// The handle parses the reply into the class given here, so that class has to match the
		// generic type the writer expects.
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/regcustomer", GeneralResponse.class, keyValueWriter, params);
		// execute runs before the handle is returned, so the request is already under way when the
		// caller receives it. Nothing here calls execute a second time.
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Takes no password. The account is identified by provider, id and token instead. The reply is
	 * parsed as AccessTokenResponse, but the writer is typed Object, so the caller must cast what
	 * it receives.
	 */
	public static RequestHandle<Object> registerSocialCustomer(Context context, KeyValueWriter<Object> keyValueWriter, String firstName, String lastName, String email, String mobile, String provider, String id, String token) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("FirstName", firstName);
		params.put("LastName", lastName);
		params.put("Email", email);
		params.put("Id", id);
		params.put("Token", token);
		params.put("Provider", provider);
		params.put("Mobile", mobile);
		params.put("RegisterType","2");
		// The raw RequestHandle is what lets AccessTokenResponse.class be paired with a
		// KeyValueWriter of Object.
		RequestHandle requestHandle = new RequestHandle(context, ApiConfig.baseUrl, "/messages/regcustomer", AccessTokenResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Only the token is sent. No customer id goes with this request.
	 */
	public static RequestHandle<CustomerAccountDetailsResponse> getCustomerAccountDetails(Context context, KeyValueWriter<CustomerAccountDetailsResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		RequestHandle<CustomerAccountDetailsResponse> requestHandle = new RequestHandle<CustomerAccountDetailsResponse>(context, ApiConfig.baseUrl, "/messages/customeraccountdetails", CustomerAccountDetailsResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Both keys are lower snake case here, unlike the capitalised CustomerId used by the
	 * trip-history and promo calls.
	 */
	public static RequestHandle<GeneralResponse> updateGcmToken(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String gcmToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("gcm_token", gcmToken);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/updategcmtoken", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * A null location throws on toString before any request is made. carType goes out exactly as
	 * given.
	 */
	public static RequestHandle<NearDriversResponse> getNearDrivers(Context context, KeyValueWriter<NearDriversResponse> keyValueWriter, String accessToken, PrivateCarLocation location, String carType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		// The location goes out in PrivateCarLocation's toString form, so changing that method
		// changes this request.
		params.put("location", location.toString());
		params.put("carType", carType);
		RequestHandle<NearDriversResponse> requestHandle = new RequestHandle<NearDriversResponse>(context, ApiConfig.baseUrl, "/messages/neardrivers", NearDriversResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * This is the only call here that sends client_id, client_secret and grant_type "verify". It
	 * needs no access token.
	 */
	public static RequestHandle<AccessTokenResponse> verifyUser(Context context, KeyValueWriter<AccessTokenResponse> keyValueWriter, String email, String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("client_secret", "YOUR_CLIENT_SECRET");
		// The same lower-case grant_type key is "password" in requestAccessToken. registerCustomer
		// instead uses the capitalised GrantType.
		params.put("grant_type", "verify");
		params.put("email", email);
		// The email and code are put exactly as passed. Nothing here trims or checks them.
		params.put("code", code);
		RequestHandle<AccessTokenResponse> requestHandle = new RequestHandle<AccessTokenResponse>(context, ApiConfig.baseUrl, "/messages/verifyuser", AccessTokenResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Fetches the trips for the given customer id, which is sent alongside the token.
	 */
	public static RequestHandle<CustomerTripsResponse> getCustomerTrips(Context context, KeyValueWriter<CustomerTripsResponse> keyValueWriter, String accessToken, int customerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		// Integers go out as decimal strings, e.g. 42 becomes "42".
		params.put("CustomerId", "" + customerId);
		RequestHandle<CustomerTripsResponse> requestHandle = new RequestHandle<CustomerTripsResponse>(context, ApiConfig.baseUrl, "/messages/customertrips", CustomerTripsResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Sends the same token and CustomerId pair as getCustomerTrips, plus the promo code exactly as
	 * entered.
	 */
	public static RequestHandle<PromoCodeResponse> activatePromoCode(Context context, KeyValueWriter<PromoCodeResponse> keyValueWriter, String accessToken, int customerId, String promoCode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("CustomerId", "" + customerId);
		params.put("PromoCode", promoCode);
		RequestHandle<PromoCodeResponse> requestHandle = new RequestHandle<PromoCodeResponse>(context, ApiConfig.baseUrl, "/messages/activatepromocode", PromoCodeResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Pickup place, its location, car type, payment type and destination type must be non-null, or
	 * this throws before any request is made. The destination place is read only for
	 * AddressType.ADDRESS, and the pickup time only when pickup is not immediate.
	 */
	public static RequestHandle<TripRequestResponse> requestTrip(Context context, KeyValueWriter<TripRequestResponse> keyValueWriter, String accessToken, int userId, TripRequest tripRequest) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		// This endpoint expects the lower snake case key customer_id. getCustomerTrips sends the
		// same kind of id as CustomerId.
		params.put("customer_id", "" + userId);
		params.put("pickup_address", tripRequest.getPickupPlace().getFullAddress());
		// Car type and payment type go out as whatever their getValue returns. This method does
		// not map them itself.
		params.put("service_type", tripRequest.getCarType().getValue());
		params.put("payment_type", tripRequest.getPaymentType().getValue());
		// address_type is "1" on every trip request, whatever the destination type is.
		params.put("address_type", "1");
		// Sent as "lat,lng" with no space, e.g. 30.5 and 31.25 give "30.5,31.25".
		params.put("pickup_location", tripRequest.getPickupPlace().getLocation().getLat() + "," + tripRequest.getPickupPlace().getLocation().getLng());
		// A boolean is sent as "1" or "0". The same flag also decides, further down, whether a
		// pickup time is added.
		params.put("pickup_now", tripRequest.isPickupNow() ? "1" : "0");
		params.put("destination_type", tripRequest.getDestinationType().getValue());
		// Notes and pickup details are put even when they are null or empty.
		params.put("notes_for_driver", tripRequest.getNotes());
		params.put("pickup_address_notes", tripRequest.getPickupDetails());
		// Destination coordinates, address and the three estimates are sent only for an address
		// destination. Otherwise none of these keys appear.
		if (tripRequest.getDestinationType() == AddressType.ADDRESS) {
			params.put("destination_location", tripRequest.getDestinationPlace().getLocation().getLat() + "," + tripRequest.getDestinationPlace().getLocation().getLng());
			// The estimates are converted by string concatenation, so each goes out in its Java
			// string form. For example, an int 12 becomes "12".
			params.put("estimate_distance", "" + tripRequest.getEstimateDistance());
			params.put("estimate_fare", "" + tripRequest.getEstimateFare());
			params.put("estimate_time", "" + tripRequest.getEstimateTime());
			// The destination place must be non-null on this branch, or getFullAddress throws and
			// no request is made.
			params.put("destination_address", tripRequest.getDestinationPlace().getFullAddress());
		}
		// Only scheduled pickups carry a time. It uses a 24-hour clock with seconds, and its
		// fields are zero-padded.
		if (!tripRequest.isPickupNow()) {
			// getPickupTime is read only on this branch, so an immediate pickup may leave it
			// unset.
			params.put("pickup_date_time", DateHelper.formatDate(tripRequest.getPickupTime(), "yyyy-MM-dd HH:mm:ss"));
		}
		RequestHandle<TripRequestResponse> requestHandle = new RequestHandle<TripRequestResponse>(context, ApiConfig.baseUrl, "/messages/requesttrip", TripRequestResponse.class, keyValueWriter, params);
		// trip requests wait for a driver, so they get a longer timeout (ms)
		requestHandle.setTimeout(240000);
		// Every other call here keeps RequestHandle's default timeout.
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Sends only the token and a camelCase tripId. DriverApi.cancelTrip targets a different path
	 * and also sends driver and car ids.
	 */
	public static RequestHandle<Object> cancelTrip(Context context, KeyValueWriter<Object> keyValueWriter, String accessToken, int tripId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("tripId", "" + tripId);
		// The response is parsed as GeneralResponse even though the handle is declared with
		// Object.
		RequestHandle requestHandle = new RequestHandle(context, ApiConfig.baseUrl, "/messages/customercanceltrip", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Each call makes one request for the driver's current position. Following the driver over
	 * time means calling this again.
	 */
	public static RequestHandle<Object> getTripDriverLocation(Context context, KeyValueWriter<Object> keyValueWriter, String accessToken, int tripId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("tripId", "" + tripId);
		// The response is parsed as LocationResponse but reaches the writer typed as Object.
		RequestHandle requestHandle = new RequestHandle(context, ApiConfig.baseUrl, "/messages/tripdriverlocation", LocationResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * The rating is a float. Whether a reason id or a free-text comment goes with it depends on
	 * whether comment is null.
	 */
	public static RequestHandle<Object> rateDriver(Context context, KeyValueWriter<Object> keyValueWriter, String accessToken, int tripId, float rate, String reasonId, String comment) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("tripId", "" + tripId);
		// The float is sent in Java's string form, e.g. 4f becomes "4.0" and 3.5f becomes "3.5".
		params.put("rate", "" + rate);
		// Exactly one of reasonId or comment is sent. A non-null comment wins and reasonId is
		// dropped. If comment is null, reasonId is sent even when it is null too.
		if( comment == null) {
			params.put("reasonId", reasonId);
		} else {
			params.put("comment", comment);
		}
		RequestHandle requestHandle = new RequestHandle(context, ApiConfig.baseUrl, "/messages/customerratedriver", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Parses the reply as a single AdResponse. getAds, just below, parses a list-shaped
	 * AdsResponse from a different path.
	 */
	public static RequestHandle<AdResponse> getRandomAd(Context context,KeyValueWriter<AdResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		RequestHandle<AdResponse> requestHandle = new RequestHandle<AdResponse>(context, ApiConfig.baseUrl, "/messages/getrandomad", AdResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	public static RequestHandle<AdsResponse> getAds(Context context, KeyValueWriter<AdsResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		RequestHandle<AdsResponse> requestHandle = new RequestHandle<AdsResponse>(context, ApiConfig.baseUrl, "/messages/getads", AdsResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Only the access token is sent. No trip id is passed.
	 */
	public static RequestHandle<SimpleResponse> stopTripRequest(Context context, KeyValueWriter<SimpleResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		// This is the only call here that parses its reply as SimpleResponse.
		RequestHandle<SimpleResponse> requestHandle = new RequestHandle<SimpleResponse>(context, ApiConfig.baseUrl, "/messages/stoptriprequest", SimpleResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * This is the only call here whose map stays empty. It needs neither credentials nor an access
	 * token.
	 */
	public static RequestHandle<ConfigResponse> getConfigs(Context context, KeyValueWriter<ConfigResponse> keyValueWriter) {
		Map<String, Object> params = new HashMap<String, Object>();
		RequestHandle<ConfigResponse> requestHandle = new RequestHandle<ConfigResponse>(context, ApiConfig.baseUrl, "/messages/getconfigs", ConfigResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Exchanges username and password for a token. userType is sent as given. The reply is parsed
	 * as AccessTokenResponse but delivered to an Object writer.
	 */
	public static RequestHandle<Object> requestAccessToken(Context context, KeyValueWriter<Object> keyValueWriter, String username, String password, String userType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", password);
		params.put("userType", userType);
		RequestHandle requestHandle = new RequestHandle(context, ApiConfig.baseUrl, "/messages/token", AccessTokenResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Only the email is sent. The user needs no token because they cannot sign in.
	 */
	public static RequestHandle<GeneralResponse> forgotPassword(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String email) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/forgotpassword", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * The current and new passwords are both sent under camelCase keys, with the access token,
	 * exactly as passed.
	 */
	public static RequestHandle<GeneralResponse> changePassword(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String currentPassword, String newPassword) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("currentPassword", currentPassword);
		params.put("newPassword", newPassword);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/changepassword", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Sends the message text with the token. getMessages, at the end of this file, reads messages
	 * back from a separate path.
	 */
	public static RequestHandle<GeneralResponse> sendMessage(Context context, KeyValueWriter<GeneralResponse> keyValueWriter, String accessToken, String message) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("message", message);
		RequestHandle<GeneralResponse> requestHandle = new RequestHandle<GeneralResponse>(context, ApiConfig.baseUrl, "/messages/sendmessage", GeneralResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * type is passed as given and selects which option list the server returns.
	 */
	public static RequestHandle<OptionsResponse> getOptions(Context context, KeyValueWriter<OptionsResponse> keyValueWriter, String accessToken, String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		params.put("type", type);
		RequestHandle<OptionsResponse> requestHandle = new RequestHandle<OptionsResponse>(context, ApiConfig.baseUrl, "/messages/getoptions", OptionsResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * A null time is not sent.
	 */
	public static RequestHandle<FaresResponse> getFares(Context context, KeyValueWriter<FaresResponse> keyValueWriter, String accessToken, String serviceType, String time) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		// Uses the same service_type key that requestTrip fills from the car type's getValue.
		params.put("service_type", serviceType);
		params.put("time", time);
		RequestHandle<FaresResponse> requestHandle = new RequestHandle<FaresResponse>(context, ApiConfig.baseUrl, "/messages/getfares", FaresResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Asks the distance-matrix service (ApiConfig.distanceMatrixUrl, so the tag is "") for the
	 * road distance and time between the origin and the destination's "lat,lng".
	 */
	public static RequestHandle<Object> requestDistanceMatrix(Context context, KeyValueWriter<Object> keyValueWriter, String destination, LatLng origin) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The origin is formatted by CacheHelper.formatLatLng. The destination must already be a
		// formatted string from the caller.
		params.put("origins", CacheHelper.formatLatLng(origin));
		params.put("destinations", destination);
		// Here the base is distanceMatrixUrl and the path is empty, so the request goes to that
		// URL itself rather than under /messages.
		RequestHandle requestHandle = new RequestHandle(context, ApiConfig.distanceMatrixUrl, "", DistanceMatrixResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}

	/**
	 * Only the token is sent. The reply is parsed as MessagesResponse.
	 */
	public static RequestHandle<MessagesResponse> getMessages(Context context, KeyValueWriter<MessagesResponse> keyValueWriter, String accessToken) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken);
		RequestHandle<MessagesResponse> requestHandle = new RequestHandle<MessagesResponse>(context, ApiConfig.baseUrl, "/messages/getmessages", MessagesResponse.class, keyValueWriter, params);
		requestHandle.execute();
		return requestHandle;
	}
}
