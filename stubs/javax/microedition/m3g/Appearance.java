// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class Appearance extends Object3D
{
	private final Texture2D[] textures = new Texture2D[2];

	public void setTexture(int index, Texture2D texture)
	{
		textures[index] = texture;
	}
}
