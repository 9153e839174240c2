import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu or text screen: a title and a list of entries, one line each (text entries wrap). An
 * entry is a plain message, or holds options, one of which is its value. The selected entry is
 * drawn on button art and kept in view. A null font falls back to the fonts set by
 * setDefaultFonts.
 */
public class Menu {
    private static Item defaultTitleFont;
    private static Item defaultTextFont;
    private static Item defaultSelectedFont;

    private Item titleFont;
    private Item textFont;
    private Item selectedFont;
    private String title;
    private Animation titleAnim;
    private final Vector entries = new Vector();
    private int selected;
    private int type;
    private int icon;
    private int x;
    private int y;
    private int width = GameCanvas.getScreenWidth();
    private int height = GameCanvas.getScreenHeight();
    private int offsetX;
    private int offsetY;
    private int scrollTop;
    private int capacity;
    private int lineTop;
    private int spacing = 2;
    private int margin = 2;
    private int animTime;

    /**
     * One entry: id, text lines, options, value, animation, enabled.
     */
    private static class Entry {
        int id;
        String text;
        String[] lines;
        String[] options;
        int value;
        Animation anim;
        boolean enabled = true;
    }

    public static void setDefaultFonts(Item text, Item title, Item selected) {
        defaultTitleFont = title;
        defaultTextFont = text;
        defaultSelectedFont = selected;
    }

    public void setFonts(Item text, Item title, Item selected) {
        this.titleFont = title;
        this.textFont = text;
        this.selectedFont = selected;
    }

    private Item font(Item own, Item fallback) {
        if (own != null) {
            return own;
        }
        return fallback != null ? fallback : GameController.getDefaultFont();
    }

