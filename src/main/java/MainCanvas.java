import javax.microedition.lcdui.Canvas;

// Key state of the canvas, latched once a frame by latchKeys().
public abstract class MainCanvas extends Canvas
{
	public static int screenCount;

	public static boolean keyPressed;
	public static boolean keyHeld;
	public static boolean keyChanged;
	public static int keyCode;
	public static int gameAction;

	private static boolean pressEvent;
	private static boolean changeEvent;

	protected void keyPressed(int code)
	{
		keyCode = code;
		gameAction = getGameAction(code);
		keyHeld = true;
		pressEvent = true;
		changeEvent = true;
	}

	protected void keyReleased(int code)
	{
		// Releasing a key other than the last pressed one leaves the held state alone.
		if (code == keyCode)
		{
			keyHeld = false;
			changeEvent = true;
		}
	}

	// Called at the start of each frame: what happened since the last frame.
	public static void latchKeys()
	{
		// Presses arriving between frames show as keyPressed for exactly one frame.
		keyPressed = pressEvent;
		keyChanged = changeEvent;
		pressEvent = false;
		changeEvent = false;
		// The key and action stay set while the key is held, so holding it keeps acting each
		// frame.
		if (!keyPressed && !keyHeld)
		{
			gameAction = 0;
			keyCode = 0;
		}
	}

	public static void resetKeys()
	{
		keyPressed = false;
		keyHeld = false;
		keyChanged = false;
		pressEvent = false;
		changeEvent = false;
		keyCode = 0;
		gameAction = 0;
	}
}
