/**
 * Ids of the menu bar, box and shadow images, consecutive from 1000.
 */
public interface ImageIndex
{
	int ITEM_BAR = 1000;
	int STATIC_BAR = 1001;
	int SELECTED_BAR = 1002;
	int BOX_TOP = 1003;
	int BOX_BOTTOM = 1004;
	int BOX_LINE = 1005;
	int SLIDE_SHADOW = 1006;
}
