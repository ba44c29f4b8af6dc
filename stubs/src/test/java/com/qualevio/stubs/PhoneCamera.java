package com.qualevio.stubs;

import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera (registered in robolectric.properties): Robolectric's camera
 * hands takePicture an empty array; this one hands it a real JPEG of what its lens sees, the
 * phone's picture file.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	/** The phone whose picture file the lens sees. */
	static Phone phone;
	@RealObject
	Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Android calls these callbacks later and calls raw too, but this stub calls shutter and
		// then jpeg at once, on the calling thread, and never calls raw.
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(jpeg(), camera);
		}
	}

	static byte[] jpeg() {
		try {
			BufferedImage seen = ImageIO.read(phone.picture);
			BufferedImage rgb = new BufferedImage(seen.getWidth(), seen.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(seen, 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(rgb, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
