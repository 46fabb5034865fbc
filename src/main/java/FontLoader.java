/*
 * Wraps one proportional device font and draws text in two ways. renderColored paints it white on
 * black into a mutable image and turns that into a coloured, transparent image. layout and draw
 * instead keep the characters with a width and draw them straight onto a Graphics in the selected
 * colour. render gives one image in the normal colour, or the selected one followed by the normal
 * one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Text drawn with a device font into images; settings are {size, style, selected colour, normal colour}.
public final class FontLoader
{
	// multi-tap letters of the digit keys 0-9
	public static final char[][] keyChars = {
		{' '}, {'.', '-', '!', '?'}, {'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'},
		{'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'}, {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}
	};

	public int height;

	// blank columns left of the first glyph
	public int startOffset = 1;

	private Font font;
	private int selectedColour;
	private int normalColour;

	public FontLoader(int[] settings)
	{
		// Font.getFont takes face, style and size, so settings[1] is the style and settings[0] the
		// size.
		font = Font.getFont(Font.FACE_PROPORTIONAL, settings[1], settings[0]);
		selectedColour = settings[2];
		normalColour = settings[3];
		height = font.getHeight();
	}

	public Image[] render(String text, boolean both)
	{
		if (text.length() == 0)
		{
			return null;
		}
		if (!both)
		{
			return new Image[] { renderColored(text, normalColour) };
		}
		return new Image[] { renderColored(text, selectedColour), renderColored(text, normalColour) };
	}

	public Image renderColored(String text, int colour)
	{
		if (text.length() == 0)
		{
			return null;
		}
		// Pads startOffset on both sides; draw keeps the same left margin.
		int width = stringWidth(text) + startOffset * 2;
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString(text, startOffset, 0, Graphics.TOP | Graphics.LEFT);
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		// the brightness of the white text becomes the alpha of the coloured glyphs
		for (int i = pixels.length; --i >= 0;)
		{
			// Only the low (blue) byte is read: a white pixel 0xffffffff with colour 0x00ff00
			// becomes 0xff00ff00, and a black one becomes fully transparent.
			pixels[i] = (pixels[i] & 0xff) << 24 | colour;
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	public Image getGlyph(String glyph, int colour)
	{
		return renderColored(glyph, colour);
	}

	public int stringWidth(String text)
	{
		return font.stringWidth(text);
	}

	// {width, characters...}, or null for no text
	public int[] layout(String text)
	{
		if (text.length() == 0)
		{
			return null;
		}
		int[] layout = new int[text.length() + 1];
		// The stored width counts the left margin only.
		layout[0] = stringWidth(text) + startOffset;
		for (int i = text.length(); --i >= 0;)
		{
			layout[i + 1] = text.charAt(i);
		}
		return layout;
	}

	public void draw(Graphics g, int[] layout, int x, int y)
	{
		if (layout == null)
		{
			return;
		}
		g.setFont(font);
		g.setColor(selectedColour);
		x += startOffset;
		for (int i = 1; i < layout.length; ++i)
		{
			g.drawChar((char) layout[i], x, y, Graphics.TOP | Graphics.LEFT);
			x += font.charWidth((char) layout[i]);
		}
	}
}
