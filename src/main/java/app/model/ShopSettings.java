package app.model;

/**
 * Price-check limits from the device registration: the largest distance to a shop in metres, how
 * many minutes a found shop is kept, and the server's message for the scan screen.
 */
public class ShopSettings {

	private double maxDistance;
	private double maxMinutes;
	private String message;

	public ShopSettings(double maxDistance, double maxMinutes, String message) {
		this.maxDistance = maxDistance;
		this.maxMinutes = maxMinutes;
		this.message = message;
	}

	public double getMaxDistance() {
		return maxDistance;
	}

	public double getCacheTime() {
		return maxMinutes;
	}

	public String getMessage() {
		return message;
	}
}
