// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D
{
	public static final int RGBA = 100;

	private final int format;

	private final Image image;

	public Image2D(int format, Object image)
	{
		this.format = format;
		this.image = (Image) image;
	}
}
