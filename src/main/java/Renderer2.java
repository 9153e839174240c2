import javax.microedition.lcdui.Graphics;

/**
 * Contract for an object positioned, framed and drawn to a Graphics.
 */
public interface Renderer2 {

	void setScene(final SaveRecord scene);
	SaveRecord getScene();
	void setFrame(final int frameIndex);
	void update();
	int getPosition();
	void setIndex(final int spriteIndex);
	void setPosition(final int x,final int y);
	void setBounds(final int x,final int y,final int width,final int height);
	void render(final Graphics g);
	int getFrameIndex(final int index);
	void moveBy(final int dx,final int dy);
	void reset();
	void resume();
}
