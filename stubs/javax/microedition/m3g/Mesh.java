// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

public class Mesh extends Node
{
	private final VertexBuffer vertices;

	private final IndexBuffer triangles;

	private final Appearance appearance;

	public Mesh(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance)
	{
		this.vertices = vertices;
		this.triangles = triangles;
		this.appearance = appearance;
	}

	public VertexBuffer getVertexBuffer()
	{
		return vertices;
	}

	public IndexBuffer getIndexBuffer(int index)
	{
		// Index is ignored here. JSR 184 throws on an invalid index.
		return triangles;
	}

	public Appearance getAppearance(int index)
	{
		return appearance;
	}
}
