package blob.model;

// A licence that names the app type it is for
public final class AppBoundLicense extends License {

	public AppBoundLicense(String productKey, String featureId, String appType, long expiresAt, String deviceId) {
		super(productKey, featureId, appType, expiresAt, deviceId);
	}
}
