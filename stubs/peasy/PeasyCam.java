/*
 * Stand-in for the PeasyCam library, which no package registry serves; written from the sketch's
 * calls alone. A camera that looks at the origin from a distance and sets itself before every
 * frame's draw(). Dragging the mouse turns it around the origin; the mouse wheel moves it nearer
 * or further, always kept between the minimum and maximum distance.
 */
package peasy;

import processing.core.PApplet;
import processing.event.MouseEvent;

public class PeasyCam {
	PApplet parent;

	double distance;
	double minimumDistance = 0, maximumDistance = Double.MAX_VALUE;

	// Turn about the vertical axis and about the camera's sideways axis, in radians.
	double yaw = 0, pitch = 0;

	public PeasyCam(PApplet parent, double distance) {
		this.parent = parent;
		this.distance = distance;

		parent.registerMethod("pre", this);
		parent.registerMethod("mouseEvent", this);
	}

	public void setMinimumDistance(double minimumDistance) {
		this.minimumDistance = minimumDistance;
		distance = Math.max(distance, minimumDistance);
	}

	public void setMaximumDistance(double maximumDistance) {
		this.maximumDistance = maximumDistance;
		distance = Math.min(distance, maximumDistance);
	}

	public void pre() {
		// The eye sits on a sphere around the origin. The up vector is the eye's direction turned a
		// further quarter turn in pitch, so it never lines up with the line of sight.
		float eyeX = (float) (distance * Math.sin(yaw) * Math.cos(pitch));
		float eyeY = (float) (distance * Math.sin(pitch));
		float eyeZ = (float) (distance * Math.cos(yaw) * Math.cos(pitch));
		float upX = (float) (-Math.sin(yaw) * Math.sin(pitch));
		float upY = (float) Math.cos(pitch);
		float upZ = (float) (-Math.cos(yaw) * Math.sin(pitch));

		parent.camera(eyeX, eyeY, eyeZ, 0, 0, 0, upX, upY, upZ);
	}

	public void mouseEvent(MouseEvent event) {
		if (event.getAction() == MouseEvent.DRAG) {
			// Half a turn for a drag across the window's width or height.
			yaw -= Math.PI * (parent.mouseX - parent.pmouseX) / parent.width;
			pitch -= Math.PI * (parent.mouseY - parent.pmouseY) / parent.height;
		} else if (event.getAction() == MouseEvent.WHEEL) {
			distance *= Math.pow(1.1, event.getCount());
			distance = Math.max(minimumDistance, Math.min(maximumDistance, distance));
		}
	}
}
