/*
 * Immutable record of a decoded licence: product key, feature, optional app type, expiry and bound
 * device.
 */
package blob.model;

public class License {

	public final String productKey;
	public final String featureId;
	/**
	 * Null unless the licence text has an app line.
	 */
	public final String appType;
	/**
	 * Zero when the licence text names no expiry.
	 */
	public final long expiresAt;
	public final String deviceId;

	public License(String productKey, String featureId, String appType, long expiresAt, String deviceId) {
		this.productKey = productKey;
		this.featureId = featureId;
		this.appType = appType;
		this.expiresAt = expiresAt;
		this.deviceId = deviceId;
	}
}
