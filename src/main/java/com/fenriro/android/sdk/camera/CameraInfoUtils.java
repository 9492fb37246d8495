/*
 * Static helpers that turn Camera2 constants and per-camera characteristics into readable text for
 * diagnostics, plus a DebugInfo record that gathers device, camera and preview facts and renders
 * them as one report. Each per-camera query reads CameraCharacteristics from the given
 * CameraManager by id and passes CameraAccessException up to the caller. The stream helpers share
 * getStreamConfigurationMap, and their output goes through sizesToString or joinFormats and
 * pixelFormatToString. ImageData and PlaneData copy only the format, plane count, strides and
 * buffer capacity from an Image, so DebugInfo.setPreviewImage keeps those numbers without keeping
 * a reference to the Image.
 */
package com.fenriro.android.sdk.camera;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.core.HardwareClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

final class CameraInfoUtils {

	private static final HashSet<String> ignoredKeys = new HashSet<>();
	static {
		ignoredKeys.add("android.jpeg.gpsLocation");
		ignoredKeys.add("samsung.android");
	}

	/**
	 * Scans the array and returns true at the first entry equal to
	 * REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE; an empty array returns false.
	 */
	public static boolean hasBackwardCompatibleCapability(@NonNull final int[] capabilities) {
		for (int capability : capabilities) {
			if (capability == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes 1 to 5 get fixed names; any other value, including 0 or a negative one, becomes
	 * UnknownError[n], so 9 gives "UnknownError[9]".
	 */
	@NonNull
	public static String describeCameraError(final int n) {
		switch (n) {
		case 1:
			return "ERROR_CAMERA_IN_USE";

		case 2:
			return "ERROR_MAX_CAMERAS_IN_USE";

		case 3:
			return "CameraDevice.StateCallback.ERROR_CAMERA_DISABLED";

		case 4:
			return "CameraDevice.StateCallback.ERROR_CAMERA_DEVICE";

		case 5:
			return "CameraDevice.StateCallback.ERROR_CAMERA_SERVICE";

		default:
			return "UnknownError[" + n + ']';
		}
	}

	/**
	 * A null value, or any facing outside the three known constants, falls through to the
	 * UNKNOWN_FACING text, so null yields "UNKNOWN_FACING = null".
	 */
	static String lensFacingToString(@Nullable final Integer lensFacing) {
		if (lensFacing != null) {
			switch (lensFacing) {
			case CameraCharacteristics.LENS_FACING_FRONT:
				return "LENS_FACING_FRONT";

			case CameraCharacteristics.LENS_FACING_BACK:
				return "LENS_FACING_BACK";

			case CameraCharacteristics.LENS_FACING_EXTERNAL:
				return "LENS_FACING_EXTERNAL";
			}
		}
		return "UNKNOWN_FACING = " + lensFacing;
	}

	/**
	 * The separator is set only after the first item is written, so two formats give "A, B" with
	 * no leading comma, and an empty array gives an empty string.
	 */
	private static String joinFormats(@NonNull final int[] formats) {
		final StringBuilder s = new StringBuilder();
		String sep = "";
		for (int format : formats) {
			s.append(sep).append(pixelFormatToString(format));
			sep = ", ";
		}
		return s.toString();
	}

	/**
	 * ImageFormat and PixelFormat constants share one switch, and the Image. or Pixel. prefix
	 * shows which family matched; any unmatched code f is printed as UNKNOWN[0x...] with f in
	 * lowercase hex.
	 */
	static String pixelFormatToString(final int f) {
		switch (f) {
        case ImageFormat.YUV_420_888:
            return "Image.YUV_420_888";
		case ImageFormat.DEPTH16:
			return "Image.DEPTH16";
		case ImageFormat.DEPTH_JPEG:
			return "Image.DEPTH_JPEG";
		case ImageFormat.DEPTH_POINT_CLOUD:
			return "Image.DEPTH_POINT_CLOUD";
		case ImageFormat.FLEX_RGB_888:
			return "Image.FLEX_RGB_888";
		case ImageFormat.FLEX_RGBA_8888:
			return "Image.FLEX_RGBA_8888";
		case ImageFormat.HEIC:
			return "Image.HEIC";
		case ImageFormat.JPEG:
			return "Image.JPEG";
		case ImageFormat.NV16:
			return "Image.NV16";
		case ImageFormat.NV21:
			return "Image.NV21";
		case ImageFormat.PRIVATE:
			return "Image.PRIVATE";
		case ImageFormat.RAW10:
			return "Image.RAW10";
		case ImageFormat.RAW12:
			return "Image.RAW12";
		// RAW_DEPTH is not a public ImageFormat constant
		case 4098:
			return "Image.RAW_DEPTH";
		case ImageFormat.RAW_PRIVATE:
			return "Image.RAW_PRIVATE";
		case ImageFormat.RAW_SENSOR:
			return "Image.RAW_SENSOR";
		case ImageFormat.Y8:
			return "Image.Y8";
		// Y16 is not a public ImageFormat constant
		case 540422489:
			return "Image.Y16";
		case ImageFormat.YV12:
			return "Image.YV12";
		case ImageFormat.YUV_422_888:
			return "Image.YUV_422_888";
		case ImageFormat.YUV_444_888:
			return "Image.YUV_444_888";
		case ImageFormat.YUY2:
			return "Image.YUY2";
		case PixelFormat.A_8:
			return "Pixel.A_8";
		case PixelFormat.L_8:
			return "Pixel.L_8";
		case PixelFormat.LA_88:
			return "Pixel.LA_88";
		case PixelFormat.RGBA_4444:
			return "Pixel.RGBA_4444";
		case PixelFormat.RGBA_5551:
			return "Pixel.RGBA_5551";
		case PixelFormat.RGBA_8888:
			return "Pixel.RGBA_8888";
		case PixelFormat.RGBX_8888:
			return "Pixel.RGBX_8888";
		case PixelFormat.RGB_332:
			return "Pixel.RGB_332";
		case PixelFormat.RGB_565:
			return "Pixel.RGB_565";
		case PixelFormat.RGB_888:
			return "Pixel.RGB_888";
		default:
			return "UNKNOWN[0x" + Integer.toHexString(f) + ']';
		}
	}

	/**
	 * Narrower than pixelFormatToString: only YUV_420_888 and RGBA_8888 get names, and every other
	 * code is shown in decimal as UnknownFormat[n].
	 */
	@NonNull
	public static String imageFormatToString(int format) {
		switch (format) {
			case ImageFormat.YUV_420_888:
				return "ImageFormat.YUV_420_888";
			case PixelFormat.RGBA_8888:
				return "PixelFormatType.RGBA_8888";
			default:
				return "UnknownFormat[" + format + ']';
		}
	}

	// Horizontal field of view in degrees for each available focal length
	static String getFocalLengths(final CameraManager mgr, final String id) throws CameraAccessException {
		// Each value is 2 * atan(sensorWidth / 2 / focalLength) converted to degrees. For a sensor
		// 6.0 mm wide and a 4.0 mm lens, atan(0.75) ≈ 0.6435 rad, doubled ≈ 1.287 rad ≈ 73.74. The
		// English locale makes the decimal separator always a dot.
		final CameraCharacteristics ch = mgr.getCameraCharacteristics(id);
		final float[] lens = ch.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
		final SizeF sensorSize = ch.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
		final StringBuilder s = new StringBuilder();
		// If the sensor size or the focal lengths are missing or empty, the result is an empty
		// string rather than null.
		if (sensorSize != null && lens != null && lens.length > 0) {
			String sep = "";
			for (float focalLength : lens) {
				double fw = Math.toDegrees(Math.atan(sensorSize.getWidth() * 0.5f / focalLength) * 2);
				s.append(sep).append(String.format(Locale.ENGLISH, "%.2f", fw));
				sep = ", ";
			}
		}
		return s.toString();
	}

	private static StreamConfigurationMap getStreamConfigurationMap(final CameraManager mgr, final String id) throws CameraAccessException {
		// Shared by all the stream-configuration helpers; it fetches the characteristics again on
		// every call.
		return mgr.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
	}

	static Integer getLensFacing(final CameraManager mgr, final String id) throws CameraAccessException {
		return mgr.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
	}

    static String getTargetFpsRanges(final CameraManager mgr, final String id) throws CameraAccessException {
        final Range<Integer>[] ranges = mgr.getCameraCharacteristics(id)
                .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // Returns null when the device reports no target FPS ranges; otherwise returns
        // Arrays.toString of the range array.
        return ranges == null ? null : Arrays.toString(ranges);
    }

	static String getInputFormatsText(final CameraManager mgr, final String id) throws CameraAccessException {
		final StreamConfigurationMap m = getStreamConfigurationMap(mgr, id);
		return joinFormats(m.getInputFormats());
	}

	static int getMaxAeRegions(final CameraManager mgr, final String id) throws CameraAccessException {
		final Integer v = mgr.getCameraCharacteristics(id).get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
		// A missing key is reported as 0 AE regions.
		return v == null ? 0 : v;
	}

	static float getMaxDigitalZoom(final CameraManager mgr, final String id) throws CameraAccessException {
		final Float v = mgr.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
		// A missing key defaults to 1, meaning no digital zoom beyond 1x.
		return v == null ? 1f : v;
	}

	/**
	 * Returns the raw format codes; getOutputFormatsText renders the same list as readable text
	 * through joinFormats.
	 */
	static int[] getOutputFormats(final CameraManager mgr, final String id) throws CameraAccessException {
		final StreamConfigurationMap m = getStreamConfigurationMap(mgr, id);
		return m.getOutputFormats();
	}


	static String getOutputFormatsText(final CameraManager mgr, final String id) throws CameraAccessException {
		final StreamConfigurationMap m = getStreamConfigurationMap(mgr, id);
		return joinFormats(m.getOutputFormats());
	}

	static String getOutputSizesForFormat(final CameraManager mgr, final String id, final int format) throws CameraAccessException {
		final StreamConfigurationMap m = getStreamConfigurationMap(mgr, id);
		final Size[] sizes = m.getOutputSizes(format);
		return sizesToString(sizes);
	}

	static String getOutputSizesForImageReader(final CameraManager mgr, final String id) throws CameraAccessException {
		final StreamConfigurationMap m = getStreamConfigurationMap(mgr, id);
		// Asks for the sizes the camera can stream to an ImageReader, independent of any pixel
		// format, and summarizes them with sizesToString.
		final Size[] sizes = m.getOutputSizes(ImageReader.class);
		return sizesToString(sizes);
	}

	static String getSensorOrientation(final CameraManager mgr, final String id) throws CameraAccessException {
		final Integer v = mgr.getCameraCharacteristics(id).get(CameraCharacteristics.SENSOR_ORIENTATION);
		// Returns null rather than a string when the orientation key is absent.
		return v == null ? null : v.toString();
	}

	/**
	 * Returns true as soon as any id's LENS_FACING equals facing.getValue(). Ids with no reported
	 * facing are skipped, an empty array returns false, and a CameraAccessException on any id ends
	 * the whole check.
	 */
	static boolean hasLensFacing(final CameraManager mgr, final String[] ids, final CameraFacing facing) throws CameraAccessException {
		for (String id : ids) {
			final Integer v = getLensFacing(mgr, id);
			if (v != null && v == facing.getValue()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Max and min follow Camera2.SIZE_COMPARATOR. The VGA, HD and FHD flags use Size.equals, so
	 * only an exact width-by-height match counts: a portrait 720x1280 entry leaves HD false. Null
	 * or empty input gives "[ ]".
	 */
	private static String sizesToString(@Nullable final Size[] sizes) {
		if (sizes != null && sizes.length > 0) {
			final List<Size> sizeList = Arrays.asList(sizes);
			final Size max = Collections.max(sizeList, Camera2.SIZE_COMPARATOR);
			final Size min = Collections.min(sizeList, Camera2.SIZE_COMPARATOR);
			final boolean hasVGA = sizeList.contains(new Size(640, 480));
			final boolean hasHD = sizeList.contains(new Size(1280, 720));
			final boolean hasFHD = sizeList.contains(new Size(1920, 1080));
			return "[ Max=" + max.toString()
					+ ", Min=" + min.toString()
					+ ", VGA(640x480)=" + hasVGA
					+ ", HD(1280x720)=" + hasHD
					+ ", FHD(1920x1080)=" + hasFHD
					+ " ]";
		}
		return "[ ]";
	}

	/**
	 * Holds one plane's row stride, pixel stride and buffer capacity; bufferSize stays null when
	 * the plane has no buffer.
	 */
	private static class PlaneData {

		private Integer bufferSize;
		private int rowStride;
		private int pixelStride;

		private PlaneData(@NonNull final Image.Plane plane) {
			rowStride = plane.getRowStride();
			pixelStride = plane.getPixelStride();
			bufferSize = plane.getBuffer() != null ? plane.getBuffer().capacity() : null;
		}

		@NonNull
		@Override
		public String toString() {
			return "Plane{size=" + bufferSize + ", rowS=" + rowStride + ", pixelS=" + pixelStride + '}';
		}
	}

	private static class ImageData {

		/**
		 * Null when getPlanes returns null; in that case planes also stays empty.
		 */
		final Integer planesCount;
		final int format;
		final List<PlaneData> planes = new ArrayList<>();

		public ImageData(@NonNull final Image image) {
			format = image.getFormat();
			planesCount = image.getPlanes() != null ? image.getPlanes().length : null;
			Image.Plane[] planeArray = image.getPlanes();
			if (planeArray != null) {
				for (Image.Plane plane : planeArray) {
					planes.add(new PlaneData(plane));
				}
			}
		}

		@NonNull
		@Override
		public String toString() {
			return "ImageData{" +
					" format=" + pixelFormatToString(format) +
					", planesNum=" + planesCount +
					", planes=" + planes +
					'}';
		}
	}


	/**
	 * Callers fill these fields directly. They start as empty strings, an empty array or null, so
	 * toString can render a partial report at any time.
	 */
	static class DebugInfo {

		boolean supportsFrontCamera = false;
		boolean supportsBackCamera = false;
		String[] cameraIds = new String[0];
		String previewFormat = "";
		String cameraInfo = "";
		String openedCameraId = "";
		Size screenResolution = null;
		Size previewSize = null;
		ImageData previewImage;
		HardwareClass hardwareClass = null;

		public void setPreviewImage(@NonNull final Image image) {
			previewImage = new ImageData(image);
		}

		@Override
		public String toString() {
			// Device lines come from android.os.Build. Camera lines begin with + when the value is
			// known and with - when it is empty or null.
			final StringBuilder result = new StringBuilder();

			result
					.append("information").append('\n')
					.append("Hardware.BOARD = ").append(Build.BOARD).append('\n')
					.append("Hardware.HARDWARE = ").append(Build.HARDWARE).append('\n')
					.append("Hardware.DEVICE = ").append(Build.DEVICE).append('\n')
					.append("Hardware.MODEL = ").append(Build.MODEL).append('\n')
					.append("Hardware.MANUFACTURER = ").append(Build.MANUFACTURER).append('\n')
					.append("Hardware.BRAND = ").append(Build.BRAND).append('\n')
					.append("HardwareClass = ").append(hardwareClass).append('\n').append('\n')
					.append("Camera information").append('\n');

			if (cameraIds.length > 0) {
				result
						.append("\n+ number of available camera = ").append(cameraIds.length)
						.append("\n+ available camera ids = ").append(Arrays.toString(cameraIds))
						.append("\n+ supports front camera = ").append(supportsFrontCamera)
						.append("\n+ supports back camera = ").append(supportsBackCamera);
			} else {
				result.append("\n- no available camera!").append(cameraIds.length);
			}

			result.append("\n");
			result.append(TextUtils.isEmpty(previewFormat) ? "\n- preview format is undefined" : "\n+ preview format = " + previewFormat);
			if (previewImage != null) {
				result.append("\n+ Preview image = ").append(previewImage);
			} else {
				result.append("\n- Preview image = null");
			}
			result.append(TextUtils.isEmpty(openedCameraId) ? "\n- no opened camera" : "\n+ opened camera id = [" + openedCameraId + ']');
			result.append(screenResolution == null ? "\n- screen resolution is undefined" : "\n+ screen resolution = " + screenResolution);
			result.append(previewSize == null ? "\n- preview size is undefined" : "\n+ preview resolution = " + previewSize);
			// No newline is added before cameraInfo, so any line break has to come from that text
			// itself.
			result.append(TextUtils.isEmpty(cameraInfo) ? "\n- no available camera info" : cameraInfo);

			return result.toString();
		}
	}
}
