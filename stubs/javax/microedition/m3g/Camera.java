// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class Camera extends Node
{
	public static final int PERSPECTIVE = 49;

	private float fovy, aspectRatio, near, far;

	/**
	 * No argument checks here, unlike JSR 184.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}

	public int getProjection(Transform transform)
	{
		float h = (float) (1 / Math.tan(Math.toRadians(fovy) / 2));
		transform.set(new float[] {h / aspectRatio, 0, 0, 0, 0, h, 0, 0,
			0, 0, (near + far) / (near - far), 2 * near * far / (near - far), 0, 0, -1, 0});
		return PERSPECTIVE;
	}
}
