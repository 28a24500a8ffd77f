package com.pritatra.asarafian.kidsmusics;

import android.graphics.Color;

/**
 * Compares the colours read from the hotspot image.
 */
public class ColorTool {

	// True when each channel, alpha included, differs by at most tolerance
	public boolean closeMatch(int color1, int color2, int tolerance) {
		return Math.abs(Color.alpha(color1) - Color.alpha(color2)) <= tolerance
				&& Math.abs(Color.red(color1) - Color.red(color2)) <= tolerance
				&& Math.abs(Color.green(color1) - Color.green(color2)) <= tolerance
				&& Math.abs(Color.blue(color1) - Color.blue(color2)) <= tolerance;
	}
}
