// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class VertexBuffer extends Object3D
{
	private VertexArray positions;

	private final float[] scaleBias = new float[4];

	public void setPositions(VertexArray positions, float scale, float[] bias)
	{
		this.positions = positions;
		scaleBias[0] = scale;
		for (int i = 0; i < 3; i++)
		{
			scaleBias[i + 1] = bias == null ? 0 : bias[i];
		}
	}
}
