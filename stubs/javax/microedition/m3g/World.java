// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class World extends Group
{
	private Camera activeCamera;

	public void setActiveCamera(Camera camera)
	{
		activeCamera = camera;
	}

	public Camera getActiveCamera()
	{
		return activeCamera;
	}
}
