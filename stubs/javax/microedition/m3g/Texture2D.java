// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class Texture2D extends Transformable
{
	private final Image2D image;

	public Texture2D(Image2D image)
	{
		// No size checks, unlike JSR 184.
		this.image = image;
	}
}
