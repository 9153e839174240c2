import javax.microedition.lcdui.Graphics;

/**
 * A mini game as GameController drives it: it is given its view, level, record and stage, loads
 * in steps, then is ticked, handed keys and drawn until it gives a result, and is unloaded.
 */
public interface MiniGame {

	void setRecord(final SaveRecord record);
	SaveRecord getRecord();
	void setLevel(final int level);
	void unload();
	int getProgressLimit();
	void loadStep(final int step);
	void setStage(final int stage,final int resultCode);
	void setBounds(final int x,final int y,final int width,final int height);
	void render(final Graphics g);
	int tick(final int dt);
	void handleKey(final int keyCode,final int type);
	void reset();
	void resume();
}
