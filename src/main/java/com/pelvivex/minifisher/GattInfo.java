package com.pelvivex.minifisher;

import java.util.UUID;

public class GattInfo {
	// Client Characteristic Configuration descriptor (0x2902), written to enable notifications.
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
