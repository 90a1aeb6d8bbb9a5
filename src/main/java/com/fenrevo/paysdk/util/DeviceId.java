/*
 * Builds one process-wide device id on first construction. It reuses a validated UUID saved in
 * hcplaydata.txt through FileStorage; failing that, it derives one from ANDROID_ID and the serial,
 * or else makes a random one, and saves any id that was not restored. getDeviceId reads the shared
 * value, so a DeviceId must be constructed first. Md5Util supplies the hex hash that FileStorage
 * uses as its checksum.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceId {
	/**
	 * Volatile so that the null test outside the lock sees a fully set UUID.
	 */
	protected static volatile UUID deviceUuid;
	protected static boolean restoredFromFile;


	public DeviceId(Context context) {
		if (deviceUuid == null) {
			synchronized (DeviceId.class) {
				if (deviceUuid == null) {
					restoredFromFile = false;
					String deviceId = null;

					String savedId = FileStorage.readFile(context,
							"hcplaydata.txt", true, true);
					if (savedId != null) {
						savedId = savedId.replace("\n", "").replace("\r", "");
					}
					if (savedId != null) {
						try {
							deviceUuid = UUID.fromString(savedId);
							deviceId = deviceUuid.toString();
							restoredFromFile = true;
						} catch (IllegalArgumentException e) {
							// not an id: a new one is made below and written over the file
						}
					}

					if (null == deviceId) {
						try {
							final String serialNumber = Build.class
									.getField("SERIAL").get(null).toString();
							final String androidId = Settings.Secure.getString(
									context.getContentResolver(),
									Settings.Secure.ANDROID_ID);
							deviceUuid = UUID.nameUUIDFromBytes(
									(androidId + serialNumber).getBytes("utf8"));
						} catch (Exception ex) {
							deviceUuid = UUID.randomUUID();
						}
						restoredFromFile = false;
					}

				}
			}
		}

		// Runs on every construction: until a write succeeds, each new DeviceId retries the save,
		// and a success sets the flag so later ones skip it.
		if (false == restoredFromFile && null != deviceUuid) {
			restoredFromFile = FileStorage.writeFile(context,
					"hcplaydata.txt", deviceUuid.toString(), true,
					true);
		}
	}
	
	public String getDeviceId(){
        return deviceUuid.toString();
    }

	public final static class Md5Util {

		public static final String toMd5Hex(byte[] source) {
			char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'a', 'b', 'c', 'd', 'e', 'f' };
			char str[] = null;
			try {
				MessageDigest mdInst = MessageDigest
						.getInstance("MD5");

				mdInst.update(source);

				byte[] md = mdInst.digest();

				int j = md.length;
				str = new char[j * 2];
				int k = 0;
				for (int i = 0; i < j; i++) {
					byte byte0 = md[i];
					// Each byte gives two hex digits, high nibble first; 0xA5 becomes 'a' then
					// '5', so the 16-byte digest yields 32 characters.
					str[k++] = hexDigits[byte0 >>> 4 & 0xf];
					str[k++] = hexDigits[byte0 & 0xf];
				}
			} catch (Exception e) {
				return null;
			}

			return new String(str);
		}
	}
}
