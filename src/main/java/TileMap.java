/**
 * Holds a grid's width, height and array of resource references, exposed only through getters.
 */
public class TileMap {
	private int width;
	private int height;
	private ResourceRef[] tiles;

	public int getWidth() {
		return this.width;
	}
	public int getHeight() {
		return this.height;
	}
	public ResourceRef[] getTiles() {
		return this.tiles;
	}
}
