// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class VertexArray extends Object3D
{
	private final int components;

	private final short[] values;

	/**
	 * componentSize is ignored here. JSR 184 checks it.
	 */
	public VertexArray(int numVertices, int numComponents, int componentSize)
	{
		components = numComponents;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] values)
	{
		System.arraycopy(values, 0, this.values, firstVertex * components, numVertices * components);
	}
}
