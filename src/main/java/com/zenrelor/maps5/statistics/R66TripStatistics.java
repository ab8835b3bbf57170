package com.zenrelor.maps5.statistics;

/**
 * Trip statistics as the engine reports them: distances in metres, times in seconds, speeds in
 * metres per second, and whether the user's units are metric.
 */
public class R66TripStatistics {
	private final double travelDistance;
	private final double totalDistance;
	private final int travelTime;
	private final int totalTime;
	private final double averageSpeed;
	private final double maxSpeed;
	private final boolean metric;

	public R66TripStatistics(double travelDistance, double totalDistance, int travelTime, int totalTime,
			double averageSpeed, double maxSpeed, boolean metric) {
		this.travelDistance = travelDistance;
		this.totalDistance = totalDistance;
		this.travelTime = travelTime;
		this.totalTime = totalTime;
		this.averageSpeed = averageSpeed;
		this.maxSpeed = maxSpeed;
		this.metric = metric;
	}

	public double getTravelDistance() {
		return travelDistance;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public int getTravelTime() {
		return travelTime;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public double getAverageSpeed() {
		return averageSpeed;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public boolean isMetric() {
		return metric;
	}
}
