import javax.microedition.lcdui.Graphics;

// A bar between the two bottom panels, filled by the speed.
public final class Gauge
{
	private static int x;
	private static int width;
	private static float progress;

	public static void init()
	{
		// The bar starts after the width of image 91, which must already be cached by getImage.
		x = ResourceLoader.getImage(91).getWidth();
		width = 128 - x - ResourceLoader.getImage(96).getWidth();
	}

	public static void setProgress(float value)
	{
		// Only the upper end is clamped.
		progress = Math.min(1.0F, value);
	}

	public static void draw(Graphics g)
	{
		g.setColor(0x40ff40);
		g.fillRect(x, 156, (int) (width * progress), 4);
	}
}