    /**
     * Breaks text into lines no wider than width; "\n" (a backslash and n) and a newline end a
     * line. Chinese text breaks between any two characters.
     */
    public static String[] wrapText(String text, Item font, int width) {
        Vector lines = new Vector();
        if (text != null) {
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < text.length(); ++i) {
                char c = text.charAt(i);
                if (c == '\n' || (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n')) {
                    if (c == '\\') {
                        ++i;
                    }
                    lines.addElement(line.toString());
                    line.setLength(0);
                    continue;
                }
                line.append(c);
                if (line.length() > 1 && font.stringWidth(line.toString()) > width) {
                    line.setLength(line.length() - 1);
                    lines.addElement(line.toString());
                    line.setLength(0);
                    line.append(c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private Entry find(int id) {
        for (int i = 0; i < this.entries.size(); ++i) {
            Entry e = (Entry)this.entries.elementAt(i);
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * Adds the entry, or replaces the one with the same id.
     */
    private Entry put(int id, String text) {
        Entry e = this.find(id);
        if (e == null) {
            e = new Entry();
            e.id = id;
            this.entries.addElement(e);
        }
        e.text = text;
        e.lines = null;
        return e;
    }

    public void addEntry(int id, int priority, String text, Image[] icons, int align) {
        this.put(id, text);
    }

    public void addAnimatedEntry(int id, int priority, String text, Animation anim, int align) {
        this.put(id, text).anim = anim;
    }

    public void setOptions(int id, String label, Image[] icons, String[] options, Image[] optionIcons, int index) {
        Entry e = this.put(id, label);
        e.options = options;
        if (options != null && e.value >= options.length) {
            e.value = 0;
        }
    }

    public void setValue(int id, int value) {
        Entry e = this.find(id);
        if (e != null) {
            e.value = value;
        }
    }

    /**
     * The value of entry id, or -1 when there is no such entry.
     */
    public int getSelection(int id) {
        Entry e = this.find(id);
        return e == null ? -1 : e.value;
    }

    public void setEnabled(int index, boolean enabled) {
        ((Entry)this.entries.elementAt(index)).enabled = enabled;
    }

    public boolean isEnabled(int index) {
        return ((Entry)this.entries.elementAt(index)).enabled;
    }

    public int size() {
        return this.entries.size();
    }

    public int getEntryId(int index) {
        return ((Entry)this.entries.elementAt(index)).id;
    }

    public int getSelectedIndex() {
        return this.selected;
    }

    public void setSelectedIndex(int index) {
        this.selected = index;
    }

    /**
     * Moves the selection by step entries, wrapping.
     */
    public void select(int step) {
        int n = this.entries.size();
        if (n > 0) {
            this.selected = ((this.selected + step) % n + n) % n;
        }
    }

    /**
     * Steps the value of the selected entry's options, wrapping.
     */
    public void changeValue(int step) {
        if (this.selected < this.entries.size()) {
            Entry e = (Entry)this.entries.elementAt(this.selected);
            if (e.options != null && e.options.length > 0) {
                e.value = ((e.value + step) % e.options.length + e.options.length) % e.options.length;
            }
        }
    }

    public void setTitle(String title, Image icon, int fit) {
        this.title = title;
    }

    public void setTitleAnimation(String title, Animation anim, int fit) {
        this.title = title;
        this.titleAnim = anim;
    }

    public int getType() {
        return this.type;
    }

    public void setStyle(int type) {
        this.type = type;
    }

    /**
     * Type, the margin above the first line and the spacing between lines, in pixels.
     */
    public void setup(int type, int margin, int spacing) {
        this.type = type;
        this.margin = margin;
        this.spacing = spacing;
    }

    /**
     * The button art pair drawn under the entries of a list: icon n uses r1 entries 21 + 2 (n % 4)
     * and the one after it for the selected entry.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.x = GameCanvas.getScreenWidth() - width >> 1;
        this.y = GameCanvas.getScreenHeight() - height >> 1;
    }

    /**
     * Moves the drawing by (x, y) from the bounds.
     */
    public void setPosition(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * The first line in view, the lines there are and the lines that fit.
     */
    public void setScroll(int offsetY, int contentHeight, int windowHeight) {
        this.scrollTop = offsetY;
        this.capacity = windowHeight;
    }

    public int measureWidth(int available) {
        int w = 0;
        Item text = this.font(this.textFont, defaultTextFont);
        for (int i = 0; i < this.entries.size(); ++i) {
            String s = this.label((Entry)this.entries.elementAt(i));
            w = Math.max(w, text.stringWidth(s) + 8);
        }
        if (this.title != null) {
            w = Math.max(w, this.font(this.titleFont, defaultTitleFont).stringWidth(this.title) + 8);
        }
        return Math.min(w, available);
    }

    public int measureHeight(int width, int available) {
        this.layout(width);
        int h = this.titleHeight();
        for (int i = 0; i < this.entries.size(); ++i) {
            h += this.entryHeight((Entry)this.entries.elementAt(i));
        }
        return Math.min(h + this.margin + 2, available);
    }

    private String label(Entry e) {
        if (e.options != null && e.options.length > 0) {
            return (e.text == null || e.text.length() == 0 ? "" : e.text + ": ") + "< " + e.options[e.value] + " >";
        }
        return e.text == null ? "" : e.text;
    }

    private void layout(int width) {
        Item text = this.font(this.textFont, defaultTextFont);
        for (int i = 0; i < this.entries.size(); ++i) {
            Entry e = (Entry)this.entries.elementAt(i);
            e.lines = wrapText(this.label(e), text, width - 6);
        }
    }

    private int titleHeight() {
        return this.title == null ? 0 : this.font(this.titleFont, defaultTitleFont).getHeight() + this.spacing + 2;
    }

    private int entryHeight(Entry e) {
        int lines = e.lines == null ? 1 : Math.max(1, e.lines.length);
        return lines * this.font(this.textFont, defaultTextFont).getHeight() + this.spacing;
    }

    public void tick(int dt) {
        this.animTime += dt;
    }

    /**
     * A key event: up and down move the selection, or the lines of a text screen, left and right
     * change an option's value.
     */
    public void handleKey(int keyCode, int type) {
        if (type != 0 && type != 2) {
            return;
        }
        boolean text = this.type == 4;
        switch (GameCanvas.mapKeyCode(keyCode)) {
            case 50: if (text) { --this.lineTop; } else { this.select(-1); } break;
            case 56: if (text) { ++this.lineTop; } else { this.select(1); } break;
            case 52: this.changeValue(-1); break;
            case 54: this.changeValue(1); break;
            default: break;
        }
    }

    public void paint(Graphics g) {
        int left = this.x + this.offsetX;
        int top = this.y + this.offsetY;
        int centre = left + (this.width >> 1);
        Item text = this.font(this.textFont, defaultTextFont);
        Item selectedText = this.font(this.selectedFont, defaultSelectedFont);
        g.setClip(left, top, this.width, this.height);
        if (this.type == 4 || this.width < GameCanvas.getScreenWidth() || this.height < GameCanvas.getScreenHeight()) {
            // a text screen or a box over the screen
            g.setColor(0xFFFFFF);
            g.fillRect(left, top, this.width, this.height);
            g.setColor(0);
            g.drawRect(left, top, this.width - 1, this.height - 1);
        }
        int yy = top + this.margin;
        if (this.titleAnim != null && this.titleAnim.getFrameCount() > 0) {
            this.titleAnim.setTime(this.animTime);
            this.titleAnim.draw(g, centre, yy + (this.titleAnim.getHeight() >> 1));
        }
        if (this.title != null) {
            this.font(this.titleFont, defaultTitleFont).drawString(g, this.title, centre, yy, Graphics.HCENTER | Graphics.TOP);
            yy += this.titleHeight();
        }
        this.layout(this.width);
        // Entries above scrollTop are skipped so that the selection stays in view.
        int first = Math.min(this.scrollTop, Math.max(0, this.entries.size() - 1));
        if (this.selected < first) {
            first = this.selected;
        }
        int visible = this.capacity > 0 ? this.capacity : this.entries.size();
        if (this.selected >= first + visible) {
            first = this.selected - visible + 1;
        }
        int bottom = top + this.height;
        while (first < this.selected && this.heightOf(first, this.selected) > bottom - yy) {
            ++first;
        }
        this.scrollTop = first;
        for (int i = first; i < this.entries.size() && i < first + visible; ++i) {
            Entry e = (Entry)this.entries.elementAt(i);
            int h = this.entryHeight(e);
            if (yy + h > bottom && i > this.selected) {
                break;
            }
            boolean isSelected = i == this.selected && this.entries.size() > 1 && this.type != 4;
            if (this.entries.size() > 1 && this.type != 4) {
                Animation button = ResourceCache.getInstance().getResource(65557 + 2 * (this.icon % 4) + (isSelected ? 1 : 0));
                button.draw(g, centre, yy + (h >> 1));
            }
            if (e.anim != null) {
                e.anim.draw(g, left + 8, yy + (h >> 1));
            }
            Item f = isSelected ? selectedText : text;
            // A text screen shows the lines from lineTop on, as many as fit.
            int skip = 0;
            int end = e.lines.length;
            if (this.type == 4) {
                int fit = Math.max(1, (bottom - yy) / f.getHeight());
                this.lineTop = skip = Math.max(0, Math.min(this.lineTop, end - fit));
                end = Math.min(end, skip + fit);
            }
            for (int k = skip; k < end; ++k) {
                int ly = yy + (k - skip) * f.getHeight();
                if (!e.enabled) {
                    g.setColor(0x808080);
                    g.setFont(Font.getDefaultFont());
                    g.drawString(e.lines[k], centre, ly, Graphics.HCENTER | Graphics.TOP);
                } else {
                    f.drawString(g, e.lines[k], centre, ly, Graphics.HCENTER | Graphics.TOP);
                }
            }
            yy += h;
        }
        g.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    /**
     * The height of the entries from first to last, both included.
     */
    private int heightOf(int first, int last) {
        int h = 0;
        for (int i = first; i <= last; ++i) {
            h += this.entryHeight((Entry)this.entries.elementAt(i));
        }
        return h;
    }

    public void release() {
        this.entries.removeAllElements();
        this.titleAnim = null;
    }
}
