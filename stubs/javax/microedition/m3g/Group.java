// Stand-in for the JSR 184 class (renders nothing; Transform does real matrix math).
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node
{
	private final Vector children = new Vector();

	public void addChild(Node child)
	{
		if (!children.contains(child))
		{
			children.addElement(child);
		}
	}
}
