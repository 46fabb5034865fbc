// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public abstract class Object3D
{
	private int userID;

	public void setUserID(int userID)
	{
		this.userID = userID;
	}
}
