import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Plays the game as its canvas does: key events, then frames of a fixed length.
public final class Play
{
	public static GameCanvas canvas;

	private static Graphics graphics;

	/**
	 * Each start gives a fresh device and canvas, with frames drawn offscreen at 128x160.
	 */
	public static GameCanvas start() throws Exception
	{
		Device.setUp();
		canvas = new GameCanvas();
		graphics = Image.createImage(128, 160).getGraphics();
		return canvas;
	}

	// from the start through the menus into a race on the given track
	public static GameCanvas race(int track) throws Exception
	{
		start();
		frames(10);
		action(Canvas.FIRE);
		action(Canvas.FIRE);
		// One DOWN for each track past the first.
		while (--track >= 0)
		{
			action(Canvas.DOWN);
		}
		action(Canvas.FIRE);
		return canvas;
	}

	public static void frames(int count)
	{
		while (--count >= 0)
		{
			// Keys are latched before each frame, so a frame sees every event since the one
			// before.
			MainCanvas.latchKeys();
			canvas.frame(graphics, 40);
		}
	}

	// a key pressed and released within one frame
	public static void key(int keyCode)
	{
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	public static void action(int gameAction)
	{
		// The game action is mapped to this canvas's own key code.
		key(canvas.getKeyCode(gameAction));
	}

	// a private field, where the game shows it only on screen
	public static Object field(Class type, Object owner, String name) throws Exception
	{
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
