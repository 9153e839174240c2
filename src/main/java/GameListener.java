/*
 * Callbacks the state engine makes on the game's rules. Nearly every method takes the current
 * state number, so one implementation can branch per state. The ones that take a Menu pass the
 * screen to fill, lay out or draw. Their parameters line up with Menu's own setters, such as
 * setScroll, setTitle, setPosition, addAnimatedEntry and setOptions.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hooks the state engine (AudioPlayer) calls on the game's rules, one state number at a time.
 */
public interface GameListener {
    void armInput();

    int updateKeyEvent(int state, int deltaMs);

    void paintState(int state, Graphics g);

    void onCommand(int state, int commandId, Menu menu);

    void onKeyEvent(int state, int keyCode, int eventType);

    boolean isFeatureEnabled(int featureId);

    void drawFrame(int state, Graphics g, Menu menu);

    void onMenuAction(int state, int actionId);

    String getTitleText(int state, int messageId, int entryId);

    void onScreenEvent(int state, Menu menu, int eventType);

    boolean isClosable(int state);

    boolean isAllowedKey(int eventType, int keyCode);

    int getCapacity(int state);

    void onResourceEvent(int resType, int index);

    void onHide(int id, int state);

    int getProgressLimit(int state);

    int getBarHeight(int state);

    void onPauseChange(int state, boolean active);

    void onSettingChange(int state, int progress);

    void onReady(int state, int x);

    /**
     * Parameters follow Menu.setScroll: the first line in view, the lines there are and the lines
     * that fit.
     */
    void setScrollOffset(int state, Menu menu, int offsetY, int contentHeight, int windowHeight);

    void setLabel(int state, Menu menu, String name, Image icon, int fit);

    void setPosition(int state, Menu menu, int x, int y);

    void setMessage(int state, Menu menu, int id, int priority, String text, Animation anim, Image[] icons, int align);

    /**
     * Arguments line up with Menu.setOptions, with the option list and the starting index, plus
     * animations.
     */
    void setDialog(int state, Menu menu, int id, String label, Animation anim, Image[] icons, String[] options, Animation optionAnim, Image[] optionIcons, int index);

    void setIcon(int state, Menu menu, int icon);

    void layoutScreen(int state, Menu menu);

    boolean isBlocking(int state);

    boolean hasMiniGame();
}
