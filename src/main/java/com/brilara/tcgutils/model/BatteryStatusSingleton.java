package com.brilara.tcgutils.model;

/**
 * Power state seen through the battery broadcasts. Until a broadcast says otherwise the battery
 * counts as fine and unplugged.
 */
public final class BatteryStatusSingleton {

	private static final BatteryStatusSingleton INSTANCE = new BatteryStatusSingleton();

	private volatile boolean batteryPlugged;
	private volatile boolean batteryOK = true;

	private BatteryStatusSingleton() {
	}

	public static BatteryStatusSingleton getInstance() {
		return INSTANCE;
	}

	public boolean isBatteryPlugged() {
		return batteryPlugged;
	}

	public void setBatteryPlugged(boolean batteryPlugged) {
		this.batteryPlugged = batteryPlugged;
	}

	public void setBatteryOK(boolean batteryOK) {
		this.batteryOK = batteryOK;
	}

	/**
	 * True when background work may run: the battery is not low, or the device is plugged in.
	 */
	public boolean isBatteryAvailable() {
		return batteryOK || batteryPlugged;
	}
}
