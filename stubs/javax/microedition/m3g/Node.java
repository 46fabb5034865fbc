// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public abstract class Node extends Transformable
{
	public static final int NONE = 144;

	public static final int Z_AXIS = 148;

	private boolean renderingEnabled = true;

	private Node zReference;

	private Node yReference;

	private int zTarget = NONE;

	private int yTarget = NONE;

	public void setRenderingEnable(boolean enable)
	{
		renderingEnabled = enable;
	}

	public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget)
	{
		zReference = zRef;
		this.zTarget = zTarget;
		yReference = yRef;
		this.yTarget = yTarget;
	}

	/**
	 * This does nothing, while JSR 184 align turns nodes toward their alignment targets.
	 */
	public void align(Node reference)
	{
	}
}
