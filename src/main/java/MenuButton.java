import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A menu button with two images, drawn at a fixed place and hit by the pointer
public final class MenuButton {
	// 0 draws the first image, 1 the second (the highlight)
	public int imageIndex;

	private int x, y;
	private Image[] images;
	private boolean pressed;

	public MenuButton(int x, int y, String imagePath, String secondImagePath) throws IOException {
		this.x = x;
		this.y = y;
		this.images = new Image[] { Image.createImage(imagePath), Image.createImage(secondImagePath) };
	}

	public void draw(Graphics graphics) {
		graphics.drawImage(this.images[this.imageIndex], this.x, this.y, Graphics.TOP | Graphics.LEFT);
	}

	public void press(int px, int py) {
		this.pressed = this.contains(px, py);
	}

	// True when the press and this release both fell inside the button
	public boolean release(int px, int py) {
		boolean hit = this.pressed && this.contains(px, py);
		this.pressed = false;
		return hit;
	}

	// The hit box is the first image's size
	private boolean contains(int px, int py) {
		return px >= this.x && px < this.x + this.images[0].getWidth() && py >= this.y && py < this.y + this.images[0].getHeight();
	}
}
