/*
 * Holds a mouse click's position and button info. It can be built from a MouseButtonEvent or
 * turned back into a new one, with the button and modifiers read from the info.
 */
package me.elroto.anchorglow.compat;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

public record Click(double x, double y, MouseButtonInfo buttonInfo) {
	public Click(MouseButtonEvent event) {
		this(event.x(), event.y(), event.buttonInfo());
	}

	public int button() {
		return this.buttonInfo.button();
	}

	public int modifiers() {
		return this.buttonInfo.modifiers();
	}

	public MouseButtonEvent event() {
		return new MouseButtonEvent(this.x, this.y, this.buttonInfo);
	}
}
