// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class Graphics3D
{
	private static Graphics3D instance;

	private Object target;

	public static Graphics3D getInstance()
	{
		if (instance == null)
		{
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target)
	{
		this.target = target;
	}

	public void render(World world)
	{
	}

	public void releaseTarget()
	{
		target = null;
	}
}
