/*
 * Converts between dot-digit strings and Unicode braille characters, and sends cells to a USB
 * braille display. The conversions are plain bit arithmetic on the offset from U+2800.
 * device_sendData first packs its input into one byte per cell with toCellBytes. It then scans the
 * attached devices for an interface with a bulk OUT endpoint, asks for permission when needed, and
 * writes all bytes in one bulk transfer. The activity and the UsbManager are kept for the
 * permission request and for opening devices.
 */
package cn.evvetia.starlib.MainUI.Recommand;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;

/**
 * Braille cells and the USB braille display. A cell is a character of the Unicode braille block:
 * U+2800 plus one bit per raised dot (dot k is bit k-1). In text form a cell is its dot digits,
 * e.g. "125"; an empty cell is "0", and the cells of a run are separated by spaces.
 */
public class usbComm {
	private static final char BRAILLE_BASE = '\u2800';
	private static final String ACTION_USB_PERMISSION = "cn.evvetia.starlib.USB_PERMISSION";
	private static final int TIMEOUT_MS = 1000;

	private Activity mActivity;
	private UsbManager mUsbManager;

	public usbComm(Activity activity) {
		mActivity = activity;
		mUsbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Dot digits to one braille cell, e.g. "125" gives U+2813. Characters other than 1 to 8 are
	 * ignored.
	 */
	public String transDataToBrialle(String sPoint) {
		int bits = 0;
		for (int i = 0; i < sPoint.length(); i++) {
			char c = sPoint.charAt(i);
			if (c >= '1' && c <= '8') {
				// Dot 1 is bit 0, so "125" sets bits 0, 1 and 4: 1 + 2 + 16 = 0x13, which gives
				// U+2813. A repeated digit sets the same bit again.
				bits |= 1 << (c - '1');
			}
		}
		// With no valid digit the result is the blank cell, U+2800.
		return String.valueOf((char) (BRAILLE_BASE + bits));
	}

	/**
	 * Braille cells to their dot digits, e.g. U+2813 U+2809 gives "125 14". Characters outside
	 * the braille block are skipped.
	 */
	public String transCharToBin(String sBraille) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < sBraille.length(); i++) {
			int bits = sBraille.charAt(i) - BRAILLE_BASE;
			// The braille block spans U+2800 to U+28FF; a char below the base gives a negative
			// offset and is skipped.
			if (bits < 0 || bits > 0xff) {
				continue;
			}
			if (out.length() > 0) {
				out.append(' ');
			}
			out.append(cellDigits(bits));
		}
		return out.toString();
	}

	/**
	 * The dot digits of transCharToBin split per cell: "125 14" gives {"125", "14"}. Never an
	 * empty array: "" gives {""}.
	 */
	public String[] getArrPointFromBraille(String sData) {
		// Without trim, leading spaces would give an empty first element: " 125" would split to
		// {"", "125"}.
		return sData.trim().split("\\s+");
	}

	/**
	 * Sends cells to the first attached USB device with a bulk OUT endpoint, one byte of dot bits
	 * per cell. sData holds braille characters or dot digits separated by spaces. Returns false and
	 * sends nothing when no such device is attached or its permission is not yet granted (it is
	 * then asked for, so that a later send goes through).
	 */
	public boolean device_sendData(String sData) {
		byte[] data = toCellBytes(sData);
		// Nothing is sent when the input held no cell, or when the system gave no USB service.
		if (data.length == 0 || mUsbManager == null) {
			return false;
		}
		for (UsbDevice device : mUsbManager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface usbInterface = device.getInterface(i);
				UsbEndpoint endpoint = bulkOutEndpoint(usbInterface);
				if (endpoint == null) {
					continue;
				}
				// Permission is only requested here; the answer comes later as a broadcast, so
				// this call gives up and the caller has to send again.
				if (!mUsbManager.hasPermission(device)) {
					requestPermission(device);
					return false;
				}
				UsbDeviceConnection connection = mUsbManager.openDevice(device);
				if (connection == null) {
					return false;
				}
				try {
					// Passing true lets the system detach a kernel driver that holds the
					// interface.
					if (!connection.claimInterface(usbInterface, true)) {
						return false;
					}
					// bulkTransfer returns the number of bytes written, or a negative value on
					// error or timeout, so only a complete write counts as success.
					int sent = connection.bulkTransfer(endpoint, data, data.length, TIMEOUT_MS);
					connection.releaseInterface(usbInterface);
					return sent == data.length;
				} finally {
					// Runs on every way out of the try, including a failed claim.
					connection.close();
				}
			}
		}
		return false;
	}

	/**
	 * Bit 0 becomes the digit '1', so 0x13 gives "125". The blank cell is written "0" so it still
	 * takes its place between the spaces.
	 */
	private static String cellDigits(int bits) {
		if (bits == 0) {
			return "0";
		}
		StringBuilder digits = new StringBuilder();
		for (int dot = 0; dot < 8; dot++) {
			if ((bits & (1 << dot)) != 0) {
				digits.append((char) ('1' + dot));
			}
		}
		return digits.toString();
	}

	private static byte[] toCellBytes(String sData) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		boolean inCell = false;
		for (int i = 0; i < sData.length(); i++) {
			char c = sData.charAt(i);
			// A braille character becomes its byte at once, with no whitespace needed.
			if (c >= BRAILLE_BASE && c <= BRAILLE_BASE + 0xff) {
				out.write(c - BRAILLE_BASE);
			} else if (c >= '0' && c <= '8') {
				if (c != '0') {
					bits |= 1 << (c - '1');
				}
				inCell = true;
			} else if (Character.isWhitespace(c) && inCell) {
				out.write(bits);
				bits = 0;
				inCell = false;
			}
		}
		// The last cell has no whitespace after it, so it is written here.
		if (inCell) {
			out.write(bits);
		}
		return out.toByteArray();
	}

	private static UsbEndpoint bulkOutEndpoint(UsbInterface usbInterface) {
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			// The first bulk OUT endpoint of the interface is used; interrupt and IN endpoints are
			// passed over.
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
					&& endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				return endpoint;
			}
		}
		return null;
	}

	private void requestPermission(UsbDevice device) {
		// API 31 and later require a mutability flag on a PendingIntent, and FLAG_IMMUTABLE exists
		// only from API 23, hence the version check.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		// setPackage makes the broadcast explicit, so it goes only to this app.
		Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mActivity.getPackageName());
		mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mActivity, 0, intent, flags));
	}
}
