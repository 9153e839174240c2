import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text font. With no glyph image it draws with the MIDP Font it is given, in its colour, over a
 * one pixel outline when an outline colour (not -1) is set.
 */
public class Item {
    private final Font font;
    private final int color;
    private final int outlineColor;

    public Item(Image glyphs, DataInputStream metrics, Font font, int color, int outlineColor) throws IOException {
        if (glyphs != null || metrics != null) {
            throw new IOException("bitmap fonts are not shipped");
        }
        this.font = font;
        this.color = color;
        this.outlineColor = outlineColor;
    }

    public int getHeight() {
        return this.font.getHeight();
    }

    public int stringWidth(String s) {
        return this.font.stringWidth(s);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        g.setFont(this.font);
        if (this.outlineColor != -1) {
            g.setColor(this.outlineColor);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(this.color);
        g.drawString(s, x, y, anchor);
    }
}
