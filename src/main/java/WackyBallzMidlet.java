import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet the host loads: it owns the one MenuCanvas and ends the game
public final class WackyBallzMidlet extends MIDlet {
	private MenuCanvas canvas;

	protected void startApp() {
		// The canvas starts the frame thread in its constructor, so a resume reuses it.
		if (this.canvas == null) {
			this.canvas = new MenuCanvas(this);
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// A null thread ends MenuCanvas.run after the current frame.
		if (this.canvas != null) {
			this.canvas.thread = null;
		}
	}

	// Called by MenuCanvas for Exit
	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
